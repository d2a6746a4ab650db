/*
 * Runs the app's API calls end to end under Robolectric and waits for each asynchronous listener
 * by idling the main looper until the listener fills an AtomicReference. The helpers build on each
 * other: answer polls, signIn, list and ok wrap the three listener kinds, and newUser signs in a
 * random new phone user and stores its access token, which later calls need. answered swaps the
 * Network request queue for a while. The replacement queue rewrites every URL to a local HTTP
 * server that returns a fixed body and headers. This lets a test feed the app answers the backend
 * does not produce.
 */
package pellevio.montirid;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.android.volley.VolleyError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import pellevio.montirid.api.API;
import pellevio.montirid.api.AccountAPI;
import pellevio.montirid.api.Authorization;
import pellevio.montirid.api.CarsAPI;
import pellevio.montirid.model.Car;
import pellevio.montirid.model.FACRegistration;
import pellevio.montirid.model.HomeAddressRegistration;
import pellevio.montirid.model.IncompleteException;

/**
 * API against the stand-in backend (Host.BACKEND on 127.0.0.1), and against a server of the test's
 * own for answers the backend never gives: the sign-in answer's headers read into the
 * AccessTokenCallbackListener, and a JSON list read into objects.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiParsingTest {

    private static final backend.Backend BACKEND = Host.BACKEND;

    /** While the block runs, every call of the app gets this answer from a server on 127.0.0.1. */
    private static void answered(String json, String[] headers, Callable<?> block) throws Exception {
        // Port 0 lets the operating system pick a free port, which is read back into ownUrl below.
        com.sun.net.httpserver.HttpServer own = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        own.createContext("/", exchange -> {
            // headers holds alternating names and values, so index i is a header name and i + 1 is
            // its value.
            for (int i = 0; i < headers.length; i += 2) {
                exchange.getResponseHeaders().add(headers[i], headers[i + 1]);
            }
            byte[] body = json.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            // The exact body length is sent, so the client reads a fixed-length body.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        own.start();
        // The app's queue sits in a private static field of Network, so reflection reads it and
        // replaces it. The finally block puts the original back even if the block throws.
        java.lang.reflect.Field field = pellevio.montirid.helpers.Network.class.getDeclaredField("requestQueue");
        field.setAccessible(true);
        Object appQueue = field.get(null);
        String ownUrl = "http://127.0.0.1:" + own.getAddress().getPort();
        // The HurlStack URL rewriter replaces the configured api.url prefix with the local
        // server's address, so the app's request paths reach the single "/" handler. NoCache stops
        // one canned answer from being served for a later request.
        com.android.volley.RequestQueue queue = new com.android.volley.RequestQueue(new com.android.volley.toolbox.NoCache(),
                new com.android.volley.toolbox.BasicNetwork(new com.android.volley.toolbox.HurlStack(
                        url -> url.replace(System.getProperty("api.url"), ownUrl))));
        queue.start();
        field.set(null, queue);
        try {
            block.call();
        } finally {
            field.set(null, appQueue);
            // The temporary queue's threads and the local server are stopped after the block,
            // whether it passed or failed.
            queue.stop();
            own.stop(0);
        }
    }

    private final Context c = RuntimeEnvironment.getApplication();

    /** Runs the main looper until Volley delivered the answer. */
    private static <T> T answer(AtomicReference<T> got) throws InterruptedException {
        // The 15-second deadline turns a callback that never arrives into an assertion failure
        // rather than a hanging test. Every 10 ms the main looper is idled so that Volley's posted
        // delivery runs on this thread.
        long end = System.currentTimeMillis() + 15000;
        while (got.get() == null) {
            assertTrue("no answer from the server", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        return got.get();
    }

    /** What a sign-in with this code told its listener: "success", "partial" or "error", then the values. */
    private List<Object> signIn(String code) throws InterruptedException {
        AtomicReference<List<Object>> got = new AtomicReference<>();
        // Each listener method stores a list whose first element names the outcome. In a success
        // list, index 1 is the access token, 2 the server token, 3 the phone number, 4 to 6 the
        // name, email and gender, and 7 to 11 the five home fields; the two avatar values are not
        // recorded.
        AccountAPI.registerUsingAuthorizationCodeAsync(c, new FACRegistration(code), new API.AccessTokenCallbackListener() {
            @Override
            public void onSuccess(String accessToken, String serverToken, String phoneNumber, String fullName, String email, String gender,
                                  String selectedAvatar, String uploadedAvatar, String homeLocationName, String homeAddress,
                                  Double latitude, Double longitude, String homeLocationDetails) {
                got.set(java.util.Arrays.asList("success", accessToken, serverToken, phoneNumber, fullName, email, gender,
                        homeLocationName, homeAddress, latitude, longitude, homeLocationDetails));
            }

            @Override
            public void onPartialSuccess(String facebookAccessToken) {
                got.set(java.util.Arrays.asList("partial", facebookAccessToken));
            }

            @Override
            public void onError(VolleyError error) {
                // Only the cause is kept, so a test can check which exception made the sign-in
                // fail.
                got.set(java.util.Arrays.asList("error", error.getCause()));
            }
        });
        return answer(got);
    }

    private String newUser() throws InterruptedException {
        // The low 64 bits of a random UUID, taken modulo one billion and made non-negative, are
        // zero-padded to nine digits, so each run signs up a new user; for example, 42 becomes
        // 000000042.
        String digits = String.format("%09d", Math.abs(UUID.randomUUID().getLeastSignificantBits() % 1_000_000_000L));
        List<Object> told = signIn("phone:0813" + digits);
        assertEquals("success", told.get(0));
        // The number comes back with the leading 0 of 0813 replaced by +62, followed by the same
        // nine digits.
        assertEquals("+62813" + digits, told.get(3));
        // Storing the token makes the API calls that follow run as this user.
        Authorization.setAccessToken(c, (String) told.get(1));
        return "phone:0813" + digits;
    }

    /** The list a list call delivered (null included). */
    private <T> ArrayList<T> list(java.util.function.Consumer<API.ArrayListCallbackListener<T>> call) throws InterruptedException {
        AtomicReference<Object[]> got = new AtomicReference<>();
        call.accept(new API.ArrayListCallbackListener<T>() {
            @Override
            public void onSuccess(ArrayList<T> result) {
                // The result is wrapped in a one-element array so that a null list still counts as
                // an answer; storing null directly would leave answer polling until its deadline.
                got.set(new Object[] {result});
            }

            @Override
            public void onError(VolleyError error) {
                // The error is thrown while answer idles the looper, so it fails the test on the
                // test thread.
                throw new AssertionError("the list call failed", error);
            }
        });
        @SuppressWarnings("unchecked") ArrayList<T> list = (ArrayList<T>) answer(got)[0];
        return list;
    }

    private ArrayList<Car> cars() throws InterruptedException {
        return list(l -> CarsAPI.getCarsAsync(c, l));
    }

    private void ok(java.util.function.Consumer<API.VoidCallbackListener> call) throws InterruptedException {
        AtomicReference<Boolean> done = new AtomicReference<>();
        call.accept(new API.VoidCallbackListener() {
            @Override
            public void onSuccess() {
                done.set(true);
            }

            @Override
            public void onError(VolleyError error) {
                throw new AssertionError("the call failed", error);
            }
        });
        answer(done);
    }

    @Test
    public void theSignInAnswerGivesTokensProfileAndHome() throws Exception {
        String code = newUser();
        List<Object> first = signIn(code);
        assertNotNull(first.get(1));
        assertNotNull(first.get(2));
        // The access token and the server token are two distinct values.
        assertNotEquals(first.get(1), first.get(2));
        // A new user has no profile and no home yet, so all eight values from full name to home
        // details are null.
        assertEquals("headers the server left out are null", java.util.Arrays.asList(null, null, null, null, null, null, null, null),
                first.subList(4, 12));

        Authorization.setAccessToken(c, (String) first.get(1));
        // Registering a home with the first token makes the next sign-in with the same code return
        // those five values at indexes 7 to 11.
        ok(l -> AccountAPI.registerHomeAddressAsync(c, new HomeAddressRegistration("Rumah", "Jl. Kemang Raya 5", -6.2607, 106.8137, "Pagar hijau"), l));
        List<Object> again = signIn(code);
        assertEquals(java.util.Arrays.asList("Rumah", "Jl. Kemang Raya 5", -6.2607, 106.8137, "Pagar hijau"), again.subList(7, 12));

        // an answer with only a Facebook token, and one with no token at all
        answered("{}", new String[] {"Facebook-Access-Token", "fb-123"},
                () -> { assertEquals(java.util.Arrays.asList("partial", "fb-123"), signIn(code)); return null; });
        // An answer that has a phone-number header but neither token is reported as an error whose
        // cause is IncompleteException.
        answered("{}", new String[] {"Phone-Number", "+628130000000"}, () -> {
            List<Object> none = signIn(code);
            assertEquals("error", none.get(0));
            assertTrue(none.get(1) instanceof IncompleteException);
            return null;
        });
    }

    @Test
    public void aListIsReadWholeOrNotAtAll() throws Exception {
        newUser();
        // A new user's car list arrives as an empty list, not as null.
        assertEquals("no car yet: an empty list", 0, cars().size());

        ok(l -> CarsAPI.addCarAsync(c, new Car("car-a", "Avanza", "Toyota", "Avanza", "F650", 2015, "G"), l));
        ArrayList<Car> one = cars();
        assertEquals(1, one.size());
        // The constructor's arguments come back in the fields id, name, make, model, gen, year and
        // trim, in that order.
        assertEquals("car-a Avanza Toyota Avanza F650 2015 G", one.get(0).id + " " + one.get(0).name + " " + one.get(0).make + " "
                + one.get(0).model + " " + one.get(0).gen + " " + one.get(0).year + " " + one.get(0).trim);

        // The second element lacks most fields, and the whole call then delivers null rather than
        // a list holding only the first car.
        answered("[{Id:'a', NickName:'A', Make:'Toyota', Model:'Avanza', Trim:'G', Gen:'F650', Year:2015}, {Id:'b', NickName:'B'}]",
                new String[0], () -> { assertNull("one bad element: no list", cars()); return null; });
        // A JSON object where an array is expected also delivers null, for cars and for car models
        // alike.
        answered("{Id:'a'}", new String[0], () -> {
            assertNull("not a list: no list", cars());
            assertNull("not a list: no car models", this.<pellevio.montirid.model.CarModel>list(l -> CarsAPI.getCarModelsAsync(c, l)));
            return null;
        });
    }
}
