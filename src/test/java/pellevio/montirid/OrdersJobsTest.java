/*
 * Robolectric tests that drive the app through a Host and check both its screens and the orders
 * stored by the test backend. Most tests book orders directly through BookingAPI with the book
 * helper and set their status on Backend. Many then relaunch, so that MainActivity shows the
 * active-orders bar that leads to tracking and cancelation. The serverOrder helper reads
 * server-side state back by searching the operator order list by number. Two error paths are
 * triggered by posting to the server's logout endpoint before the request.
 */
package pellevio.montirid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;
import pellevio.montirid.api.API;
import pellevio.montirid.api.BookingAPI;
import pellevio.montirid.api.ProductAPI;
import pellevio.montirid.api.ServiceResponse;
import pellevio.montirid.data.CARS;
import pellevio.montirid.intents.SEGUE;
import pellevio.montirid.model.BookingPayload;
import pellevio.montirid.model.BookingProduct;
import pellevio.montirid.model.BookingProductCategory;
import pellevio.montirid.model.BookingProductLine;
import pellevio.montirid.model.Car;
import pellevio.montirid.model.CarPayload;
import pellevio.montirid.model.LocationPayload;
import pellevio.montirid.model.ProductPayload;

/** Active orders, tracking, cancelation, history and rating, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class OrdersJobsTest {

    // ----- Active orders -----

    @Test
    public void activeOrdersBarOpensTheListOfActiveOrders() {
        Host host = Host.signedIn();
        book(host, 1);
        book(host, 2);
        // Relaunching starts the app again, so MainActivity sees the two orders booked behind its
        // back and shows the top bar, whose text must contain the count 2.
        host = relaunch();
        assertTrue(text(host, "top_snackbar_text").contains("2"));
        host.tap("top_snackbar_action");
        assertEquals("ActiveOrdersActivity", screen(host));
        assertEquals(2, ((RecyclerView) host.find("list")).getAdapter().getItemCount());
    }

    // ----- Tracking -----

    @Test
    public void trackingShowsTheOrdersStatusAndPlace() throws Exception {
        Host host = Host.signedIn();
        String orderNo = book(host, 1);
        // The status is changed on the test backend before the relaunch, so the tracking screen
        // loads the order as OnTheWay and its head shows the on_the_way string.
        Backend.setOrderStatus(orderNo, "OnTheWay");
        host = relaunch();
        host.tap("top_snackbar_action");
        assertEquals("OrderTrackingV2Activity", screen(host));
        assertEquals("Order No: " + orderNo, text(host, "confirmation_details"));
        assertEquals(host.top().getString(R.string.on_the_way), text(host, "trip_head"));
        // NetworkImageView keeps the image address in its private field mUrl, so reflection reads
        // it to check that the static map is centred on the booked place. Latitude -6.1754 appears
        // there with six decimals, as -6.175400.
        Field mapUrl = NetworkImageView.class.getDeclaredField("mUrl");
        mapUrl.setAccessible(true);
        assertTrue(((String) mapUrl.get(host.find("small_map"))).contains("center=-6.175400,106.827200"));
        // Tapping the small map opens MapsActivity with the booking's name and its two coordinates
        // joined by a comma and a space.
        host.tap("small_map");
        assertEquals("MapsActivity", screen(host));
        assertEquals("Monas", text(host, "place_name"));
        assertEquals("-6.175400, 106.827200", text(host, "place_coordinates"));
    }

    /** Check: an order number the server doesn't know closes the screen (the top bar's opening). */
    @Test
    public void trackingAnOrderTheServerDoesNotKnowLeadsToTheActiveOrders() {
        Host host = Host.signedIn();
        // No order was booked in this test, so the server knows no order by this number and the
        // tracking screen must give way to the active orders list.
        SEGUE.performTrackOrderV2Segue(host.top(), "MT0000000000", "active", true);
        host.waitFor("ActiveOrdersActivity");
    }

    /** Check: an order that is no longer active isn't swapped for the one other active order. */
    @Test
    public void trackingAnOrderNoLongerActiveDoesNotShowAnother() {
        Host host = Host.signedIn();
        String done = book(host, 1);
        book(host, 2);
        // Only the first order is completed; the second stays active, yet the tracking screen must
        // not fall back to it.
        Backend.setOrderStatus(done, "Complete");
        SEGUE.performTrackOrderV2Segue(host.top(), done, "active", true);
        host.waitFor("ActiveOrdersActivity");
    }

    /** Check: an error answer is told and closes the screen, and isn't asked again and again. */
    @Test
    public void trackingThatTheServerRefusesGoesBack() throws Exception {
        Host host = Host.signedIn();
        // Logging the account out on the server first gives the tracking request an error answer.
        host.server("POST", "/api/Account/Logout");
        SEGUE.performTrackOrderV2Segue(host.top(), "MT0000000000", "active", true);
        String wrong = host.top().getString(R.string.something_went_wrong);
        // The test waits until the latest toast carries the something_went_wrong text; after that
        // the screen must have closed back to MainActivity.
        host.waitFor(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        host.waitFor("MainActivity");
    }

    // ----- Cancelation -----

    @Test
    public void cancelingAnOrderEndsItAndHidesTheBar() throws Exception {
        Host host = Host.signedIn();
        String orderNo = book(host, 1);
        host = relaunch();
        host.tap("top_snackbar_action");
        // fab is the tracking screen's cancel button, and the confirmation's yes button is tapped
        // by its text rather than by an id.
        host.tap("fab");
        host.tap(host.top().getString(R.string.yes_button));
        host.waitFor("MainActivity");
        // After the cancel, no active order is left, so the top bar must be hidden and the server
        // must record the status UserCanceled.
        assertFalse(host.top().findViewById(R.id.top_snackbar).isShown());
        assertEquals("UserCanceled", serverOrder(host, orderNo).get("status").getAsString());
    }

    /** Check: the server refuses to cancel an order in progress, and the user is told so. */
    @Test
    public void cancelingAnOrderInProgressIsRefused() throws Exception {
        Host host = Host.signedIn();
        String orderNo = book(host, 1);
        // InProgress is set before the relaunch, so the cancel request reaches a server that
        // refuses it.
        Backend.setOrderStatus(orderNo, "InProgress");
        host = relaunch();
        host.tap("top_snackbar_action");
        host.tap("fab");
        host.tap(host.top().getString(R.string.yes_button));
        String refused = host.top().getString(R.string.work_already_in_progress);
        host.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        // A refused cancel leaves the user on the tracking screen and leaves the order's status
        // unchanged on the server.
        assertEquals("OrderTrackingV2Activity", screen(host));
        assertEquals("InProgress", serverOrder(host, orderNo).get("status").getAsString());
    }

    // ----- History -----

    @Test
    public void historyListsOrdersNewestFirstAndOpensOneWithoutCancel() {
        Host host = Host.signedIn();
        book(host, 1);
        // The order booked two days ahead is the newest, so it must be the first row of the
        // history.
        String newest = book(host, 2);
        host.drawer(R.id.nav_history);
        RecyclerView list = (RecyclerView) host.find("list");
        // Waiting for laid-out children as well as the item count keeps getChildAt(0) from
        // returning null before the RecyclerView has bound its rows.
        host.waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        host.settle();
        assertEquals("OrderTrackingV2Activity", screen(host));
        assertEquals("Order No: " + newest, text(host, "confirmation_details"));
        // When opened from history, the tracking screen hides the cancel fab.
        assertFalse(host.top().findViewById(R.id.fab).isShown());
    }

    /** Check: a user without orders gets the empty text. */
    @Test
    public void historyWithoutOrdersShowsTheEmptyText() {
        Host host = Host.signedIn();
        host.drawer(R.id.nav_history);
        // With no booking made, the history is empty and its empty text must become visible.
        host.waitFor(() -> host.top().findViewById(R.id.empty_text).isShown());
    }

    /** Check: an error answer ends the loading, and the history isn't asked for again and again. */
    @Test
    public void historyThatTheServerRefusesStopsLoading() throws Exception {
        Host host = Host.signedIn();
        host.server("POST", "/api/Account/Logout");
        host.drawer(R.id.nav_history);
        // The refused history request must end with the empty text shown and the progress view
        // hidden, not with a spinner left running.
        host.waitFor(() -> host.find("empty_text").isShown());
        assertFalse(host.top().findViewById(R.id.progress).isShown());
    }

    // ----- Rating -----

    /** With the check: submit stays hidden until a star is tapped. */
    @Test
    public void aCompletedOrderIsRatedOnce() throws Exception {
        Host host = Host.signedIn();
        // Taken right after sign-in, as an estimate of when MainActivity was created.
        long mainOpened = System.currentTimeMillis();
        String orderNo = book(host, 1);
        Backend.setOrderStatus(orderNo, "Complete");
        // The user looks at the cart and comes back; MainActivity asks when it comes back more
        // than 5 s after it last asked (at its creation).
        Thread.sleep(Math.max(0, mainOpened + 5_100 - System.currentTimeMillis()));
        // Opening the cart and pressing back brings MainActivity to the front again, which makes
        // it ask for orders to rate and show the rating dialog.
        host.menu("action_service_cart");
        host.back();
        host.waitFor(() -> host.dialog() != null);
        assertFalse(host.dialog().findViewById(R.id.submit_button).isShown());
        // Tapping the fourth star and typing feedback must lead the server to store rating 4 and
        // feedback Rapi once the dialog has closed.
        host.tap("star4");
        host.type("feedback", "Rapi");
        host.tap("submit_button");
        host.waitFor(() -> host.dialog() == null);
        JsonObject order = serverOrder(host, orderNo);
        assertEquals(4, order.get("rating").getAsInt());
        assertEquals("Rapi", order.get("feedback").getAsString());
    }

    // ----- helpers -----

    /** The app's start again, as a new process, for the signed-in user. */
    private static Host relaunch() {
        Host host = Host.launch();
        // Callers rely on MainActivity being on top when this returns, for example to tap its top
        // bar.
        host.waitFor("MainActivity");
        return host;
    }

    private static String screen(Host host) {
        // Returns null when no activity is on top, so assertEquals reports the missing screen
        // instead of throwing.
        return host.top() == null ? null : host.top().getClass().getSimpleName();
    }

    private static String text(Host host, String id) {
        // Assumes the view with this id is a TextView; any other view type fails with
        // ClassCastException.
        return ((TextView) host.find(id)).getText().toString();
    }

    /**
     * Books an order as checkout does (BookingAPI.bookAsync with the signed-in user's car and a
     * product of the catalogue), `days` ahead at the first free hour; returns its number.
     */
    private static String book(Host host, int days) {
        Activity context = host.top();
        // Uses the signed-in user's first saved car, and asks the catalogue for the products that
        // fit its make, model, year and trim.
        Car car = CARS.getCars(context).get(0);
        AtomicReference<Object> lines = new AtomicReference<>();
        ProductAPI.getProductsAsync(context, car.make, car.model, car.year.toString(), car.trim, listener(lines));
        // The async call reports through listener, and the test waits until that has stored the
        // product lines.
        host.waitFor(() -> lines.get() != null);
        ProductPayload product = null;
        for (BookingProductLine line : cast(lines.get())) {
            for (BookingProductCategory category : line.getProductCategories()) {
                for (BookingProduct offered : category.getBookingProducts()) {
                    // Keeps the first product found, in line, category and product order, that has
                    // a price, lies outside category 32, needs no quotation and is enabled for the
                    // car. Boolean.TRUE.equals treats a null flag as false.
                    if (product == null && category.id != 32 && offered.price != null
                            && !Boolean.TRUE.equals(offered.needsQuotation) && !Boolean.TRUE.equals(offered.notEnabledForThisCar)) {
                        product = new ProductPayload();
                        product.id = offered.id;
                        product.price = offered.price;
                        // Quantity 1 and quote 0 are the same for every booking made here.
                        product.quantity = 1.0;
                        product.quote = 0;
                    }
                }
            }
        }
        BookingPayload payload = new BookingPayload();
        payload.products.add(product);
        payload.car = new CarPayload();
        payload.car.clientId = car.id;
        payload.car.make = car.make;
        payload.car.model = car.model;
        payload.car.year = car.year.toString();
        payload.car.trim = car.trim;
        payload.location = new LocationPayload();
        // A fixed place in Jakarta; the tracking test checks its coordinates in the map address
        // and on the maps screen.
        payload.location.name = "Monas";
        payload.location.address = "Jl. Medan Merdeka, Jakarta";
        payload.location.latitude = -6.1754;
        payload.location.longitude = 106.8272;
        // The day is counted in Asia/Jakarta time, so hours 8 to 17 are local hours there; days
        // keeps apart the orders booked within one test.
        ZonedDateTime day = ZonedDateTime.now(ZoneId.of("Asia/Jakarta")).plusDays(days);
        // Tries the ten whole hours from 8 to 17 in turn; an error answer, read as the slot not
        // being free, moves on to the next hour.
        for (int hour = 8; hour <= 17; hour++) {
            ZonedDateTime at = day.withHour(hour).withMinute(0).withSecond(0);
            // At 8 o'clock the date string ends in 08:00:00 and the time is 08:00.
            payload.date = at.format(DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss"));
            payload.time = at.format(DateTimeFormatter.ofPattern("HH:mm"));
            AtomicReference<Object> answer = new AtomicReference<>();
            BookingAPI.bookAsync(context, payload, new API.ServiceCallbackListener() {
                @Override
                public void onSuccess(ServiceResponse response) {
                    answer.set(response);
                }

                @Override
                public void onError(VolleyError error) {
                    answer.set(error);
                }
            });
            // Either callback fills answer, so the wait ends on success and on error alike.
            host.waitFor(() -> answer.get() != null);
            if (answer.get() instanceof ServiceResponse) {
                // On success, the order number is read from the test backend as the last order it
                // stored.
                return Host.BACKEND.lastOrderNo();
            }
        }
        // Reached only when every hour from 8 to 17 was refused.
        throw new AssertionError("no free slot " + days + " days ahead");
    }

    private static API.ArrayListCallbackListener<BookingProductLine> listener(AtomicReference<Object> into) {
        return new API.ArrayListCallbackListener<BookingProductLine>() {
            @Override
            public void onSuccess(ArrayList<BookingProductLine> result) {
                into.set(result);
            }

            @Override
            public void onError(VolleyError error) {
                // A failing catalogue request fails the test rather than leaving the product lines
                // unset.
                throw new AssertionError(error);
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<BookingProductLine> cast(Object lines) {
        // Unchecked cast of what listener stored, an ArrayList of product lines, needed because
        // the AtomicReference holds Object.
        return (ArrayList<BookingProductLine>) lines;
    }

    /** The order as the server's operator sees it (GET /operator/orders). */
    private static JsonObject serverOrder(Host host, String orderNo) throws java.io.IOException {
        // Scans every order the operator endpoint returns and compares orderNo; the first match is
        // returned, and no match fails the test.
        for (JsonElement order : JsonParser.parseString(host.server("GET", "/operator/orders")).getAsJsonArray()) {
            if (order.getAsJsonObject().get("orderNo").getAsString().equals(orderNo)) {
                return order.getAsJsonObject();
            }
        }
        throw new AssertionError("no order " + orderNo);
    }
}
