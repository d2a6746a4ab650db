/*
 * One dated entry built by hand from a JSON wrapper: a date from key "D", an optional remark from
 * "C", and its list of TimeSlot records.
 */
package pellevio.montirid.model;

import android.content.Context;

import com.google.gson.annotations.Expose;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

public class DateSlot extends GsonObject {

  @Expose
  public Date date;

  @Expose
  public String remark;

  @Expose
  public ArrayList<TimeSlot> timeSlots = new ArrayList<>();

  public DateSlot(final Context context, JSON jso) throws JSONException, IncompleteException, IndexOutOfBoundsException, ParseException {

    date = jso.getDate("D");
    remark = jso.getString("C", false);

    // The TimeSlots array is optional. When it is absent, the list stays empty but not null. Each
    // entry becomes a TimeSlot in array order, and any failure aborts the whole DateSlot.
    JSON[] slots = jso.getArray("TimeSlots", false);
    if (slots != null) {

      if (slots == null) return;

      for (JSON timeSlotJso: slots) {
        TimeSlot timeSlot = new TimeSlot(context, timeSlotJso);
        timeSlots.add(timeSlot);
      }
    }
  }

}
