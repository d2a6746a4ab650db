/*
 * Decides whether a picked map location can be served for every job in the cart, and translates
 * string-array entries between locales. evaluatePickedPlace reads the place and tests it against
 * one service polygon per cart job, chosen by job kind. It then reports through exactly one
 * PlacePickerListener callback, trimming the address at the first recognised city or region
 * suffix. The two polygons are built lazily into static lists and reused by every later check. The
 * string-array helpers find an item's position in one locale's array and return the entry at that
 * position in another, so every locale must list the items in the same order.
 */
package pellevio.montirid.helpers;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import pellevio.montirid.R;
import pellevio.montirid.data.CART;
import pellevio.montirid.model.Job;
import pellevio.montirid.model.OrderGroup;
import pellevio.montirid.model.OrderJob;

/**
 * Business rule is used when doing business evaluation and such.
 */

public class BusinessRule {

    /**
     * Receives the outcome of evaluatePickedPlace, and each evaluation calls exactly one of these
     * methods. onError carries a localized title and detail. onRequireManualInput gets the raw
     * name when it begins with '('. onPass gets the name plus the address, possibly trimmed.
     */
    public interface PlacePickerListener {
        void onError(String title, String detail);
        void onRequireManualInput(String placeName, LatLng mLatLng);
        void onPass(String placeName, String placeAddress, LatLng mLatLng);
    }

    private final static TimeZone JAKARTA_TIMEZONE = TimeZone.getTimeZone("GMT+7:00");

    /**
     * Polygon vertex lists cached after their first build. Each stays null until its getter first
     * runs, and from then on that same list is returned on every call.
     */
    private static ArrayList<LatLng> washAndServiceArea;
    private static ArrayList<LatLng> detailingAndTowingArea;

    /**
     * Returns the wash/service polygon as latitude/longitude vertices in boundary order. The last
     * vertex repeats the first, so the ring is closed. Inserting, removing or reordering points
     * changes which locations pass the area check.
     */
    private static ArrayList<LatLng> getWashAndServiceArea() {
        if (washAndServiceArea == null) {
            washAndServiceArea = new ArrayList<>();
            washAndServiceArea.add(new LatLng(-6.07576181109715, 106.7317509328285));
            washAndServiceArea.add(new LatLng(-6.063528864448587, 106.7066052797624));
            washAndServiceArea.add(new LatLng(-6.057483184986691, 106.6756351850168));
            washAndServiceArea.add(new LatLng(-6.068960839830008, 106.6462988517785));
            washAndServiceArea.add(new LatLng(-6.100119893548966, 106.6536517519178));
            washAndServiceArea.add(new LatLng(-6.101620741978054, 106.6740195540167));
            washAndServiceArea.add(new LatLng(-6.137505542952866, 106.6791518198126));
            washAndServiceArea.add(new LatLng(-6.174436890520195, 106.6852234525849));
            washAndServiceArea.add(new LatLng(-6.233576583606313, 106.6325725204659));
            washAndServiceArea.add(new LatLng(-6.281451177218475, 106.6285875747524));
            washAndServiceArea.add(new LatLng(-6.312646259037724, 106.6323939335508));
            washAndServiceArea.add(new LatLng(-6.363690282887747, 106.6537507512788));
            washAndServiceArea.add(new LatLng(-6.368468176697543, 106.7986280522003));
            washAndServiceArea.add(new LatLng(-6.383619037379118, 106.8225491898693));
            washAndServiceArea.add(new LatLng(-6.395427422915183, 106.8993405409492));
            washAndServiceArea.add(new LatLng(-6.366365339797405, 106.9291752093696));
            washAndServiceArea.add(new LatLng(-6.271949931652991, 106.927499713137));
            washAndServiceArea.add(new LatLng(-6.253133305497204, 106.9548544965136));
            washAndServiceArea.add(new LatLng(-6.174047031414617, 106.9780881538368));
            washAndServiceArea.add(new LatLng(-6.090015408739959, 106.9797074998723));
            washAndServiceArea.add(new LatLng(-6.077075943514907, 106.9629950019154));
            washAndServiceArea.add(new LatLng(-6.088959304027554, 106.9306027716218));
            washAndServiceArea.add(new LatLng(-6.089349495149322, 106.8768252529515));
            washAndServiceArea.add(new LatLng(-6.11283493915253, 106.8470839217478));
            washAndServiceArea.add(new LatLng(-6.113695146309592, 106.829500064541));
            washAndServiceArea.add(new LatLng(-6.111320510672423, 106.812949208099));
            washAndServiceArea.add(new LatLng(-6.088331483741188, 106.8059684767894));
            washAndServiceArea.add(new LatLng(-6.08763832458649, 106.7872515372909));
            washAndServiceArea.add(new LatLng(-6.103072802540733, 106.7858540248197));
            washAndServiceArea.add(new LatLng(-6.096686555412951, 106.7790603310807));
            washAndServiceArea.add(new LatLng(-6.090686120116915, 106.7580896605301));
            washAndServiceArea.add(new LatLng(-6.073723446132535, 106.7623256959356));
            washAndServiceArea.add(new LatLng(-6.07010161053514, 106.7527214475538));
            washAndServiceArea.add(new LatLng(-6.080748380010167, 106.7398515025784));
            washAndServiceArea.add(new LatLng(-6.07576181109715, 106.7317509328285));
        }

        return washAndServiceArea;
    }

    /**
     * Returns the detailing/towing polygon, closed the same way. Its opening vertices and its
     * closing run match the wash/service list, while the vertices between them trace a different
     * boundary.
     */
    private static ArrayList<LatLng> getDetailingAndTowingArea() {
        if (detailingAndTowingArea == null) {
            detailingAndTowingArea = new ArrayList<>();
            detailingAndTowingArea.add(new LatLng(-6.07576181109715, 106.7317509328285));
            detailingAndTowingArea.add(new LatLng(-6.063528864448587, 106.7066052797624));
            detailingAndTowingArea.add(new LatLng(-6.057483184986691, 106.6756351850168));
            detailingAndTowingArea.add(new LatLng(-6.068960839830008, 106.6462988517785));
            detailingAndTowingArea.add(new LatLng(-6.100119893548966, 106.6536517519178));
            detailingAndTowingArea.add(new LatLng(-6.101908106426662, 106.6738508812315));
            detailingAndTowingArea.add(new LatLng(-6.103150308108997, 106.6689004547503));
            detailingAndTowingArea.add(new LatLng(-6.106121590098248, 106.6682732330472));
            detailingAndTowingArea.add(new LatLng(-6.116236629231575, 106.6428402103996));
            detailingAndTowingArea.add(new LatLng(-6.106970423201196, 106.643783415355));
            detailingAndTowingArea.add(new LatLng(-6.104517214592219, 106.6361096213637));
            detailingAndTowingArea.add(new LatLng(-6.106750658284133, 106.6326582160297));
            detailingAndTowingArea.add(new LatLng(-6.113064166861511, 106.6311957644924));
            detailingAndTowingArea.add(new LatLng(-6.117473279338718, 106.6281532408475));
            detailingAndTowingArea.add(new LatLng(-6.118274159968754, 106.6260440325276));
            detailingAndTowingArea.add(new LatLng(-6.119520290745698, 106.6185243390048));
            detailingAndTowingArea.add(new LatLng(-6.120816609327767, 106.6153136313828));
            detailingAndTowingArea.add(new LatLng(-6.122915546551842, 106.6120911266284));
            detailingAndTowingArea.add(new LatLng(-6.122829948634593, 106.610678903189));
            detailingAndTowingArea.add(new LatLng(-6.125846942018595, 106.6091897206153));
            detailingAndTowingArea.add(new LatLng(-6.130382071343578, 106.6082188249834));
            detailingAndTowingArea.add(new LatLng(-6.132595252735374, 106.6110032182674));
            detailingAndTowingArea.add(new LatLng(-6.135249789164392, 106.6094115541214));
            detailingAndTowingArea.add(new LatLng(-6.13796344588005, 106.6085626328422));
            detailingAndTowingArea.add(new LatLng(-6.1395306676368, 106.6087369262197));
            detailingAndTowingArea.add(new LatLng(-6.139530899380572, 106.6105273367437));
            detailingAndTowingArea.add(new LatLng(-6.142318092222662, 106.6122572796003));
            detailingAndTowingArea.add(new LatLng(-6.147050249522476, 106.6069730373931));
            detailingAndTowingArea.add(new LatLng(-6.146699763484634, 106.5900456664044));
            detailingAndTowingArea.add(new LatLng(-6.157631854937774, 106.5876329866413));
            detailingAndTowingArea.add(new LatLng(-6.159472304697706, 106.5814571200486));
            detailingAndTowingArea.add(new LatLng(-6.182435640508525, 106.5500098337915));
            detailingAndTowingArea.add(new LatLng(-6.198999662930373, 106.545352399665));
            detailingAndTowingArea.add(new LatLng(-6.221696094174488, 106.5404009821423));
            detailingAndTowingArea.add(new LatLng(-6.285908191313631, 106.5431723411689));
            detailingAndTowingArea.add(new LatLng(-6.299352755800213, 106.555037856148));
            detailingAndTowingArea.add(new LatLng(-6.330157114099724, 106.5836858037088));
            detailingAndTowingArea.add(new LatLng(-6.332119481003032, 106.6203893967603));
            detailingAndTowingArea.add(new LatLng(-6.363185745729233, 106.6302321477503));
            detailingAndTowingArea.add(new LatLng(-6.363916543652388, 106.6534845397276));
            detailingAndTowingArea.add(new LatLng(-6.365775980770274, 106.7132590619231));
            detailingAndTowingArea.add(new LatLng(-6.440984637954907, 106.7324346652022));
            detailingAndTowingArea.add(new LatLng(-6.44408384280315, 106.7888771094634));
            detailingAndTowingArea.add(new LatLng(-6.454606859389753, 106.7908940001817));
            detailingAndTowingArea.add(new LatLng(-6.455725977649444, 106.803736168556));
            detailingAndTowingArea.add(new LatLng(-6.447093998994801, 106.8066207423953));
            detailingAndTowingArea.add(new LatLng(-6.447868478762674, 106.8192660807693));
            detailingAndTowingArea.add(new LatLng(-6.456692238833656, 106.8193013348371));
            detailingAndTowingArea.add(new LatLng(-6.463917541779548, 106.8227441137987));
            detailingAndTowingArea.add(new LatLng(-6.464717305598748, 106.8258685038576));
            detailingAndTowingArea.add(new LatLng(-6.446395133190039, 106.8485447798525));
            detailingAndTowingArea.add(new LatLng(-6.460410144784798, 106.8542175925133));
            detailingAndTowingArea.add(new LatLng(-6.461432885114559, 106.8827237815101));
            detailingAndTowingArea.add(new LatLng(-6.402805217951795, 106.9269279289451));
            detailingAndTowingArea.add(new LatLng(-6.369150466339272, 106.9626076319311));
            detailingAndTowingArea.add(new LatLng(-6.367858467387804, 107.0033601631749));
            detailingAndTowingArea.add(new LatLng(-6.35460073052483, 107.0216998945292));
            detailingAndTowingArea.add(new LatLng(-6.33556335864275, 107.0236274765091));
            detailingAndTowingArea.add(new LatLng(-6.325359060194363, 107.0425418191004));
            detailingAndTowingArea.add(new LatLng(-6.285207756460343, 107.0442034171553));
            detailingAndTowingArea.add(new LatLng(-6.271686367863126, 107.0239770462771));
            detailingAndTowingArea.add(new LatLng(-6.260065363330385, 107.0251921689656));
            detailingAndTowingArea.add(new LatLng(-6.247036902116951, 107.0456267430961));
            detailingAndTowingArea.add(new LatLng(-6.232012181411712, 107.0455967992632));
            detailingAndTowingArea.add(new LatLng(-6.224135371664, 107.0386019982089));
            detailingAndTowingArea.add(new LatLng(-6.197215564120922, 107.036476348671));
            detailingAndTowingArea.add(new LatLng(-6.191118530802868, 107.0108064784132));
            detailingAndTowingArea.add(new LatLng(-6.170724835452759, 107.0135268980271));
            detailingAndTowingArea.add(new LatLng(-6.169146685887617, 106.979546892632));
            detailingAndTowingArea.add(new LatLng(-6.090015408739959, 106.9797074998723));
            detailingAndTowingArea.add(new LatLng(-6.077075943514907, 106.9629950019154));
            detailingAndTowingArea.add(new LatLng(-6.088959304027554, 106.9306027716218));
            detailingAndTowingArea.add(new LatLng(-6.089349495149322, 106.8768252529515));
            detailingAndTowingArea.add(new LatLng(-6.11283493915253, 106.8470839217478));
            detailingAndTowingArea.add(new LatLng(-6.113695146309592, 106.829500064541));
            detailingAndTowingArea.add(new LatLng(-6.111320510672423, 106.812949208099));
            detailingAndTowingArea.add(new LatLng(-6.088331483741188, 106.8059684767894));
            detailingAndTowingArea.add(new LatLng(-6.08763832458649, 106.7872515372909));
            detailingAndTowingArea.add(new LatLng(-6.103072802540733, 106.7858540248197));
            detailingAndTowingArea.add(new LatLng(-6.096686555412951, 106.7790603310807));
            detailingAndTowingArea.add(new LatLng(-6.090686120116915, 106.7580896605301));
            detailingAndTowingArea.add(new LatLng(-6.073723446132535, 106.7623256959356));
            detailingAndTowingArea.add(new LatLng(-6.07010161053514, 106.7527214475538));
            detailingAndTowingArea.add(new LatLng(-6.07576181109715, 106.7317509328285));
        }

        return detailingAndTowingArea;
    }

    // Check that the location lies inside the service area of every job in the cart
    private static boolean isInArea(Context context, LatLng latLng) {
        // An empty cart has no jobs to check, so the loops do nothing and the method returns true.
        pellevio.montirid.model.Order cart = CART.getCart(context);
        // Every job in every group is checked, and the location must lie inside the polygon for
        // each one, so a single job whose polygon excludes it rejects the place.
        for (OrderGroup orderGroup : cart.getGroups()) {
            for (OrderJob orderJob : orderGroup.getOrderJobs()) {
                // A cart entry without a job fails the whole check at once instead of being
                // skipped.
                if (orderJob.getJob() != null) {
                    // The first kind test that matches decides the polygon, so the order of these
                    // branches matters if a kind satisfies more than one test. Wash, service and
                    // unmatched kinds use the wash/service polygon, while detailing, vinyl, towing
                    // and bandrex use the detailing/towing polygon.
                    if (Job.usesWashArea(orderJob.getJob().kind)) {
                        if (!isInArea(getWashAndServiceArea(), latLng)) {
                            return false;
                        }
                    } else if (Job.usesDetailingArea(orderJob.getJob().kind)) {
                        if (!isInArea(getDetailingAndTowingArea(), latLng)) {
                            return false;
                        }
                    } else if (Job.usesServiceArea(orderJob.getJob().kind)) {
                        if (!isInArea(getWashAndServiceArea(), latLng)) {
                            return false;
                        }
                    } else if (Job.usesVinylArea(orderJob.getJob().kind)) {
                        if (!isInArea(getDetailingAndTowingArea(), latLng)) {
                            return false;
                        }
                    } else if (Job.usesTowingArea(orderJob.getJob().kind)) {
                        if (!isInArea(getDetailingAndTowingArea(), latLng)) {
                            return false;
                        }
                    } else if (Job.usesBandrexArea(orderJob.getJob().kind)) {
                        if (!isInArea(getDetailingAndTowingArea(), latLng)) {
                            return false;
                        }
                    } else {
                        if (!isInArea(getWashAndServiceArea(), latLng)) {
                            return false;
                        }
                    }
                } else {
                    return false;
                }
            }
        }

        return true;
    }

    // Ray casting point-in-polygon test
    private static boolean isInArea(ArrayList<LatLng> points, LatLng latLng) {
        int i;
        int j;
        // Toggled once per boundary crossing. An empty vertex list leaves it false.
        boolean result = false;
        // j trails i by one vertex and starts at the last, so each pass examines the edge from j
        // to i and the loop covers every edge, including the one that wraps around. Because the
        // stored ring repeats its first vertex, that wrap-around edge has zero length and never
        // straddles.
        for (i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            // Counts an edge only when it straddles the point's latitude, with exactly one
            // endpoint at or above it. This also guarantees the two endpoint latitudes differ, so
            // the division below never divides by zero.
            if ((points.get(i).latitude >= latLng.latitude) !=
                    (points.get(j).latitude >= latLng.latitude)) {
                // Interpolates the longitude at which the edge crosses the point's latitude,
                // treating latitude and longitude as flat coordinates, and counts the crossing
                // when it lies at or east of the point. Example with square
                // (0,0),(0,2),(2,2),(2,0) and point (1,1): edge (0,2)-(2,2) crosses at longitude
                // 2, which is at least 1, so it toggles. Edge (2,0)-(0,0) crosses at 0, which is
                // below 1, so it does not. One crossing means inside.
                if (latLng.longitude <= (points.get(j).longitude - points.get(i).longitude) *
                        (latLng.latitude - points.get(i).latitude) /
                        (points.get(j).latitude - points.get(i).latitude) +
                        points.get(i).longitude) {
                    result = !result;
                }
            }
        }

        // An odd number of crossings leaves result true (inside) and an even number leaves it
        // false.
        return result;
    }

    public static void evaluatePickedPlace(Context context, Place place, PlacePickerListener listener) {
        // The name and address are turned into Strings for the prefix test and the suffix search
        // below.
        String mName = place.getName().toString();
        String mAddress = place.getAddress().toString();
        LatLng mLatLng = place.getLatLng();

        // The area check runs first. Only a location inside every job's polygon reaches the name
        // and address handling.
        if (!isInArea(context, mLatLng)) {
            listener.onError(context.getString(R.string.sorry_prompt),
                    context.getString(R.string.pick_location_inside_dki_jakarta));
        } else {
            // A name beginning with '(' skips address trimming entirely and is passed on exactly
            // as received.
            if (mName.charAt(0) == '(') {
                // Unknown location, value taken by coordinate
                listener.onRequireManualInput(mName, place.getLatLng());
            } else {
                // Tries the suffixes in this fixed order and keeps the first one found, using its
                // first occurrence in the address. Example: for "A, B, Kota Jakarta X", j is the
                // index of the comma before "Kota", and onPass receives "A, B".
                int j = mAddress.indexOf(", Kota Jakarta");
                if (j < 0) { j = mAddress.indexOf(", North Jakarta City"); }
                if (j < 0) { j = mAddress.indexOf(", East Jakarta City"); }
                if (j < 0) { j = mAddress.indexOf(", South Jakarta City"); }
                if (j < 0) { j = mAddress.indexOf(", West Jakarta City"); }
                if (j < 0) { j = mAddress.indexOf(", Central Jakarta City"); }
                if (j < 0) { j = mAddress.indexOf(", Special Capital Region of Jakarta"); }
                if (j < 0) { j = mAddress.indexOf(", Daerah Khusus Ibukota Jakarta"); }

                // The test is j > 0, not j >= 0. A suffix found at index 0 would leave an empty
                // street part, so in that case the full address is passed, just as when no suffix
                // matches.
                if (j > 0) {
                    // Get street/landmark only
                    listener.onPass(mName, mAddress.substring(0, j), mLatLng);
                } else {
                    listener.onPass(mName, mAddress, mLatLng);
                }
            }
        }
    }

    /**
     * Translates one array item between locales. It finds itemLocal in the array for the context's
     * current locale and returns the entry at the same index in the array for the given locale
     * code. The running SDK level picks the implementation: API 17 (JELLY_BEAN_MR1) and later use
     * a configuration context.
     */
    public static String getStringArrayItemByLocal(int arrId, String locale, String itemLocal, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return getStringArrayItemByLocalPlus17(arrId, locale, itemLocal, context);
        } else {
            return getStringArrayItemByLocalBefore17(arrId, locale, itemLocal, context);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static String getStringArrayItemByLocalPlus17(int arrId, String locale, String itemLocal, Context context) {
        // Both arrays come from the same resource id, so matching positions are taken to hold the
        // same item in each language.
        String[] arrCurrent = context.getResources().getStringArray(arrId);
        String[] arrSpecificLocale = getStringArrayByLocalPlus17(arrId, locale, context);
        int arrIndex = getArrayIndex(arrCurrent, itemLocal);
        return arrSpecificLocale[arrIndex];
    }

    private static String getStringArrayItemByLocalBefore17(int arrId, String locale, String itemLocal, Context context) {
        // Same index pairing as the API 17 path; only the way the locale-specific array is loaded
        // differs.
        String[] arrCurrent = context.getResources().getStringArray(arrId);
        String[] arrSpecificLocale = getStringArrayByLocalBefore17(arrId, locale, context);
        int arrIndex = getArrayIndex(arrCurrent, itemLocal);
        return arrSpecificLocale[arrIndex];
    }

    /**
     * Returns the whole array for a locale code such as "id", choosing the implementation by the
     * running SDK level.
     */
    public static String[] getStringArrayByLocal(int arrId, String locale, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return getStringArrayByLocalPlus17(arrId, locale, context);
        } else {
            return getStringArrayByLocalBefore17(arrId, locale, context);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static String[] getStringArrayByLocalPlus17(int arrId, String locale, Context context) {
        // Copies the current configuration so that changing the locale leaves the context's own
        // configuration untouched. The new context resolves resources for the requested locale.
        android.content.res.Configuration configuration = new android.content.res.Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(locale)); // API 17+ only.
        Context localeContext = context.createConfigurationContext(configuration);
        return localeContext.getResources().getStringArray(arrId);
    }

    /**
     * Builds a separate Resources object for the requested locale. Locale.setDefault also changes
     * the process-wide default locale while the array is read, and the previous default is put
     * back before this returns.
     */
    private static String[] getStringArrayByLocalBefore17(int arrId, String locale, Context context) {
        Resources current = context.getResources();
        AssetManager amgr = current.getAssets();
        DisplayMetrics dm = current.getDisplayMetrics();
        // The copy keeps every other configuration value and replaces only the locale.
        android.content.res.Configuration conf = new android.content.res.Configuration(context.getResources().getConfiguration());
        conf.locale = new Locale(locale);
        Locale previousDefault = Locale.getDefault();
        Locale.setDefault(conf.locale);
        // Builds a Resources over the same assets and display metrics but with the modified
        // configuration, so getStringArray resolves for the requested locale.
        Resources res = new Resources(amgr, dm, conf);
        String[] arr = res.getStringArray(arrId);
        Locale.setDefault(previousDefault);
        Resources resOld = new Resources(amgr, dm, current.getConfiguration());
        return arr;
    }

    // Returns the array length when the value is not found
    public static int getArrayIndex(String[] arr, String value) {
        int i = 0;
        // equals is called on each array element, so a null element throws while a null value
        // simply never matches. With duplicates, the first equal element wins. Example: for
        // ["a","b"], "b" gives 1 and "c" gives 2.
        for (String s : arr) {
            if (s.equals(value)) {
                return i;
            }
            i++;
        }
        return i;
    }

    /**
     * Maps a value from the "id" category list to the entry at the same position in the current
     * locale's category list. Example: if value is the third item of the "id" array, the third
     * item of the current-locale array is returned.
     */
    public static String getArrayValueDefaultLocale(String value, Context context) {
        String[] categoryLocal = context.getResources().getStringArray(R.array.category_array);
        String[] categoryDefault = getStringArrayByLocal(R.array.category_array, "id", context);
        return categoryLocal[getArrayIndex(categoryDefault, value)];
    }
}
