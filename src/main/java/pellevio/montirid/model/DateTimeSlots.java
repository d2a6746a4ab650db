/*
 * Builds the full list of DateSlot entries from a JSON wrapper's DateSlots array, passing the
 * Context down to each one.
 */
package pellevio.montirid.model;

import android.content.Context;

import com.google.gson.annotations.Expose;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;

public class DateTimeSlots extends GsonObject {

  @Expose
  public ArrayList<DateSlot> dateSlots = new ArrayList<>();

  public DateTimeSlots(final Context context, JSON jso) throws JSONException, IncompleteException, IndexOutOfBoundsException, ParseException {

    // DateSlots is read with the one-argument getArray. Slots keep their array order, and one
    // failing entry aborts the whole constructor.
    JSON[] timeDateJsos = jso.getArray("DateSlots");

    for (JSON dateTimeJso: timeDateJsos) {

      DateSlot dateSlot = new DateSlot(context, dateTimeJso);
      dateSlots.add(dateSlot);
    }
  }

}
