/*
 * Exercises CART's static methods directly against the Robolectric application context, with
 * products built from small JSON literals, and checks the cart's contents and totals after each
 * change. Each test starts from an empty cached cart, and dropCachedCart is also used mid-test to
 * show what CART rebuilds from its saved form alone. The helpers read the booking back: entry
 * insists that a product id appears at most once, and ids keeps list order, so List.of comparisons
 * check order as well as membership.
 */
package pellevio.montirid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import pellevio.montirid.data.CART;
import pellevio.montirid.model.BookingProduct;
import pellevio.montirid.model.JSON;
import pellevio.montirid.model.ProductPayload;

/** The cart of the product screens (data/CART over model/Order): products, parts, add-ons, quantities, totals. */
@RunWith(RobolectricTestRunner.class)
public class CartRulesTest {

    /**
     * The same application context goes to every CART call, so what one call saves, the next call
     * and a rebuilt cart can read.
     */
    private final Context c = RuntimeEnvironment.getApplication();

    @Before
    public void emptyCart() throws Exception {
        // Static fields outlive a test under Robolectric, so without this a cart filled by an
        // earlier test would still be cached here.
        dropCachedCart();
    }

    /** As a new process finds it: CART's cached order gone, only what was saved remains. */
    private static void dropCachedCart() throws Exception {
        // Reflection on CART's private static mCart; set with a null receiver works because the
        // field is static, and the null value makes the next CART call start without a cached
        // order.
        java.lang.reflect.Field cart = CART.class.getDeclaredField("mCart");
        cart.setAccessible(true);
        cart.set(null, null);
    }

    private static BookingProduct product(String json) throws Exception {
        // Wraps the parsed literal in the app's JSON type, which the BookingProduct constructor
        // takes; unquoted keys and single quotes are accepted by org.json's lenient parser.
        return new BookingProduct(new JSON(new JSONObject(json)));
    }

    private static BookingProduct addon(BookingProduct product, int id) {
        // An id missing from the literal fails the test at once, so null is never passed on to
        // CART.
        for (BookingProduct addon : product.getBookingAddons()) if (addon.id == id) return addon;
        throw new AssertionError("no add-on " + id);
    }

    /**
     * Returns null when the product is not booked; a second match fails the test, so a product
     * added twice would not go unnoticed.
     */
    private ProductPayload entry(int id) {
        ProductPayload found = null;
        for (ProductPayload p : CART.getBooking(c).products) {
            if (p.id == id) {
                assertNull("product " + id + " is in the cart once", found);
                found = p;
            }
        }
        return found;
    }

    private static List<Integer> ids(List<ProductPayload> payloads) {
        List<Integer> ids = new ArrayList<>();
        for (ProductPayload p : payloads) ids.add(p.id);
        return ids;
    }

    @Test
    public void quantityStepsChangeTheTotalAndTheLastStepDownRemovesTheProduct() throws Exception {
        // Only the first literal carries hasQuantity:true, and it is the product whose quantity
        // the steps below raise and lower.
        BookingProduct tuneUp = product("{id:302, name:'Tune Up Mesin', p:250000, hasQuantity:true}");
        BookingProduct wash = product("{id:201, name:'Cuci Mobil', p:60000}");
        CART.addProduct(c, tuneUp);
        CART.addProduct(c, wash);
        CART.setProductIncreaseQuantity(c, tuneUp);
        CART.setProductIncreaseQuantity(c, tuneUp);
        // One add plus two increases leave quantity 3, and the expected total 3 * 250000 + 60000 =
        // 810000 counts the wash once.
        assertEquals(3.0, entry(302).quantity, 0);
        assertEquals(3 * 250000 + 60000, CART.getBookingTotal(c));

        CART.setProductDecreaseQuantity(c, tuneUp);
        CART.setProductDecreaseQuantity(c, tuneUp);
        assertEquals(1.0, entry(302).quantity, 0);
        // From quantity 1 a further decrease takes the product out of the cart instead of leaving
        // it at 0, so only the wash's 60000 remains.
        CART.setProductDecreaseQuantity(c, tuneUp);
        assertFalse(CART.containsProduct(c, tuneUp));
        assertEquals(60000, CART.getBookingTotal(c));

        CART.removeProduct(c, wash);
        assertTrue(CART.getBooking(c).products.isEmpty());
        // An empty cart totals 0.
        assertEquals(0, CART.getBookingTotal(c));
    }

    @Test
    public void aProductHoldsOnePartCountedAtThePartQuantity() throws Exception {
        // Product 331 has pq 2.0, so its part counts twice: 75000 + 2 * 320000 = 715000 with the
        // first part, 75000 + 2 * 450000 = 975000 with the second. Only the second part carries
        // needsQuotation.
        BookingProduct brakes = product("{id:331, name:'Ganti Kampas Rem', p:75000, pq:2.0, parts:["
                + "{id:3311, icon:'', brand:'Bendix', type:'DB1234', p:320000},"
                + "{id:3312, icon:'', brand:'Brembo', type:'P83', p:450000, needsQuotation:true}]}");
        // No addProduct call comes first, yet containsProductPart and the total see product 331:
        // adding a part books its product.
        CART.addPart(c, brakes, brakes.getBookingParts().get(0));
        assertTrue(CART.containsProductPart(c, brakes));
        assertEquals(Integer.valueOf(3311), CART.getPartId(c, brakes));
        // The stored part name joins the part's brand and type with one space.
        assertEquals("Bendix DB1234", entry(331).part.name);
        assertEquals(75000 + 2 * 320000, CART.getBookingTotal(c));
        assertFalse(CART.containsNeedQuotation(c));

        // another part, as the product screen swaps it: the old one out, the new one in
        CART.removePart(c, brakes);
        CART.addPart(c, brakes, brakes.getBookingParts().get(1));
        assertEquals(Integer.valueOf(3312), CART.getPartId(c, brakes));
        assertEquals(75000 + 2 * 450000, CART.getBookingTotal(c));
        assertTrue(CART.containsNeedQuotation(c));

        // Removing the only part takes the product with it.
        CART.removePart(c, brakes);
        assertFalse(CART.containsProduct(c, brakes));

        BookingProduct battery = product("{id:301, name:'Ganti Aki', p:50000, parts:[{id:3013, icon:'', brand:'Incoe', type:'NS40', p:500000}]}");
        CART.addPart(c, battery, battery.getBookingParts().get(0));
        // Without pq the part counts once: 50000 + 500000 = 550000.
        assertEquals("no part quantity given: one part", 50000 + 500000, CART.getBookingTotal(c));
    }

    @Test
    public void addOnsJoinOnlyABookedProductAndCountWithTheirParts() throws Exception {
        // Add-on 21 has pq 2.0 and a part; add-on 22 has no part but hasQuantity, so its quantity
        // is stepped below.
        BookingProduct wash = product("{id:201, name:'Cuci Mobil', p:60000, addons:["
                + "{id:21, name:'Wax', p:30000, pq:2.0, parts:[{id:2101, icon:'', brand:'3M', type:'Wax', p:40000}]},"
                + "{id:22, name:'Vacuum', p:20000, hasQuantity:true}]}");
        BookingProduct wax = addon(wash, 21), vacuum = addon(wash, 22);

        // Product 201 is not in the cart yet, so this call must change nothing.
        CART.addAddon(c, wash, wax);
        assertTrue("an add-on alone is not booked", CART.getBooking(c).products.isEmpty());

        CART.addProduct(c, wash);
        CART.addAddon(c, wash, wax);
        CART.addAddon(c, wash, vacuum);
        assertEquals(List.of(21, 22), ids(CART.getProductAddon(c, wash)));
        assertEquals(Integer.valueOf(2101), entry(201).addons.get(0).part.id);
        // 60000 + 30000 + 2 * 40000 + 20000 = 190000: the wax add-on's part is counted at the
        // add-on's pq, as a product's part is.
        assertEquals(60000 + 30000 + 2 * 40000 + 20000, CART.getBookingTotal(c));

        CART.setProductIncreaseQuantity(c, wash);
        CART.setAddonIncreaseQuantity(c, wash, vacuum);
        // Raising the product to 2 doubles only the product's own 60000, and the vacuum's own
        // increase doubles its 20000, giving 120000 + 30000 + 80000 + 40000 = 270000.
        assertEquals(2 * 60000 + 30000 + 2 * 40000 + 2 * 20000, CART.getBookingTotal(c));

        // Two decreases from 2 remove the vacuum, as the last step down does for a product.
        CART.setAddonDecreaseQuantity(c, wash, vacuum);
        CART.setAddonDecreaseQuantity(c, wash, vacuum);
        CART.removeAddon(c, wash, wax);
        assertTrue(CART.getProductAddon(c, wash).isEmpty());
        // With both add-ons gone only the product at quantity 2 remains: 120000.
        assertEquals(2 * 60000, CART.getBookingTotal(c));
    }

    @Test
    public void aRegularServiceTakesItsOilWithTheMandatoryAddOns() throws Exception {
        // Add-ons 11 and 14 are mandatory and add-on 12 is not; the oil add-on 10 has p 0 and pq
        // 4.0.
        BookingProduct service = product("{id:322, name:'Servis Berkala 20.000 km', p:250000, addons:["
                + "{id:10, name:'Ganti Oli Mesin', p:0, pq:4.0, parts:[{id:1001, icon:'', brand:'Shell', type:'HX7', p:85000}]},"
                + "{id:11, name:'Ganti Filter Oli', p:10000, mandatory:true, parts:[{id:1011, icon:'', brand:'Sakura', type:'C-1109', p:45000}]},"
                + "{id:14, name:'Ganti Busi', p:20000, mandatory:true, pq:4.0, parts:[{id:1014, icon:'', brand:'NGK', type:'BKR6E', p:25000}]},"
                + "{id:12, name:'Engine Flush', p:75000}]}");
        BookingProduct oil = addon(service, 10);
        // This one call, with the oil add-on and its part, books the product, the oil and the
        // mandatory add-ons.
        CART.addRegularServicePart(c, service, oil, oil.getBookingParts().get(0));

        ProductPayload booked = entry(322);
        // The mandatory add-ons follow the oil in literal order, and the optional add-on 12 is
        // left out.
        assertEquals(List.of(10, 11, 14), ids(booked.addons));
        assertEquals(4.0, booked.addons.get(0).part.quantity, 0);
        assertEquals(Integer.valueOf(1014), booked.addons.get(2).part.id);
        // Worked total: 250000 + 4 * 85000 (the oil's p is 0) + 55000 + 20000 + 4 * 25000 =
        // 765000; each mandatory add-on comes with its part, counted at the add-on's pq.
        assertEquals(250000 + 4 * 85000 + (10000 + 45000) + (20000 + 4 * 25000), CART.getBookingTotal(c));

        CART.addAddon(c, service, addon(service, 12));
        // A later optional add-on goes after those booked with the oil.
        assertEquals(List.of(10, 11, 14, 12), ids(CART.getProductAddon(c, service)));

        // Removing the regular-service part drops the whole product together with all four of its
        // add-ons.
        CART.removeRegularServicePart(c, service);
        assertTrue(CART.getBooking(c).products.isEmpty());
    }

    @Test
    public void theCartOutlivesTheProcessAndClearingKeepsOrDropsTheCar() throws Exception {
        BookingProduct wash = product("{id:201, name:'Cuci Mobil', p:60000, addons:["
                + "{id:21, name:'Wax', p:30000, pq:2.0, parts:[{id:2101, icon:'', brand:'3M', type:'Wax', p:40000}]}]}");
        BookingProduct brakes = product("{id:331, name:'Ganti Kampas Rem', p:75000, parts:[{id:3311, icon:'', brand:'Bendix', type:'DB1234', p:320000}]}");
        CART.setSelectedCarId(c, "car-1");
        CART.addProduct(c, wash);
        CART.setProductIncreaseQuantity(c, wash);
        CART.addAddon(c, wash, addon(wash, 21));
        CART.addPart(c, brakes, brakes.getBookingParts().get(0));
        // Taken before the cache is dropped, so the check below shows that the rebuilt cart prices
        // the same: 2 * 60000 + 30000 + 2 * 40000 + 75000 + 320000 = 625000.
        long total = CART.getBookingTotal(c);

        // From here CART has only its saved form to go on.
        dropCachedCart();
        assertEquals("car-1", CART.getSelectedCarId(c));
        assertEquals(List.of(201, 331), ids(CART.getBooking(c).products));
        assertEquals(2.0, entry(201).quantity, 0);
        assertEquals(Integer.valueOf(2101), entry(201).addons.get(0).part.id);
        assertEquals(Integer.valueOf(3311), CART.getPartId(c, brakes));
        assertEquals(total, CART.getBookingTotal(c));

        // clearCartContents empties the booking but keeps the car, as the reads after a further
        // reload show; clearCart then drops the car as well.
        CART.clearCartContents(c);
        dropCachedCart();
        assertTrue(CART.getBooking(c).products.isEmpty());
        assertEquals("car-1", CART.getSelectedCarId(c));

        CART.clearCart(c);
        dropCachedCart();
        assertNull(CART.getSelectedCarId(c));
    }
}
