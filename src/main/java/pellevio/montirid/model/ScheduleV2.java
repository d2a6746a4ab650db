/*
 * Holds one date, either set by Gson through the empty constructor or read from the "schedule" key
 * of a JSON wrapper.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;

public class ScheduleV2 extends GsonObject {
    @Expose
    public Date schedule;

    public ScheduleV2() {
    }

    public ScheduleV2(JSON json) throws JSONException, IncompleteException, ParseException {
        schedule = json.getDate("schedule");
    }

}
