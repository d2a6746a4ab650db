/*
 * Robolectric tests that drive the app's settings and profile screens through a Host helper and
 * then check both the views and what the app stored, read back through Authorization and LOCALE.
 * Each test starts from Host.signedIn() or Host.open, reaches the screen, and acts by tapping,
 * typing and pressing dialog buttons. Where a save is not checked at once, the test polls the
 * stored value with waitFor. The static JOBS and the cart are shared across tests, so dropJobs
 * resets them after each test. logout() calls the backend directly, either to confirm a token was
 * revoked or to revoke it ahead of the app.
 */
package pellevio.montirid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

import pellevio.montirid.activities.intro.StartupActivity;
import pellevio.montirid.activities.support.FAQCategoryActivity;
import pellevio.montirid.api.Authorization;
import pellevio.montirid.data.CART;
import pellevio.montirid.data.JOBS;
import pellevio.montirid.data.LOCALE;
import pellevio.montirid.model.CarJobs;
import pellevio.montirid.model.GSON;
import pellevio.montirid.model.OrderJob;

/** Settings and profile: edit profile, home address, language, log out, FAQ. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * The Robolectric application context, used to read stored values and string resources.
     */
    private final Context c = RuntimeEnvironment.getApplication();

    /** The home-address check leaves an older-style job in the cached cart and JOBS: drop them. */
    @After
    public void dropJobs() throws Exception {
        // Runs after every test. The home-address test puts a car wash into JOBS and the cart, and
        // neither would be gone before the next test without this reset.
        Host.freshProcess();
        // set(null, ...) only works on a static field. getDeclaredField together with
        // setAccessible reaches the field whatever its access modifier.
        java.lang.reflect.Field jobs = JOBS.class.getDeclaredField("CURRENT_JOBS");
        jobs.setAccessible(true);
        jobs.set(null, null);
    }

    @Test
    public void editedProfileIsStoredAndShownInTheDrawerHeader() {
        Host host = Host.signedIn();
        host.drawer(R.id.nav_settings);
        host.tap("edit_account");

        // An invalid email first brings up an error dialog with the validation message, and the
        // second BUTTON_POSITIVE closes it. The stored email stays the signed-in user's own.
        host.tap("email");
        host.type("edit", "not-an-email");
        host.press(DialogInterface.BUTTON_POSITIVE);
        host.find(host.top().getString(R.string.email_address_is_not_valid));
        host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("budi@example.com", Authorization.getUserEmail(c));

        host.tap("full_name");
        host.type("edit", "Andi Wijaya");
        host.press(DialogInterface.BUTTON_POSITIVE);
        host.tap("email");
        host.type("edit", "andi@example.com");
        host.press(DialogInterface.BUTTON_POSITIVE);
        host.tap("gender");
        host.tap(host.top().getString(R.string.female));
        host.press(DialogInterface.BUTTON_POSITIVE);
        // Waits for the last of the three edits to reach storage, then checks that the email from
        // the earlier dialog was kept as well.
        host.waitFor(() -> "Female".equals(Authorization.getUserGender(c)));
        assertEquals("andi@example.com", Authorization.getUserEmail(c));
        // Going back returns to the main screen, whose drawer header must now reflect the edits.
        host.back();

        View header = ((NavigationView) host.top().findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Andi Wijaya", ((TextView) header.findViewById(R.id.profile_name)).getText().toString());
        // getCreatedFromResId, from Robolectric's shadow, gives the resource the avatar drawable
        // was built from. The Female gender expects female4.
        assertEquals(R.drawable.female4, shadowOf(((ImageView) header.findViewById(R.id.avatar)).getDrawable()).getCreatedFromResId());
        // profile_name also appears in the drawer header, so text() first narrows the search to
        // content_frame.
        assertEquals("Andi Wijaya", text(host, R.id.content_frame, R.id.profile_name));
    }

    @Test
    public void homeAddressFromThePickerIsSavedAndShownButNotOutsideTheCartsArea() {
        Host host = Host.signedIn();
        host.drawer(R.id.nav_settings);
        pickHome(host, "Monas", "Jl. Medan Merdeka Barat, Kota Jakarta Pusat", "-6.1754", "106.8272");
        host.waitFor(() -> "Jl. Medan Merdeka Barat".equals(Authorization.getHomeAddress(c)));
        assertEquals("Jl. Medan Merdeka Barat", text(host, R.id.content_frame, R.id.home_address_text));
        // The typed latitude string "-6.1754" must be stored as a number equal to -6.1754 within
        // 1e-9.
        assertEquals(-6.1754, Authorization.getHomeLatitude(c), 1e-9);

        host.tap("home_location_details");
        host.type("edit", "Pagar hijau");
        host.press(DialogInterface.BUTTON_POSITIVE);
        host.waitFor(() -> "Pagar hijau".equals(Authorization.getHomeLocationDetails(c)));
        assertEquals("Pagar hijau", text(host, R.id.content_frame, R.id.home_location_details_text));

        // check: with a car wash in the (older screens') cart, a place in Bandung is refused
        JOBS.setCurrentJobs("car-1", GSON.fromJson("{CarJobs:[{CarJobId:7, JobUIndex:'carwash.detailing',"
                + " MenuCategory:'Detailing', Price:50000, Prescriptions:[]}]}", CarJobs.class));
        // Adds job 7, which matches CarJobId 7 in the jobs set just above, so the cart holds a
        // known car wash.
        CART.addJob(c, new OrderJob(7));
        pickHome(host, "Gedung Sate", "Jl. Diponegoro, Bandung", "-6.9025", "107.6188");
        host.find(host.top().getString(R.string.pick_location_inside_dki_jakarta));
        // Once the Bandung place is refused, the stored home stays the Jakarta address saved
        // earlier.
        assertEquals("Jl. Medan Merdeka Barat", Authorization.getHomeAddress(c));
    }

    @Test
    public void newLanguageReopensTheMainScreenOnSettings() {
        Host host = Host.signedIn();
        host.drawer(R.id.nav_settings);
        // Kept so the test can tell whether choosing a language recreated the screen or left it in
        // place.
        Activity main = host.top();

        // check: confirming the language already chosen does nothing
        host.tap("language");
        host.tap(main.getString(R.string.indonesian));
        host.press(DialogInterface.BUTTON_POSITIVE);
        // assertSame proves that confirming the current language (id) did not restart the main
        // screen.
        assertSame(main, host.top());
        assertEquals("id", LOCALE.getLanguage(c));

        host.tap("language");
        host.tap(main.getString(R.string.english));
        host.press(DialogInterface.BUTTON_POSITIVE);
        // A new language is shown only once a different MainActivity instance is on top.
        host.waitFor(() -> host.top() instanceof MainActivity && host.top() != main);
        assertEquals("en", LOCALE.getLanguage(c));
        // The restarted screen must open on the settings section, not on its default one.
        assertEquals(R.id.nav_settings, ((MainActivity) host.top()).currentViewId);
        assertEquals("Settings", ((MainActivity) host.top()).toolbar.getTitle().toString());
        host.find("Log out");
        host.find("English");
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToTheStart() throws Exception {
        Host host = Host.signedIn();
        String token = Authorization.getAccessToken(c);
        host.drawer(R.id.nav_settings);
        host.tap("logout");
        host.press(DialogInterface.BUTTON_POSITIVE);
        host.waitFor(() -> host.top() instanceof StartupActivity);
        assertEquals(null, Authorization.getAccessToken(c));
        assertEquals(null, Authorization.getUserName(c));
        // A second server logout with the old token returns 403, showing the app's logout really
        // revoked it on the server.
        assertEquals(403, logout(token));
        // the app opened again in the same process stays on the start screen
        assertTrue(Host.open(new Intent(c, StartupActivity.class)).top() instanceof StartupActivity);
    }

    @Test
    public void failedLogoutKeepsTheUserSignedIn() throws Exception {
        Host host = Host.signedIn();
        String token = Authorization.getAccessToken(c);
        // Revoking the token first makes the app's own logout call fail.
        assertEquals(200, logout(token)); // the server no longer knows the app's token
        host.drawer(R.id.nav_settings);
        Activity main = host.top();
        host.tap("logout");
        host.press(DialogInterface.BUTTON_POSITIVE);
        // On that failure the app shows unable_to_logout, stays on the same screen and keeps the
        // token.
        host.find(main.getString(R.string.unable_to_logout));
        assertSame(main, host.top());
        assertEquals(token, Authorization.getAccessToken(c));
    }

    @Test
    public void faqCategoryListsItsQuestions() {
        // The category is chosen by its display name, passed in the categoryName extra.
        Host host = Host.open(new Intent(c, FAQCategoryActivity.class)
                .putExtra("categoryName", c.getString(R.string.i_have_problem_with_this_app)));
        assertEquals(c.getString(R.string.app_faq), host.top().getTitle().toString());
        // This category is expected to list exactly 5 questions.
        assertEquals(5, ((RecyclerView) host.top().findViewById(R.id.faq_questions)).getAdapter().getItemCount());
        host.find(c.getString(R.string.my_car_is_not_listed));

        // A name that matches no category still opens the screen, which then lists 0 questions.
        // assertNotSame checks this is a second, separate activity.
        Host unknown = Host.open(new Intent(c, FAQCategoryActivity.class).putExtra("categoryName", "No such category"));
        assertNotSame(host.top(), unknown.top());
        assertEquals(0, ((RecyclerView) unknown.top().findViewById(R.id.faq_questions)).getAdapter().getItemCount());
    }

    // ----- helpers -----

    private static void pickHome(Host host, String name, String address, String latitude, String longitude) {
        // Fills the place picker's Name, Address, Latitude and Longitude fields, then confirms
        // with OK.
        host.tap("home_address");
        host.type("Name", name);
        host.type("Address", address);
        host.type("Latitude", latitude);
        host.type("Longitude", longitude);
        host.tap("OK");
    }

    private static String text(Host host, int within, int id) {
        // Looks the id up inside the view `within`, so a view id used in several places resolves
        // to the one in that container.
        return ((TextView) host.top().findViewById(within).findViewById(id)).getText().toString();
    }

    /** Logs the token out on the server, as the app would; answers the HTTP status. */
    private static int logout(String token) throws Exception {
        // Sends the same call as the app: an empty-bodied POST to /api/Account/Logout with the
        // token in the Access-Token header.
        HttpURLConnection call = (HttpURLConnection) new URL(Host.BACKEND.url() + "/api/Account/Logout").openConnection();
        call.setRequestMethod("POST");
        call.setRequestProperty("Access-Token", token);
        call.setDoOutput(true);
        // Closing the output stream with nothing written sends an empty body. getResponseCode then
        // completes the request and returns, for example, 200 for a live token or 403 for a
        // revoked one.
        call.getOutputStream().close();
        return call.getResponseCode();
    }
}
