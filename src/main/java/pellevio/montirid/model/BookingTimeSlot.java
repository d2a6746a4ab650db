/*
 * Holds one time of a BookingDateSlot, read from key t with an optional cause under c;
 * BookingDateSlot builds these in array order.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;

import org.json.JSONException;

public class BookingTimeSlot extends GsonObject {
    @Expose
    public String time;

    @Expose
    public String cause;

    public BookingTimeSlot(JSON json) throws JSONException, IncompleteException {
        this.time = json.getString("t");
        this.cause = json.getString("c", false);
    }
}
