package pellevio.montirid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.facebook.login.LoginManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import pellevio.montirid.api.Authorization;
import pellevio.montirid.data.CARS;
import pellevio.montirid.data.LOCALE;
import pellevio.montirid.data.STATE;

/** The sign-in jobs, each from where it starts. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    private static int phones;

    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void forgetFacebookSession() {
        // The Facebook SDK session is a static of the stand-in; a new process would not have it.
        LoginManager.getInstance().logOut();
    }

    /** A returning user signs in by phone on a fresh install; cancelling the phone screen stays on Startup. */
    @Test
    public void phoneSignInStoresTokensAndProfileAndOpensMain() {
        Host.signedIn();
        String phone = Authorization.getUserPhoneNo(app);
        String oldToken = Authorization.getAccessToken(app);
        STATE.clear(app);

        Host host = Host.launch();
        host.tap("get_started");
        host.tap("Cancel");
        assertEquals("StartupActivity", screen(host));

        host.tap("get_started");
        host.type("Phone number", phone);
        host.tap("OK");
        host.waitFor("MainActivity");
        assertNotNull(Authorization.getAccessToken(app));
        assertNotEquals(oldToken, Authorization.getAccessToken(app));
        assertEquals(phone, Authorization.getUserPhoneNo(app));
        assertEquals("Budi Santoso", Authorization.getUserName(app));
        assertEquals("budi@example.com", Authorization.getUserEmail(app));
        assertEquals("Male", Authorization.getUserGender(app));
        assertEquals(1, CARS.getCars(app).size());
    }

    /** The Facebook button signs a new user in (RegisterFAT), who completes the profile and a car. */
    @Test
    public void facebookSignInReachesMain() {
        Host host = Host.launch();
        host.tap("facebook_button");
        host.waitFor("RegistrationActivity");
        assertNotNull(Authorization.getAccessToken(app));
        completeProfile(host);
        pickCar(host, 4);
        host.tap("save");
        host.waitFor("MainActivity");
    }

    /** A relaunch with a stored token goes straight to the main screen; a 403 clears it and asks for the phone. */
    @Test
    public void relaunchSkipsSignInUntilTheServerRefusesTheToken() throws Exception {
        Host.signedIn();
        String token = Authorization.getAccessToken(app);

        Host again = Host.launch();
        again.waitFor("MainActivity");
        assertEquals(token, Authorization.getAccessToken(app));

        again.server("POST", "/api/Account/Logout");
        Host refused = Host.launch();
        refused.waitFor("AccountKitActivity");
        assertNull(Authorization.getAccessToken(app));
    }

    /** A new user completes the profile; an invalid email shows its toast and sends nothing. */
    @Test
    public void newUserCompletesTheProfile() {
        Host host = Host.launch();
        host.tap("get_started");
        host.type("Phone number", newPhone());
        host.tap("OK");
        host.waitFor("RegistrationActivity");

        host.type("full_name", "Siti Rahma");
        host.type("email", "siti@example");
        host.tap("gender_female");
        host.tap("next");
        assertEquals(app.getString(R.string.email_address_is_not_valid), ShadowToast.getTextOfLatestToast());
        assertTrue(host.find("form").isShown());
        assertNull(Authorization.getUserEmail(app));

        host.type("email", "siti@example.com");
        host.tap("next");
        host.waitFor("AddCarsActivity");
        assertEquals("Siti Rahma", Authorization.getUserName(app));
        assertEquals("siti@example.com", Authorization.getUserEmail(app));
        assertEquals("Female", Authorization.getUserGender(app));
    }

    /** The language rows change the start screen's texts in place and store the choice. */
    @Test
    public void languageRowsChangeTheStartScreenInPlace() {
        Host host = Host.launch();
        Object startup = host.top();

        host.tap("language_section_english");
        assertEquals("Get started", ((TextView) host.find("get_started")).getText().toString());
        assertEquals("en", LOCALE.getLanguage(app));

        host.tap("language_section_indonesia");
        assertEquals("Mulai", ((TextView) host.find("get_started")).getText().toString());
        assertEquals("id", LOCALE.getLanguage(app));
        assertSame(startup, host.top());
    }

    /** The first car, make → model → year → trim; Save does nothing until all four are chosen. */
    @Test
    public void firstCarIsStoredOnServerAndDevice() throws Exception {
        Host host = Host.launch();
        host.tap("get_started");
        host.type("Phone number", newPhone());
        host.tap("OK");
        completeProfile(host);
        host.waitFor("AddCarsActivity");

        pickCar(host, 3);
        host.tap("save");
        assertEquals("AddCarsActivity", screen(host));
        assertEquals("[]", host.server("GET", "/api/CustCars/GetAllCars"));

        host.pick("car_trim", 0);
        host.tap("save");
        host.waitFor("MainActivity");
        assertEquals(1, CARS.getCars(app).size());
        assertTrue(host.server("GET", "/api/CustCars/GetAllCars").contains("\"Id\":\"" + CARS.getCars(app).get(0).id + "\""));
    }

    // ----- helpers -----

    private static String screen(Host host) {
        return host.top().getClass().getSimpleName();
    }

    private static String newPhone() {
        return String.format("0813%08d", ++phones + System.nanoTime() % 1_000_000 * 100);
    }

    private static void completeProfile(Host host) {
        host.type("full_name", "Budi Santoso");
        host.type("email", "budi@example.com");
        host.tap("gender_male");
        host.tap("next");
    }

    /** Chooses the first make, model, year and trim, the first n of them. */
    private static void pickCar(Host host, int n) {
        String[] spinners = {"car_make", "car_model", "car_year", "car_trim"};
        for (int i = 0; i < n; i++) {
            host.pick(spinners[i], 0);
        }
    }
}
