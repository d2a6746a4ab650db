/*
 * Imitates the Android back stack for UI tests: each started activity gets a Robolectric
 * ActivityController pushed on a deque. step runs the main looper, turns the app's activity starts
 * into new entries or records them in outside, and tears down finishing activities, passing their
 * results to the one below. settle and waitFor repeat step until nothing moves or a condition
 * holds, within thirty seconds, and pending Volley requests count as movement. The user's steps
 * (find, tap, in, type, pick, menu, press, back) locate views by id name, text or hint in the open
 * dialog and the top screen, and settle after acting; perform parses these steps from text, and
 * describe and shot record the screen.
 */
package pellevio.montirid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Plays the app's host under Robolectric: launches the launcher from the manifest, starts each
 * activity the app starts, hands results back when one finishes, and performs a user's steps.
 */
public class Host {

    /** The stand-in server, unless -Dapi.url names one; API reads the setting when first loaded. */
    public static final Backend BACKEND = System.getProperty("api.url") == null ? Backend.start() : null;

    static {
        // Runs once, when Host is loaded; with the server's URL in api.url, both the app's API and
        // server() address it.
        if (BACKEND != null) {
            System.setProperty("api.url", BACKEND.url());
        }
    }

    /** One running activity, the request it was started with and the result it waits to hand on. */
    private static class Entry {
        /**
         * Drives the activity through its lifecycle; its get() returns the activity itself.
         */
        final ActivityController<? extends Activity> controller;
        /**
         * Null for screens launched or opened directly, so finish hands them no result.
         */
        final ShadowActivity.IntentForResult request;

        Entry(ActivityController<? extends Activity> controller, ShadowActivity.IntentForResult request) {
            this.controller = controller;
            this.request = request;
        }
    }

    /**
     * The top of the stack is the deque's head: push and peek work at the front, and a copy made
     * with new ArrayList lists the top first.
     */
    private final Deque<Entry> stack = new ArrayDeque<>();
    /** Intents the app started that no activity of the app answers (a call, a web page). */
    public final List<Intent> outside = new ArrayList<>();
    /**
     * The toast text seen by the previous describe, so that each toast is reported only once.
     */
    private String lastToast;
    /**
     * Counts this host's screenshots, numbering their files.
     */
    private int shots;

    /**
     * The app's in-memory caches, emptied as a new process would have them: Robolectric keeps
     * static fields from one test to the next.
     */
    private static final String[] CACHES = {"data.CARS", "data.CART", "data.HISTORY", "data.HISTORYV2",
            "data.PRODUCTS", "data.TIMESLOTS", "api.Authorization"};

    /**
     * Every static non-final field of each listed class is reset, whatever its name: int fields to
     * 0 and all others to null. Final statics are left alone, since reflection cannot set them. A
     * listed class that cannot be loaded stops the run with IllegalStateException.
     */
    public static void freshProcess() {
        for (String name : CACHES) {
            try {
                for (java.lang.reflect.Field field : Class.forName("pellevio.montirid." + name).getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (java.lang.reflect.Modifier.isStatic(modifiers) && !java.lang.reflect.Modifier.isFinal(modifiers)) {
                        field.setAccessible(true);
                        field.set(null, field.getType() == int.class ? (Object) 0 : null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Launches the activity that the manifest names as MAIN/LAUNCHER, as a new process. */
    public static Host launch() {
        Host host = new Host();
        host.relaunch();
        return host;
    }

    /** Closes every screen and launches the launcher again as a new process, keeping what the app stored. */
    public void relaunch() {
        // A dialog left open would otherwise still be ShadowDialog's latest and be found over the
        // new screen.
        if (dialog() != null) {
            dialog().dismiss();
        }
        while (!stack.isEmpty()) {
            // Each screen goes through pause, stop and destroy, top first.
            stack.pop().controller.pause().stop().destroy();
        }
        freshProcess();
        // Attaches the request listener to the current queue before the launcher can send its
        // first requests.
        watchRequests();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Only the app's own package is queried, and the first activity found is launched.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        // No request, as no activity started the launcher.
        push(main, null);
        settle();
    }

    /**
     * From the start, a new user signs in with a new phone number, completes the profile and
     * registers a first car (the first of each list): the host stands on the main screen.
     */
    public static Host signedIn() {
        return signedIn("0812");
    }

    /** The same, with a phone number of this prefix. */
    public static Host signedIn(String prefix) {
        Host host = launch();
        host.tap("get_started");
        // Example: prefix 0814 and a clock of 123456789012345 ns give 123456789012 µs, of which
        // mod 100000000 keeps 56789012, so the number is "081456789012"; runs at different moments
        // thus rarely reuse a number.
        host.type("Phone number", String.format("%s%08d", prefix, System.nanoTime() / 1000 % 100_000_000));
        host.tap("OK");
        host.waitFor("RegistrationActivity");
        host.type("full_name", "Budi Santoso");
        host.type("email", "budi@example.com");
        host.tap("gender_male");
        host.tap("next");
        host.waitFor("AddCarsActivity");
        // The first entry of each spinner, taken in this order: make, model, year, trim.
        for (String spinner : new String[] {"car_make", "car_model", "car_year", "car_trim"}) {
            host.pick(spinner, 0);
        }
        host.tap("save");
        host.waitFor("MainActivity");
        return host;
    }

    /** Opens one screen the way the app would, as the first of the stack. */
    public static Host open(Intent intent) {
        Host host = new Host();
        host.push(intent, null);
        host.settle();
        return host;
    }

    @SuppressWarnings("unchecked")
    private void push(Intent intent, ShadowActivity.IntentForResult request) {
        try {
            // push needs an intent that names its component; step fills one in for the app's own
            // implicit intents.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty()) {
                // The screen below is paused and stopped before the new one is created.
                stack.peek().controller.pause().stop();
            }
            // setup() takes the new activity through create, start, resume and becoming visible.
            stack.push(new Entry(Robolectric.buildActivity(type, intent).setup(), request));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    /** Runs the main looper and the app's starts and finishes until nothing moves for a while. */
    public void settle() {
        // Twenty quiet steps in a row end the wait.
        settle(20);
    }

    /** At most thirty seconds: a screen that keeps polling still lets the steps go on. */
    public void settle(int rounds) {
        long deadline = System.currentTimeMillis() + 30_000;
        // quiet counts consecutive steps in which nothing moved; any movement resets it to 0, so
        // the loop ends only after rounds quiet steps in a row, or at the deadline.
        for (int quiet = 0; quiet < rounds && System.currentTimeMillis() < deadline; ) {
            quiet = step() ? 0 : quiet + 1;
        }
    }

    /** Settles until this activity is on top. */
    public void waitFor(String screen) {
        // Matches the simple class name only.
        waitFor(() -> top() != null && top().getClass().getSimpleName().equals(screen));
    }

    /** Settles until the condition holds; fails after thirty seconds. */
    public void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                // The message carries describe(): the current screen's texts and clickable ids.
                throw new AssertionError("timed out on " + describe());
            }
            step();
        }
    }

    private boolean step() {
        try {
            // A short real sleep gives Volley's threads time to work before the looper runs.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Advances the main looper by 50 ms, running whatever falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Pending requests count as movement, so settle keeps going while answers are due.
        boolean moved = watchRequests() > 0;
        ShadowActivity.IntentForResult started;
        // Drains every start the top activity made; a newly pushed activity becomes the top, so
        // its own starts are drained in the same loop.
        while (top() != null && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            moved = true;
            List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(started.intent, 0);
            // An intent is the app's own when it names a component, or when its first resolver
            // lies in the app's package; any other is recorded in outside and not run.
            boolean own = started.intent.getComponent() != null
                    || (!handlers.isEmpty() && handlers.get(0).activityInfo.packageName.equals(top().getPackageName()));
            if (own) {
                if (started.intent.getComponent() == null) {
                    // An implicit intent is given the resolved class so that push can load it.
                    started.intent.setClassName(handlers.get(0).activityInfo.packageName, handlers.get(0).activityInfo.name);
                }
                push(started.intent, started);
            } else {
                outside.add(started.intent);
            }
        }
        // Iterates over a copy, because finish removes entries from the stack.
        for (Entry entry : new ArrayList<>(stack)) {
            if (entry.controller.get().isFinishing()) {
                moved = true;
                finish(entry);
            }
        }
        return moved;
    }

    /**
     * The queue the listener was attached to; a different queue instance gets a listener of its
     * own.
     */
    private static Object watchedQueue;
    /**
     * A concurrent set, since Volley can report events from its own threads.
     */
    private static final java.util.Set<Object> inFlight = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** The app's requests still on their way: the host waits for their answers. */
    private static int watchRequests() {
        try {
            // getImageLoader is called before Network's private static requestQueue is read by
            // reflection.
            pellevio.montirid.helpers.Network.getImageLoader(RuntimeEnvironment.getApplication());
            java.lang.reflect.Field field = pellevio.montirid.helpers.Network.class.getDeclaredField("requestQueue");
            field.setAccessible(true);
            com.android.volley.RequestQueue queue = (com.android.volley.RequestQueue) field.get(null);
            if (queue != watchedQueue) {
                watchedQueue = queue;
                queue.addRequestEventListener((request, event) -> {
                    // Only queued and finished events change the set, so each request counts from
                    // its queueing to its finish.
                    if (event == com.android.volley.RequestQueue.RequestEvent.REQUEST_QUEUED) {
                        inFlight.add(request);
                    } else if (event == com.android.volley.RequestQueue.RequestEvent.REQUEST_FINISHED) {
                        inFlight.remove(request);
                    }
                });
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // 0 means no request is waiting for an answer.
        return inFlight.size();
    }

    private void finish(Entry entry) {
        // Taken before the removal: only a finished top screen brings the one below back to the
        // front.
        boolean wasTop = stack.peek() == entry;
        Activity activity = entry.controller.get();
        ShadowActivity shadow = shadowOf(activity);
        // The copy lists the top first, so the entry at index + 1 is the one directly below, which
        // started this one.
        List<Entry> below = new ArrayList<>(stack);
        int index = below.indexOf(entry);
        stack.remove(entry);
        entry.controller.pause().stop().destroy();
        if (index + 1 < below.size()) {
            Entry caller = below.get(index + 1);
            // A result goes back only for a start with a request code of 0 or more, as
            // startActivityForResult makes; a plain start has a negative code.
            if (entry.request != null && entry.request.requestCode >= 0) {
                shadowOf(caller.controller.get()).receiveResult(entry.request.intent, shadow.getResultCode(), shadow.getResultIntent());
            }
            // The caller is restarted and resumed only if it is now on top and is not finishing
            // itself; a finishing caller is torn down by the next step.
            if (wasTop && stack.peek() == caller && !caller.controller.get().isFinishing()) {
                caller.controller.restart().resume();
            }
        }
    }

    // ----- steps -----

    /** The shown view with this id name, text or hint, waited for while the app works. */
    public View find(String idOrText) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (true) {
            for (View root : roots()) {
                View view = find(root, idOrText);
                if (view != null) {
                    return view;
                }
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("no view " + idOrText + " on " + describe());
            }
            step();
        }
    }

    private View find(View root, String idOrText) {
        // The string is first tried as an id name in the app's package, then in android's.
        int id = root.getResources().getIdentifier(idOrText, "id", root.getContext().getPackageName());
        if (id == 0) {
            id = root.getResources().getIdentifier(idOrText, "id", "android");
        }
        // An id match counts only if that view is shown; otherwise text matching follows.
        if (id != 0 && root.findViewById(id) != null && root.findViewById(id).isShown()) {
            return root.findViewById(id);
        }
        List<View> shown = new ArrayList<>();
        collect(root, shown);
        // Two passes: an exact case-insensitive match first, then a case-insensitive substring, so
        // a row whose whole text is the search text wins over a longer one that contains it.
        for (boolean exact : new boolean[] {true, false}) {
            for (View view : shown) {
                // An empty EditText is matched by its hint, a TextView by its text, and any other
                // view by its content description.
                CharSequence label = view instanceof EditText && ((EditText) view).getText().length() == 0
                        ? ((EditText) view).getHint() : view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
                String text = label == null ? "" : label.toString().toLowerCase();
                if (exact ? text.equals(idOrText.toLowerCase()) : text.contains(idOrText.toLowerCase())) {
                    return view;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<View> shown) {
        // Hidden views and everything under them are skipped.
        if (view.isShown()) {
            shown.add(view);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collect(((ViewGroup) view).getChildAt(i), shown);
                }
            }
        }
    }

    public void tap(String idOrText) {
        View view = find(idOrText);
        View clickable = view;
        // Climbs to the nearest ancestor with a click listener, so a tap on a label reaches the
        // row or button that handles it.
        while (!clickable.hasOnClickListeners() && clickable.getParent() instanceof View) {
            // Inside an AdapterView the list's item click is performed instead, at the position
            // the list reports for the view reached so far.
            if (clickable.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) clickable.getParent();
                int position = list.getPositionForView(clickable);
                list.performItemClick(clickable, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
            clickable = (View) clickable.getParent();
        }
        (clickable.hasOnClickListeners() ? clickable : view).performClick();
        settle();
    }

    /** Taps the view with this id in the list row that shows this text. */
    public void tapIn(String rowText, String id) {
        in(rowText, id).performClick();
        settle();
    }

    /**
     * The view with this id in the list row that shows this text, waited for while the app works;
     * the lists are scrolled down half a page at a time, and back to the top at their end, to reach it.
     */
    public View in(String rowText, String id) {
        long deadline = System.currentTimeMillis() + 30_000;
        View row;
        // Each pass searches the top screen only, not a dialog.
        while ((row = row(top().getWindow().getDecorView(), rowText)) == null) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("no row " + rowText + " on " + describe());
            }
            List<View> shown = new ArrayList<>();
            collect(top().getWindow().getDecorView(), shown);
            for (View view : shown) {
                if (view instanceof RecyclerView) {
                    RecyclerView list = (RecyclerView) view;
                    // Every shown RecyclerView scrolls by half its height, and one already at its
                    // end jumps back to the top, so a row above the first shown one is reached on
                    // a later pass.
                    if (list.canScrollVertically(1)) {
                        list.scrollBy(0, list.getHeight() / 2);
                    } else {
                        list.scrollToPosition(0);
                    }
                }
            }
            step();
        }
        // Gives null when the row has no view with that id.
        return row.findViewById(row.getResources().getIdentifier(id, "id", top().getPackageName()));
    }

    /** The shown list row that holds a text view with this text. */
    private static View row(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            // Climbs from the matching text to the view directly under a RecyclerView, which is
            // the row itself; a text outside any RecyclerView gives no row.
            for (View parent = view; parent.getParent() instanceof View; parent = (View) parent.getParent()) {
                if (parent.getParent() instanceof RecyclerView) {
                    return parent;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Grants the permissions the app last asked for, as a user tapping Allow. */
    public void allow() {
        // The permissions of the last request are granted to the whole application, then settle
        // runs whatever follows.
        String[] asked = shadowOf(top()).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        settle();
    }

    public void type(String idOrHint, String text) {
        View view = find(idOrHint);
        ((EditText) view).setText(text);
        settle();
    }

    public void pick(String id, int position) {
        AdapterView<?> list = (AdapterView<?>) find(id);
        // A spinner takes the selection directly; other lists click the child at that position,
        // counted from the first visible row, so the row must be laid out.
        if (list instanceof android.widget.AbsSpinner) {
            list.setSelection(position);
        } else {
            list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        }
        settle();
    }

    /** Chooses a menu item of the screen, by its id name. */
    public void menu(String id) {
        int itemId = top().getResources().getIdentifier(id, "id", top().getPackageName());
        Toolbar toolbar = findToolbar(top().getWindow().getDecorView());
        // The toolbar's menu is used when it holds the item; otherwise the activity's options menu
        // is clicked through the shadow.
        if (toolbar != null && toolbar.getMenu().findItem(itemId) != null) {
            toolbar.getMenu().performIdentifierAction(itemId, 0);
        } else {
            shadowOf(top()).clickMenuItem(itemId);
        }
        settle();
    }

    /** Chooses an item of the main screen's drawer. */
    public void drawer(int itemId) {
        ((android.support.design.widget.NavigationView) top().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        settle();
    }

    /** Presses a button of the open dialog: DialogInterface.BUTTON_POSITIVE, _NEGATIVE or _NEUTRAL. */
    public void press(int which) {
        // AlertDialog puts its positive, negative and neutral buttons at android.R.id.button1,
        // button2 and button3; any other value maps to button3.
        int id = which == android.content.DialogInterface.BUTTON_POSITIVE ? android.R.id.button1
                : which == android.content.DialogInterface.BUTTON_NEGATIVE ? android.R.id.button2 : android.R.id.button3;
        dialog().findViewById(id).performClick();
        settle();
    }

    /** The body of a call to the server with the signed-in user's token, as the app would send it. */
    public String server(String method, String path) throws java.io.IOException {
        // Addresses whatever api.url holds, the same server the app talks to.
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("api.url") + path).openConnection();
        connection.setRequestMethod(method);
        String token = pellevio.montirid.api.Authorization.getAccessToken(RuntimeEnvironment.getApplication());
        // Without a signed-in user the request goes out without the Access-Token header.
        if (token != null) {
            connection.setRequestProperty("Access-Token", token);
        }
        // A status of 400 or more reads the error stream, so a refusal's body is returned instead
        // of an IOException being thrown; a missing stream gives an empty string.
        try (java.io.InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return in == null ? "" : new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    public void back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            // An open dialog takes the back press instead of the screen.
            dialog.onBackPressed();
        } else {
            top().onBackPressed();
        }
        settle();
    }

    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ShadowDialog remembers the latest dialog even after it closes, so only one still showing
        // counts.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        // The dialog's window comes first, so its views win over those of the screen behind it.
        if (dialog() != null) {
            roots.add(dialog().getWindow().getDecorView());
        }
        roots.add(top().getWindow().getDecorView());
        return roots;
    }

    private static Toolbar findToolbar(View view) {
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Toolbar found = findToolbar(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Performs one step of a steps file: tap X, tap ID in ROW-TEXT, type X = TEXT, pick X N,
     * menu ID, back, wait, launch, allow.
     */
    public void perform(String line) {
        String[] words = line.trim().split("\\s+", 3);
        // rest is everything after the verb, trimmed.
        String rest = line.trim().substring(words[0].length()).trim();
        String[] row = rest.split(" in ", 2);
        // "tap ID in ROW-TEXT" is taken as a row tap only when the part before " in " is an id
        // name, so "tap Sign in" stays a plain text tap; "tap add_to_cart_button in Tune Up Mesin"
        // calls tapIn("Tune Up Mesin", "add_to_cart_button").
        boolean inRow = row.length == 2 && top().getResources().getIdentifier(row[0], "id", top().getPackageName()) != 0;
        switch (words[0]) {
            case "tap":
                if (inRow) {
                    tapIn(row[1], row[0]);
                } else {
                    tap(rest);
                }
                break;
            // Splits at the first "=", so "type Phone number = 081234" types "081234" into the
            // field hinted Phone number.
            case "type": type(rest.split("=", 2)[0].trim(), rest.split("=", 2)[1].trim()); break;
            // The split keeps at most three words, so the position is the third word.
            case "pick": pick(words[1], Integer.parseInt(words[2])); break;
            case "menu": menu(words[1]); break;
            case "back": back(); break;
            // A longer settle, ending after 100 quiet steps.
            case "wait": settle(100); break;
            case "launch": relaunch(); break;
            case "allow": allow(); break;
            default: throw new IllegalArgumentException("unknown step: " + line);
        }
    }

    // ----- the screen as text and as a picture -----

    public String describe() {
        StringBuilder out = new StringBuilder();
        Activity activity = top();
        if (activity == null) {
            return "(no screen)";
        }
        Toolbar toolbar = findToolbar(activity.getWindow().getDecorView());
        // The toolbar's title when it has one, else the activity's.
        CharSequence title = toolbar != null && toolbar.getTitle() != null ? toolbar.getTitle() : activity.getTitle();
        out.append("== ").append(activity.getClass().getSimpleName()).append(" — ").append(title).append('\n');
        for (View root : roots()) {
            // Any root other than the screen's own window is a dialog.
            if (root != activity.getWindow().getDecorView()) {
                out.append("  [dialog]\n");
            }
            List<String> texts = new ArrayList<>();
            List<String> clickable = new ArrayList<>();
            walk(root, texts, clickable);
            out.append("  texts: ").append(String.join(" | ", texts)).append('\n');
            out.append("  clickable: ").append(String.join(", ", clickable)).append('\n');
        }
        String toast = ShadowToast.getTextOfLatestToast();
        // A toast is reported at the first describe after it appears and not again.
        if (toast != null && !toast.equals(lastToast)) {
            out.append("  toast: ").append(toast).append('\n');
        }
        lastToast = toast;
        return out.toString();
    }

    private static void walk(View view, List<String> texts, List<String> clickable) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                texts.add(text.getText().toString().replace('\n', ' '));
            } else if (view instanceof EditText && text.getHint() != null) {
                texts.add("[" + text.getHint() + "]");
            }
        }
        if (view.isClickable() && view.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws for ids without a resource name, and the content
                // description is listed instead.
                clickable.add(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException noName) {
                clickable.add("\"" + view.getContentDescription() + "\"");
            }
        } else if (view.isClickable() && view.getContentDescription() != null) {
            clickable.add("\"" + view.getContentDescription() + "\"");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                walk(((ViewGroup) view).getChildAt(i), texts, clickable);
            }
        }
    }

    /** Saves the screen (and an open dialog over it) as target/screens/NN-Name.png. */
    public File shot() throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        // Numbered by shots, so the files sort in the order they were taken: the third shot, on
        // MainActivity, is "03-MainActivity.png".
        File file = new File(dir, String.format("%02d-%s.png", ++shots, top().getClass().getSimpleName()));
        View root = top().getWindow().getDecorView();
        // Width and height are at least 1, since createBitmap refuses zero, as a screen not yet
        // laid out would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog() != null) {
            View window = dialog().getWindow().getDecorView();
            // The dialog's window is drawn centred over the screen.
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
