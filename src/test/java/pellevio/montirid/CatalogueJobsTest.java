/*
 * Drives the signed-in app through Host on a screen 1600 dp tall, as a user would: it opens the
 * order tab's tiles, configures a product and a regular-service product, and prunes the cart. Each
 * step taps views by id name or text, and the test then reads the result both from the screen and
 * from CART. The local shown and find check a text once, without Host's waiting, so that absence
 * can be asserted.
 */
package pellevio.montirid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pellevio.montirid.data.CARS;
import pellevio.montirid.data.CART;
import pellevio.montirid.model.ProductPayload;

/** The catalogue, a product, a regular-service product and the cart (seed data: Daihatsu prices, factor 0.9). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CatalogueJobsTest {

    @Test
    public void browseTheCatalogueFromTheOrderTab() {
        Host host = Host.signedIn("0814");
        // Check: a stored car that no longer exists is not used; the one car the user has is.
        CART.setSelectedCarId(host.top(), "no-longer-there");
        // Each row holds a tile's id name, the title of the screen it opens and a product text
        // that screen must show; back returns to the order tab for the next tile.
        for (String[] tile : new String[][] {{"book_detailing", "Detailing", "Cuci Mobil"}, {"book_emergency", "Emergency", "Bantuan Darurat"}}) {
            host.tap(tile[0]);
            assertEquals(tile[1], host.top().getTitle().toString());
            host.find(tile[2]);
            host.back();
        }
        host.tap("book_service");
        assertEquals("ProductCategoryActivity", host.top().getClass().getSimpleName());
        assertEquals("Service", host.top().getTitle().toString());
        host.find("Ganti Aki");
        // Checked with shown, because Host.find would wait thirty seconds and then fail; the
        // 10.000 km item appears only after its group is tapped.
        assertFalse(shown(host, "Servis Berkala 10.000 km"));
        // Host.tap tries an exact text match before a partial one, so this reaches the group row
        // itself.
        host.tap("Servis Berkala");
        assertTrue(host.find("Servis Berkala 10.000 km").isShown());

        host.tap("Tune Up Mesin");
        host.tapIn("Tune Up Mesin", "add_to_cart_button");
        host.back();
        // The category screen's cart badge, in the "Best Seller" row, counts the one product added
        // on the product screen.
        assertEquals("1", ((TextView) host.in("Best Seller", "cart_count")).getText().toString());
        assertTrue(host.in("Tune Up Mesin", "cart").isShown());
        assertFalse(host.in("Ganti Aki", "cart").isShown());
        // After the add to cart, the unknown id stored above has been replaced by the id of the
        // user's first car.
        assertEquals(CARS.getCars(host.top()).get(0).id, CART.getSelectedCarId(host.top()));
    }

    @Test
    public void configureAProductAndAddItToTheCart() {
        Host host = Host.signedIn("0814");
        host.tap("book_detailing");
        host.tap("Cuci Mobil");
        host.tap("Cuci Lengkap");
        // Check: an add-on tap does nothing while its product is not in the cart.
        host.tapIn("Semir Ban", "add_to_cart_button");
        assertTrue(CART.getBooking(host.top()).products.isEmpty());
        // A zero width is read as the add-on's added controls never having been opened.
        assertEquals(0, host.in("Semir Ban", "added_container").getWidth());

        host.tapIn("Cuci Lengkap", "add_to_cart_button");
        // The product already stands at quantity 1, so ten increases would reach 11 without the
        // cap.
        for (int i = 0; i < 10; i++) {
            host.tapIn("Cuci Lengkap", "add_container");
        }
        // Check: the quantity stops at 10.
        assertEquals(10, booked(host).quantity.intValue());
        // This tap lowers the quantity by one, to the 9 asserted below.
        host.tapIn("Cuci Lengkap", "select_or_remove_container");
        host.tapIn("Semir Ban", "add_to_cart_button");
        host.tapIn("Pewangi Kabin", "add_to_cart_button");
        // One add plus two increases leave the second add-on at quantity 3.
        host.tapIn("Pewangi Kabin", "add_container");
        host.tapIn("Pewangi Kabin", "add_container");

        ProductPayload wash = booked(host);
        assertEquals(9, wash.quantity.intValue());
        assertEquals(2, wash.addons.size());
        assertEquals(3, wash.addons.get(1).quantity.intValue());
        assertEquals(host.top().getString(R.string.x_cars, 3), ((TextView) host.in("Pewangi Kabin", "quantity")).getText().toString());
        // 9 x 90.000 + 18.000 + 3 x 13.500
        host.waitFor(() -> ((TextView) host.find("snackbar_text")).getText().toString().equals(host.top().getString(R.string.total_rp, "868.500")));

        host.tap(host.top().getString(R.string.description));
        WebView description = (WebView) host.find("webview");
        // The description screen loads a page whose path ends in the product's id, 212.
        assertTrue(shadowOf(description).getLastLoadedUrl().endsWith("/product-description/212"));
    }

    @Test
    public void configureARegularServiceProduct() {
        Host host = Host.signedIn("0814");
        host.tap("book_service");
        host.tap("Servis Berkala");
        host.tap("Servis Berkala 10.000 km");
        assertEquals("ProductRegularServiceActivity", host.top().getClass().getSimpleName());
        // Check: an add-on tap does nothing until a part of add-on 10 is chosen.
        host.tapIn("Engine Flush", "add_to_cart_button");
        assertTrue(CART.getBooking(host.top()).products.isEmpty());
        assertEquals(0, host.in("Engine Flush", "added_container").getWidth());

        // Choosing a part of add-on 10 books product 321, and only after that does the optional
        // add-on's tap take effect.
        host.tapIn("Shell Helix HX7 10W-40", "add_to_cart_button");
        host.tapIn("Engine Flush", "add_to_cart_button");
        ProductPayload service = booked(host);
        assertEquals(Integer.valueOf(321), service.id);
        assertEquals(3, service.addons.size());
        assertEquals(Integer.valueOf(1001), service.addons.get(0).part.id);
        assertEquals(Integer.valueOf(12), service.addons.get(2).id);

        host.back();
        // The category screen follows the cart: 135.000 + 4 x 76.500 + 9.000 + 40.500 + 67.500
        assertEquals("1", ((TextView) host.in("Servis Berkala", "cart_count")).getText().toString());
        assertEquals(host.top().getString(R.string.total_rp, "558.000"), ((TextView) host.find("snackbar_text")).getText().toString());
    }

    @Test
    public void viewAndPruneTheCart() {
        Host host = Host.signedIn("0814");
        host.tap("book_service");
        host.tap("Ganti Aki");
        host.tapIn("GS Astra NS40ZL", "add_to_cart_button");
        host.back();
        host.menu("action_service_cart");
        assertEquals("CartActivity", host.top().getClass().getSimpleName());
        assertTrue(host.find("Ganti Aki").isShown());
        assertTrue(host.find("GS Astra NS40ZL").isShown());
        assertTrue(host.find("585.000").isShown());
        assertTrue(host.find("45.000").isShown());

        // Check: delete asks first.
        host.tapIn("Ganti Aki", "delete_button");
        // While the dialog is open the cart still holds the product; only the positive button
        // removes it.
        assertTrue(host.dialog() != null);
        assertFalse(CART.getBooking(host.top()).products.isEmpty());
        host.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(CART.getBooking(host.top()).products.isEmpty());
        // Once the cart is empty the list shows empty_text and the product's row is gone.
        assertTrue(host.find("empty_text").isShown());
        assertFalse(shown(host, "Ganti Aki"));
    }

    // ----- helpers: rows of a list -----

    private static ProductPayload booked(Host host) {
        // Fails unless exactly one product is booked, so every test that uses it also checks that
        // nothing else was added.
        assertEquals(1, CART.getBooking(host.top()).products.size());
        return CART.getBooking(host.top()).products.get(0);
    }

    /** Whether the screen shows this text now (Host.find waits for it). */
    private static boolean shown(Host host, String text) {
        // Searches the top activity's window only, so text in an open dialog is not seen.
        return find(host.top().getWindow().getDecorView(), text) != null;
    }

    /** The shown text view with this text. */
    private static View find(View view, String text) {
        // A hidden view hides its whole subtree, so the walk stops here.
        if (!view.isShown()) {
            return null;
        }
        // An exact, case-sensitive match, unlike Host.find, which also takes case-insensitive and
        // partial matches.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
