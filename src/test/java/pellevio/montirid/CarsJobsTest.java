/*
 * Drives the signed-in app through Host: it taps views by id or text, opens menu and drawer items,
 * and presses dialog buttons. After each car change it checks three places: the on-screen list,
 * the app's CARS and CART data, and the server's GetAllCars answer. waitFor holds each step until
 * an asynchronous result or a named top activity appears. The hotline tests read host.outside, the
 * intents the app sent, together with Robolectric's permission shadows.
 */
package pellevio.montirid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import pellevio.montirid.data.CARS;
import pellevio.montirid.data.CART;
import pellevio.montirid.model.Car;

/** The main screen's cars and the hotline. */
@RunWith(RobolectricTestRunner.class)
public class CarsJobsTest {

    /** With a product in the cart, change car asks to discard it, then "add new car" adds and selects one. */
    @Test
    public void changeCarWithACartAsksToDiscardThenAddsAndSelectsANewCar() throws Exception {
        Host host = Host.signedIn();
        host.tap("book_service");
        host.tap("Ganti Aki");
        host.tap("add_to_cart_button");
        // The wait is on the booking's product list, which the add-to-cart tap fills
        // asynchronously.
        host.waitFor(() -> CART.getBooking(host.top()).products.size() > 0);
        // Two back presses lead from the product screen to the main screen.
        host.back();
        host.back();
        host.waitFor("MainActivity");

        host.menu("action_change_car");
        assertTrue(host.find(host.top().getString(R.string.discard_cart_change_this_car)).isShown());
        // Confirming the discard empties the cart's products before the car dialog goes on.
        host.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(CART.getBooking(host.top()).products.isEmpty());
        // The neutral button of the next dialog starts adding a car; make index 1 is the one later
        // read back as Honda.
        host.press(DialogInterface.BUTTON_NEUTRAL);
        host.pick("car_make", 1);
        host.press(DialogInterface.BUTTON_POSITIVE);
        host.waitFor(() -> CARS.getCars(host.top()).size() > 1);
        host.settle();

        List<Car> cars = CARS.getCars(host.top());
        assertEquals(2, cars.size());
        assertEquals("Honda", cars.get(1).make);
        // The new car also becomes the cart's selected car.
        assertEquals(cars.get(1).id, CART.getSelectedCarId(host.top()));
        assertEquals(2, serverCars(host).size());
    }

    /** A row opens the car, starts a new order with it, and deletes it after asking. */
    @Test
    public void carListOpensOrdersAndDeletesACar() throws Exception {
        Host host = Host.signedIn();
        Car car = CARS.getCars(host.top()).get(0);
        host.drawer(R.id.nav_cars);
        // A newly signed-in user starts with exactly one car.
        assertEquals(1, carRows(host));

        host.tap(car.name);
        assertEquals("CarDetailsActivity", host.top().getClass().getSimpleName());
        assertTrue(host.find(car.model).isShown());
        host.back();
        host.waitFor("MainActivity");

        host.tap("car_new_order");
        // Starting a new order from a row selects that row's car in the cart.
        assertEquals(car.id, CART.getSelectedCarId(host.top()));
        assertTrue(host.find("book_service").isShown());

        host.drawer(R.id.nav_cars);
        host.tap("car_delete");
        assertTrue(host.find(host.top().getString(R.string.delete_this_car)).isShown());
        host.press(DialogInterface.BUTTON_POSITIVE);
        // The delete finishes asynchronously, so the test waits for CARS to empty before counting
        // rows.
        host.waitFor(() -> CARS.getCars(host.top()).isEmpty());
        host.settle();
        assertEquals(0, carRows(host));
        assertTrue(host.find("empty_text").isShown());
        assertTrue(serverCars(host).isEmpty());
    }

    /** The full form saves only once make, model, year and trim are all chosen. */
    @Test
    public void addCarFormSavesOnlyWhenEveryFieldIsSet() throws Exception {
        Host host = Host.signedIn();
        host.drawer(R.id.nav_cars);
        host.menu("action_add_car");
        assertEquals("CarDetailsEditActivity", host.top().getClass().getSimpleName());
        // Make, model and year are chosen but trim is not yet.
        host.pick("car_make", 1);
        host.pick("car_model", 0);
        host.pick("car_year", 0);
        host.menu("action_save");
        // Without a trim, save leaves the edit screen open and adds no car, so only the existing
        // car remains.
        assertEquals("CarDetailsEditActivity", host.top().getClass().getSimpleName());
        assertEquals(1, CARS.getCars(host.top()).size());

        host.pick("car_trim", 0);
        host.menu("action_save");
        host.waitFor("MainActivity");
        host.settle();
        // The new car joins the existing one and is listed as Honda Jazz.
        assertEquals(2, carRows(host));
        assertTrue(host.find("Honda Jazz").isShown());
        assertEquals(2, serverCars(host).size());
    }

    /** Renaming from the details screen reopens it with the new name; deleting closes it. */
    @Test
    public void editCarFromDetailsRenamesThenDeletesIt() throws Exception {
        Host host = Host.signedIn();
        Car car = CARS.getCars(host.top()).get(0);
        host.drawer(R.id.nav_cars);
        host.tap(car.name);
        host.menu("action_edit_car");
        assertEquals("CarDetailsEditActivity", host.top().getClass().getSimpleName());
        host.tap("car_name");
        // Typing in the name dialog and confirming only changes the form; the save item is what
        // sends it.
        host.type("edit", "Mobil Kantor");
        host.press(DialogInterface.BUTTON_POSITIVE);
        host.menu("action_save");
        // Save returns to the details screen asynchronously, so the test waits until that screen
        // is on top and shows the new name.
        host.waitFor(() -> host.top().getClass().getSimpleName().equals("CarDetailsActivity")
                && ((TextView) host.top().findViewById(R.id.car_name_text)).getText().toString().equals("Mobil Kantor"));
        // The server keeps the name under NickName.
        assertEquals("Mobil Kantor", serverCars(host).get(0).getAsJsonObject().get("NickName").getAsString());

        host.menu("action_edit_car");
        // Deleting from the edit screen returns to the main screen, not to the details screen.
        host.menu("action_delete");
        host.press(DialogInterface.BUTTON_POSITIVE);
        host.waitFor("MainActivity");
        host.settle();
        assertEquals(0, carRows(host));
        assertTrue(serverCars(host).isEmpty());
    }

    /** The call item dials the work-hours number by day and the other one at night. */
    @Test
    public void callItemDialsTheHotlineForTheHour() {
        Host host = Host.signedIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The default zone is saved and restored in finally, so other tests see the real local
        // time.
        TimeZone zone = TimeZone.getDefault();
        try {
            // A local hour of 12 picks the work-hours number and a local hour of 3 picks the
            // other, so each drawer tap must happen while its zone is set.
            TimeZone.setDefault(zoneWhereItIs(12));
            host.drawer(R.id.nav_call);
            TimeZone.setDefault(zoneWhereItIs(3));
            host.drawer(R.id.nav_call);
        } finally {
            TimeZone.setDefault(zone);
        }
        // Each tap sent one intent: the daytime call first, then the night call.
        assertEquals(2, host.outside.size());
        assertEquals(Intent.ACTION_CALL, host.outside.get(0).getAction());
        assertEquals(host.top().getString(R.string.hotline_on_work), host.outside.get(0).getData().toString());
        assertEquals(host.top().getString(R.string.hotline_on_out_work), host.outside.get(1).getData().toString());
    }

    /** Check: without CALL_PHONE the call item only asks for it. */
    @Test
    public void callItemWithoutPermissionOnlyAsksForIt() {
        Host host = Host.signedIn();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        host.drawer(R.id.nav_call);
        for (Intent intent : host.outside) {
            assertFalse(Intent.ACTION_CALL.equals(intent.getAction()));
        }
        // With the permission denied, no ACTION_CALL is sent, and the activity's last permission
        // request is for CALL_PHONE.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(host.top()).getLastRequestedPermission().requestedPermissions[0]);
    }

    // ----- helpers -----

    private static int carRows(Host host) {
        // This counts the adapter's items on the top activity's list, not the visible child views.
        RecyclerView list = host.top().findViewById(R.id.list);
        return list.getAdapter().getItemCount();
    }

    /** The signed-in user's cars as the server's GetAllCars lists them. */
    private static JsonArray serverCars(Host host) throws Exception {
        // Asks the backend through Host for the current user's cars and parses the body as a JSON
        // array.
        return JsonParser.parseString(host.server("GET", "/api/CustCars/GetAllCars")).getAsJsonArray();
    }

    /** A time zone in which the local hour is now the given one. */
    private static TimeZone zoneWhereItIs(int hour) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Example: wanting hour 3 when UTC shows 20 gives (3 - 20) % 24 = -17, and adding 24 then
        // taking % 24 gives 7, so GMT+07:00. The double modulo keeps the offset in 0 to 23 even
        // for negative differences, so only whole-hour offsets east of GMT are built.
        int offset = ((hour - utcHour) % 24 + 24) % 24;
        return TimeZone.getTimeZone(String.format("GMT+%02d:00", offset));
    }
}
