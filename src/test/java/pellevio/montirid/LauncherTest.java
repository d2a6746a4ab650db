/*
 * Robolectric tests of the app's first screens: a fresh launch must land on StartupActivity with
 * its sign-in and language views shown, and a signed-in start must land on MainActivity.
 */
package pellevio.montirid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherShowsSignInChoicesAndLanguages() {
        Host host = Host.launch();
        assertEquals("StartupActivity", host.top().getClass().getSimpleName());
        // Each id is passed as the assertion message, so a failure names the view that was not
        // shown.
        for (String id : new String[] {"get_started", "facebook_button", "language_section_indonesia", "language_section_english"}) {
            assertTrue(id, host.find(id).isShown());
        }
    }

    @Test
    public void newUserReachesTheMainScreen() {
        Host host = Host.signedIn();
        assertEquals("MainActivity", host.top().getClass().getSimpleName());
    }
}
