/*
 * Carries a booked product from the cart through the checkout screen to its confirmation, and a
 * consultation from its form to its own confirmation, checking each against the screen and against
 * what the server returns. The helpers share one path: reviewOrder fills the cart and opens the
 * checkout, then pickPlace, pickDate and pickTime set one field each. A new place reloads the time
 * slots, so each of those steps waits through slotsLoaded before the next. The server is queried
 * directly through Host.server to see what the app sent.
 */
package pellevio.montirid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import pellevio.montirid.api.Authorization;
import pellevio.montirid.data.CART;
import pellevio.montirid.data.TIMESLOTS;
import pellevio.montirid.model.BookingTimeSlot;

/** Checking out and booking, and requesting a consultation. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutJobsTest {

    /** The cart's product is booked at a place, date and time; the confirmation shows them and the cart empties. */
    @Test
    public void checkoutBooksTheCartAndConfirms() throws Exception {
        Host host = Host.signedIn();
        host.drawer(R.id.nav_history); // the app now keeps this empty history; booking must drop it
        host.waitFor(() -> host.find("empty_text").isShown());
        host.drawer(R.id.nav_order);
        reviewOrder(host);
        // The checkout names the car registered at sign-in, the first of each car list.
        assertEquals("Daihatsu Xenia", text(host, R.id.car_name));
        assertTrue(host.find("Tune Up Mesin").isShown());
        assertEquals("247.500", text(host, R.id.total_value)); // 225.000 and 10% tax
        pickPlace(host, "Monas", "-6.2", "106.8");
        host.tap("location_details");
        host.type("edit", "Near the gate");
        // The positive button keeps the typed location details, which later appear in the server's
        // active orders.
        host.press(DialogInterface.BUTTON_POSITIVE);
        pickDate(host);
        String time = pickTime(host);
        // Read from TIMESLOTS after the pick, so the server check below uses the same day string
        // the app booked.
        String day = TIMESLOTS.getSelectedBookingDateSlot().date;

        host.tap("order_now");
        host.waitFor("ConfirmationActivity");
        assertEquals(time, text(host, R.id.time));
        assertEquals("Monas", text(host, R.id.location_name));
        assertEquals("247.500", text(host, R.id.order_total));
        assertTrue(CART.getBooking(host.top()).products.isEmpty());
        String orders = host.server("GET", "/mobile-api/get-active-orders");
        // The server is expected to hold the slot as the day, a space and the time with seconds: a
        // picked "09:00" appears after the day as "09:00:00".
        assertTrue(orders, orders.contains(day + " " + time + ":00") && orders.contains("Near the gate"));

        host.tap("close_button");
        host.waitFor("MainActivity");
        assertTrue("the new active order is counted", host.find("top_snackbar").isShown());
        host.drawer(R.id.nav_history);
        // The history emptied before booking must now list the new order, so the test waits for
        // exactly one item.
        host.waitFor(() -> ((RecyclerView) host.find("list")).getAdapter().getItemCount() == 1);
    }

    /** Checks: no location (or one the server can't serve), date or time asks for it, also after a new place; a server code shows its toast. */
    @Test
    public void incompleteOrderIsRefusedAndAFullSlotShowsItsToast() throws Exception {
        Host host = reviewOrder(Host.signedIn());
        // Nothing is picked yet, so the first refusal asks for a location.
        refused(host, R.string.please_pick_a_location);
        pickPlace(host, "Gedung Sate", "-6.9", "107.6");
        // This place is answered with error_location_text, and the order is still refused for lack
        // of a location.
        assertTrue(host.find("error_location_text").isShown());
        refused(host, R.string.please_pick_a_location);
        pickPlace(host, "Monas", "-6.2", "106.8");
        refused(host, R.string.please_pick_a_date);
        pickDate(host);
        // With place and date set, only the time is missing.
        refused(host, R.string.please_pick_a_time);
        pickTime(host);
        host.tap("pick_location"); // the place again: its slots come anew, so date and time are asked again
        host.tap("OK");
        host.waitFor("CheckoutV2Activity");
        slotsLoaded(host);
        refused(host, R.string.please_pick_a_date);
        pickDate(host);
        pickTime(host);

        // BACKEND is static and shared by all tests, so the capacity is put back in finally, even
        // when the wait times out.
        Host.BACKEND.setSlotCapacity(0);
        try {
            host.tap("order_now");
            String full = host.top().getString(R.string.time_slot_is_fully_booked);
            // Robolectric's shadow holds the text of the latest toast shown.
            host.waitFor(() -> full.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Host.BACKEND.setSlotCapacity(2);
        }
        assertEquals("CheckoutV2Activity", host.top().getClass().getSimpleName());
        // After the refusal the screen stays and its button can be tapped again.
        assertTrue(host.find("order_now").isEnabled());
    }

    /** Category and message go to the consult checkout; back keeps them; consult sends it and confirms. */
    @Test
    public void consultationIsSentAndBackKeepsItsFields() throws Exception {
        Host host = Host.signedIn();
        host.tap("book_consult");
        host.waitFor("ConsultationActivity");
        // Position 2 of the category spinner; the same position is checked after going back.
        host.pick("consult_category_spinner", 2);
        host.type("consult_message", "Rem berdecit");
        host.tap("consult_submit_button");
        host.waitFor("ConsultationCheckoutActivity");
        assertEquals("Budi Santoso", text(host, R.id.name_text));
        // The phone shown is the one stored for the signed-in user.
        assertEquals(Authorization.getUserPhoneNo(host.top()), text(host, R.id.phone_text));

        host.back();
        host.waitFor("ConsultationActivity");
        assertEquals(2, ((Spinner) host.find("consult_category_spinner")).getSelectedItemPosition());
        assertEquals("Rem berdecit", text(host, R.id.consult_message));

        host.tap("consult_submit_button");
        // The fields kept across back are sent unchanged.
        host.tap("consult_checkout_button");
        host.waitFor("ConsultConfirmationActivity");
        assertEquals("Rem berdecit", text(host, R.id.consult_confirm_message));
        // The consultation's message reaches the server's active orders.
        assertTrue(host.server("GET", "/mobile-api/get-active-orders").contains("Rem berdecit"));
    }

    /** Check: a profile phone outside the code's pattern (a landline) is refused with its dialog. */
    @Test
    public void consultationRefusesAPhoneOutsideThePattern() {
        // The phone number generated at sign-in starts with 021.
        Host host = Host.signedIn("021");
        host.tap("book_consult");
        host.waitFor("ConsultationActivity");
        host.pick("consult_category_spinner", 2);
        host.tap("consult_submit_button");
        host.tap("consult_checkout_button");
        assertTrue(host.find(host.top().getString(R.string.invalid_phone_no)).isShown());
        // The refusal keeps the user on the checkout screen.
        assertEquals("ConsultationCheckoutActivity", host.top().getClass().getSimpleName());
    }

    // ----- helpers -----

    /** Service tile → "Tune Up Mesin" → select → "Review order": the checkout with its time slots loaded. */
    private static Host reviewOrder(Host host) {
        host.tap("book_service");
        host.tap("Tune Up Mesin");
        // "select" adds the product, and the cart fills only after the app works, so the snackbar
        // action is tapped once CART holds it.
        host.tap("select");
        host.waitFor(() -> !CART.getBooking(host.top()).products.isEmpty());
        host.tap("snackbar_action");
        host.waitFor("CheckoutV2Activity");
        slotsLoaded(host);
        return host;
    }

    private static void pickPlace(Host host, String name, String latitude, String longitude) {
        host.tap("pick_location");
        host.waitFor("PlacePickerActivity");
        // The place picker's fields are found by hint, since an empty EditText is matched by its
        // hint.
        host.type("Name", name);
        host.type("Address", "Jl. " + name);
        host.type("Latitude", latitude);
        host.type("Longitude", longitude);
        host.tap("OK");
        host.waitFor("CheckoutV2Activity");
        // The checkout shows the chosen name only after the picker's result has been handled.
        host.waitFor(() -> text(host, R.id.pick_location_text).equals(name));
        slotsLoaded(host);
    }

    /** The last day the date dialog allows. */
    private static void pickDate(Host host) {
        host.tap("pick_date");
        DatePickerDialog dialog = (DatePickerDialog) host.dialog();
        Calendar last = Calendar.getInstance();
        // getMaxDate is in milliseconds; the Calendar turns it into the year, month and day the
        // picker takes, in the default time zone.
        last.setTimeInMillis(dialog.getDatePicker().getMaxDate());
        dialog.getDatePicker().updateDate(last.get(Calendar.YEAR), last.get(Calendar.MONTH), last.get(Calendar.DAY_OF_MONTH));
        host.press(DialogInterface.BUTTON_POSITIVE);
    }

    /** The day's first time that is neither closed nor full; returns it as shown, "HH:mm". */
    private static String pickTime(Host host) {
        host.tap("pick_time");
        host.waitFor("TimePickerV2Activity");
        List<BookingTimeSlot> slots = TIMESLOTS.getSelectedBookingDateSlot().getBookingTimeSlots();
        int free = 0;
        // A slot with a null cause is open; the loop counts past the closed and full ones.
        while (slots.get(free).cause != null) {
            free++;
        }
        ((RecyclerView) host.find("list")).scrollToPosition(free);
        host.settle();
        // Pads the hour to two digits, as the list shows it: "8:30" becomes "08:30".
        String time = String.format("%02d:%s", Integer.parseInt(slots.get(free).time.split(":")[0]), slots.get(free).time.split(":")[1]);
        host.tap(time);
        host.tap("ok");
        host.waitFor("CheckoutV2Activity");
        assertEquals(time, text(host, R.id.pick_time_text));
        return time;
    }

    /** "Order now" shows the incomplete-order dialog with this message; OK closes it. */
    private static void refused(Host host, int message) {
        host.tap("order_now");
        // The dialog shows both the specific message and the shared incomplete-order prompt.
        assertTrue(host.find(host.top().getString(message)).isShown());
        assertTrue(host.find(host.top().getString(R.string.incomplete_order_prompt)).isShown());
        host.press(DialogInterface.BUTTON_POSITIVE);
    }

    private static void slotsLoaded(Host host) {
        // While the slots load, the date field shows the getting_available_schedules text, so any
        // other text means they have arrived.
        host.waitFor(() -> !text(host, R.id.pick_date_text).equals(host.top().getString(R.string.getting_available_schedules)));
    }

    private static String text(Host host, int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }
}
