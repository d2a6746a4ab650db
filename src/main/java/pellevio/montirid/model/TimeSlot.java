/*
 * Holds a time, remark and multiplier, read from the JSON wrapper keys "T", "C" and "X" in that
 * order; any read error propagates as one of the declared exceptions.
 */
package pellevio.montirid.model;

import android.content.Context;

import com.google.gson.annotations.Expose;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;

public class TimeSlot extends GsonObject {
    @Expose
    public Date time;

    @Expose
    public String remark;

    @Expose
    public Integer multiplier;

    public TimeSlot(Context context, JSON json) throws JSONException, IncompleteException, IndexOutOfBoundsException, ParseException {
        time = json.getDate("T");
        remark = json.getString("C", false);
        multiplier = json.getInt("X", true);
    }
}
