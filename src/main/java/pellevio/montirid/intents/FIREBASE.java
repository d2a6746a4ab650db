/*
 * Logs Firebase Analytics events for logout and sign-up. Each method fetches the FirebaseAnalytics
 * instance for the context and logs one event: the custom "logout" event gets an empty parameter
 * Bundle, and the predefined SIGN_UP event gets the sign-up method.
 */
package pellevio.montirid.intents;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FIREBASE {

    public static void logLogout(Context context) {
        Bundle bundle = new Bundle();
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent("logout", bundle);
    }

    public static void logSignUp(Context context, String method) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, method);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
    }
}
