/*
 * Checks how BusinessRule.evaluatePickedPlace reports a picked place to its listener, with the
 * CART and JOBS static state cleared around every test. evaluate turns whichever callback fires
 * into one line of text, so each case is a single string comparison. cartWithJob loads one job
 * description into JOBS and puts that job in the cart, and that job decides which area the place
 * is checked against.
 */
package pellevio.montirid;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pellevio.montirid.data.CART;
import pellevio.montirid.data.JOBS;
import pellevio.montirid.helpers.BusinessRule;
import pellevio.montirid.model.CarJobs;
import pellevio.montirid.model.GSON;
import pellevio.montirid.model.OrderJob;

/** BusinessRule.evaluatePickedPlace: the service-area check of the cart's jobs, and how a picked place is read. */
@RunWith(RobolectricTestRunner.class)
public class BusinessRuleTest {

    private final Context c = RuntimeEnvironment.getApplication();

    private static final LatLng MONAS = new LatLng(-6.1754, 106.8272);
    /** Depok, south of the wash-and-service area, inside the wider detailing-and-towing one. */
    private static final LatLng DEPOK = new LatLng(-6.42, 106.80);
    private static final LatLng BANDUNG = new LatLng(-6.9175, 107.6191);

    /**
     * This runs before and after each test. It sets the static CART.mCart and JOBS.CURRENT_JOBS to
     * null by reflection, so neither a cart nor a job list carries over from one test to the next.
     */
    @Before
    @After
    public void newProcess() throws Exception {
        for (String[] field : new String[][] {{"data.CART", "mCart"}, {"data.JOBS", "CURRENT_JOBS"}}) {
            java.lang.reflect.Field f = Class.forName("pellevio.montirid." + field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** What the listener was told, as one line. */
    private String evaluate(String name, String address, LatLng at) {
        StringBuilder told = new StringBuilder();
        // All three callbacks append to the same builder, so the result stays empty if none is
        // called.
        BusinessRule.evaluatePickedPlace(c, new Place(name, address, at), new BusinessRule.PlacePickerListener() {
            @Override
            public void onError(String title, String detail) {
                told.append("error: ").append(title).append(" / ").append(detail);
            }

            @Override
            public void onRequireManualInput(String placeName, LatLng latLng) {
                told.append("manual: ").append(placeName);
            }

            @Override
            public void onPass(String placeName, String placeAddress, LatLng latLng) {
                told.append("pass: ").append(placeName).append(" / ").append(placeAddress);
            }
        });
        return told.toString();
    }

    private void cartWithJob(String kind, String menuCategory) {
        // The job JSON is built from the kind and category given. Its CarJobId of 7 matches the
        // OrderJob added below, so the cart entry points at this job.
        JOBS.setCurrentJobs("car-1", GSON.fromJson("{CarJobs:[{CarJobId:7, JobUIndex:'" + kind
                + "', MenuCategory:'" + menuCategory + "', Price:50000, Prescriptions:[]}]}", CarJobs.class));
        CART.clearCart(c);
        CART.addJob(c, new OrderJob(7));
        // The size check confirms the job is in the cart before any place check relies on it.
        assertEquals(1, CART.getJobs(c).size());
    }

    @Test
    public void aPickedPlaceKeepsItsStreetOrAsksForAnAddress() {
        // As the expected strings show, the first two addresses pass only their first
        // comma-separated part, while the third passes unchanged.
        assertEquals("pass: Monas / Jl. Medan Merdeka", evaluate("Monas", "Jl. Medan Merdeka, Kota Jakarta Pusat, DKI Jakarta", MONAS));
        assertEquals("pass: Rumah / Jl. Kemang Raya 5", evaluate("Rumah", "Jl. Kemang Raya 5, South Jakarta City, Jakarta", MONAS));
        assertEquals("pass: Kantor / Jl. Asia Afrika, Bandung", evaluate("Kantor", "Jl. Asia Afrika, Bandung", MONAS));
        // A place with an empty address asks for manual input and reports its name.
        assertEquals("manual: (-6.1754, 106.8272)", evaluate("(-6.1754, 106.8272)", "", MONAS));
        // with no job in the cart there is no area to keep to (the settings' home address)
        assertEquals("pass: Gedung Sate / Jl. Diponegoro", evaluate("Gedung Sate", "Jl. Diponegoro", BANDUNG));
    }

    @Test
    public void eachJobInTheCartKeepsThePlaceInsideItsOwnArea() {
        // Both area checks report the same sorry title and out-of-area message.
        String outside = "error: " + c.getString(R.string.sorry_prompt) + " / " + c.getString(R.string.pick_location_inside_dki_jakarta);

        // With a detailing job, the central place passes and DEPOK is refused.
        cartWithJob("carwash.detailing", "Detailing");
        assertEquals("pass: Monas / Jl. Medan Merdeka", evaluate("Monas", "Jl. Medan Merdeka", MONAS));
        assertEquals(outside, evaluate("Rumah", "Jl. Margonda", DEPOK));

        // A towing job replaces the cart's job; its area admits DEPOK but still refuses BANDUNG.
        cartWithJob("towing.emergency", "Emergency");
        assertEquals("pass: Rumah / Jl. Margonda", evaluate("Rumah", "Jl. Margonda", DEPOK));
        assertEquals(outside, evaluate("Gedung Sate", "Jl. Diponegoro", BANDUNG));
    }
}
