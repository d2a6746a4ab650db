/*
 * Account endpoints written as thin wrappers over API.postAsync. Each one serializes a
 * registration model with toPostJson and posts it to a fixed /api/Account path. The three
 * RegisterFAC, RegisterFAT and RegisterFAS calls take an AccessTokenCallbackListener, so their
 * outcome comes from response headers; the others only report completion. A JSONException from
 * serialization is reported through the same listener's onError, and then no request is queued.
 */
package pellevio.montirid.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import pellevio.montirid.model.BioRegistration;
import pellevio.montirid.model.FACRegistration;
import pellevio.montirid.model.FASRegistration;
import pellevio.montirid.model.FATRegistration;
import pellevio.montirid.model.HomeAddressRegistration;
import pellevio.montirid.model.NotificationRegistration;

import org.json.JSONException;

public class AccountAPI {

    public static void registerUsingAuthorizationCodeAsync(Context context, FACRegistration facRegistration, API.AccessTokenCallbackListener listener) {
        // If toPostJson throws, listener.onError runs at once on the calling thread, before this
        // method returns. Network results, by contrast, arrive later from the request queue.
        try {
            API.postAsync(context, Request.Method.POST, "/api/Account/RegisterFAC", facRegistration.toPostJson().toString(), listener);
        } catch (JSONException e) {
            listener.onError(new VolleyError(e));
        }
    }

    public static void registerUsingAccessTokenAsync(Context context, FATRegistration fatRegistration, API.AccessTokenCallbackListener listener) {
        try {
            API.postAsync(context, Request.Method.POST, "/api/Account/RegisterFAT", fatRegistration.toPostJson().toString(), listener);
        } catch (JSONException e) {
            listener.onError(new VolleyError(e));
        }
    }

    public static void registerUsingApiAccessTokenAsync(Context context, FASRegistration fasRegistration, API.AccessTokenCallbackListener listener) {
        try {
            API.postAsync(context, Request.Method.POST, "/api/Account/RegisterFAS", fasRegistration.toPostJson().toString(), listener);
        } catch (JSONException e) {
            listener.onError(new VolleyError(e));
        }
    }

    public static void registerBioAsync(Context context, BioRegistration bioRegistration, API.VoidCallbackListener listener) {
        try {
            API.postAsync(context, Request.Method.POST, "/api/Account/RegisterBio", bioRegistration.toPostJson().toString(), listener);
        } catch (JSONException e) {
            listener.onError(new VolleyError(e));
        }
    }

    public static void registerHomeAddressAsync(Context context, HomeAddressRegistration homeAddressRegistration, API.VoidCallbackListener listener) {
        try {
            // A null registration removes the home address instead. It posts to RemoveHomeAddress
            // with a null body, which API sends with no body.
            if (homeAddressRegistration != null) {
                API.postAsync(context, Request.Method.POST, "/api/Account/RegisterHomeAddress", homeAddressRegistration.toPostJson().toString(), listener);
            } else {
                API.postAsync(context, Request.Method.POST, "/api/Account/RemoveHomeAddress", null, listener);
            }
        } catch (JSONException e) {
            listener.onError(new VolleyError(e));
        }
    }

    public static void registerNotificationTokenAsync(Context context, NotificationRegistration notificationRegistration, API.VoidCallbackListener listener) {
        try {
            API.postAsync(context, Request.Method.POST, "/api/Account/RegisterFCM", notificationRegistration.toPostJson().toString(), listener);
        } catch (JSONException e) {
            listener.onError(new VolleyError(e));
        }
    }

    public static void logoutAsync(Context context, API.VoidCallbackListener listener) {
        // There is nothing to serialize, so no try block is needed. The body is a non-null string,
        // so getBody sends its bytes and does not fall back to Volley's default.
        API.postAsync(context, Request.Method.POST, "/api/Account/Logout", "", listener);
    }

}
