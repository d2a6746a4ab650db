/*
 * Represents one bookable date, parsed from key d with an optional cause under c. It holds a
 * BookingTimeSlot for each entry of its slots array, in order.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

import org.json.JSONException;

public class BookingDateSlot extends GsonObject {
    @Expose
    public String date;

    @Expose
    public String cause;

    @Expose
    private ArrayList<BookingTimeSlot> bookingTimeSlots = new ArrayList<>();

    public BookingDateSlot(JSON json) throws JSONException, IncompleteException {
        this.date = json.getString("d");
        this.cause = json.getString("c", false);
        // slots is read with the one-argument form and iterated without a null check, unlike the
        // optional arrays elsewhere; an empty array gives a date with no time slots.
        JSON jsonTimeSlots[] = json.getArray("slots");
        for (JSON jsonTimeSlot : jsonTimeSlots) {
            BookingTimeSlot timeSlot = new BookingTimeSlot(jsonTimeSlot);
            this.addTimeSlot(timeSlot);
        }
    }

    public ArrayList<BookingTimeSlot> getBookingTimeSlots() {
        return this.bookingTimeSlots;
    }

    public void addTimeSlot(BookingTimeSlot timeSlot) {
        this.bookingTimeSlots.add(timeSlot);
    }
}
