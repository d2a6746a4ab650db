/*
 * Keeps the signed-in user's profile, home location and session tokens. Profile fields, home
 * fields, the access token and the server token are written through STATE under fixed string keys,
 * and a null argument removes the key instead of storing a value. The three Facebook values live
 * only in static fields and are not written to STATE. Setting any Facebook value also wipes the
 * stored session: the authorization code setter clears the Facebook access token, whose setter
 * removes user name, phone number, access token and server token. clear() resets those session
 * values and leaves email, gender, avatars and home location in place.
 */
package pellevio.montirid.api;

import android.content.Context;

import pellevio.montirid.data.STATE;

public class Authorization {

    /**
     * Held in memory only, so these start as null each time the class is loaded and never reach
     * STATE.
     */
    private static String facebookAccessToken;
    private static String facebookApiAccessToken;
    private static String facebookAuthorizationCode;

    /**
     * Several calls here cascade, so the session keys are removed more than once; email, gender,
     * avatars and home fields survive a clear.
     */
    public static void clear(Context context) {
        setUserName(context, null);
        setUserPhoneNo(context, null);
        setFacebookAccessToken(context, null);
        setFacebookApiAccessToken(context, null);
        setFacebookAuthorizationCode(context, null);
        setAccessToken(context, null);
        setServerToken(context, null);
    }

    public static String getUserName(Context context) { return STATE.getStringValue(context, "user_name", null); }
    /**
     * Every persisted setter follows this pattern: null removes the key rather than writing a null
     * value.
     */
    public static void setUserName(Context context, String userName) { if (userName != null) { STATE.setStringValue(context, "user_name", userName); } else { STATE.removeValue(context, "user_name"); } }

    public static String getUserEmail(Context context) { return STATE.getStringValue(context, "user_email", null); }
    public static void setUserEmail(Context context, String userEmail) { if (userEmail != null) { STATE.setStringValue(context, "user_email", userEmail); } else { STATE.removeValue(context, "user_email"); } }

    public static String getUserGender(Context context) { return STATE.getStringValue(context, "user_gender", null); }
    public static void setUserGender(Context context, String userGender) { if (userGender != null) { STATE.setStringValue(context, "user_gender", userGender); } else { STATE.removeValue(context, "user_gender"); } }

    public static String getUserPhoneNo(Context context) { return STATE.getStringValue(context, "user_phone_no", null); }
    public static void setUserPhoneNo(Context context, String userPhoneNo) { if (userPhoneNo != null) { STATE.setStringValue(context, "user_phone_no", userPhoneNo); } else { STATE.removeValue(context, "user_phone_no"); } }

    public static String getUserSelectedAvatar(Context context) { return STATE.getStringValue(context, "user_selected_avatar", null); }
    public static void setUserSelectedAvatar(Context context, String userSelectedAvatar) { if (userSelectedAvatar != null) { STATE.setStringValue(context, "user_selected_avatar", userSelectedAvatar); } else { STATE.removeValue(context, "user_selected_avatar"); } }

    public static String getUserUploadedAvatar(Context context) { return STATE.getStringValue(context, "user_uploaded_avatar", null); }
    public static void setUserUploadedAvatar(Context context, String userUploadedAvatar) { if (userUploadedAvatar != null) { STATE.setStringValue(context, "user_uploaded_avatar", userUploadedAvatar); } else { STATE.removeValue(context, "user_uploaded_avatar"); } }

    public static String getHomeLocationName(Context context) { return STATE.getStringValue(context, "home_location_name", null); }
    public static void setHomeLocationName(Context context, String homeLocationName) { if (homeLocationName != null) { STATE.setStringValue(context, "home_location_name", homeLocationName); } else { STATE.removeValue(context, "home_location_name"); } }



    public static String getHomeAddress(Context context) { return STATE.getStringValue(context, "home_address", null); }
    public static void setHomeAddress(Context context, String homeAddress) { if (homeAddress != null) { STATE.setStringValue(context, "home_address", homeAddress); } else { STATE.removeValue(context, "home_address"); } }

    /**
     * Latitude and longitude sit under separate keys and each setter writes only its own, so a
     * home point is consistent only if both are set together.
     */
    public static Double getHomeLatitude(Context context) { return STATE.getDoubleValue(context, "home_latitude"); }
    public static void setHomeLatitude(Context context, Double homeLatitude) { if (homeLatitude != null) { STATE.setDoubleValue(context, "home_latitude", homeLatitude); } else { STATE.removeValue(context, "home_latitude"); } }

    public static Double getHomeLongitude(Context context) { return STATE.getDoubleValue(context, "home_longitude"); }
    public static void setHomeLongitude(Context context, Double homeLongitude) { if (homeLongitude != null) { STATE.setDoubleValue(context, "home_longitude", homeLongitude); } else { STATE.removeValue(context, "home_longitude"); } }

    public static String getHomeLocationDetails(Context context) { return STATE.getStringValue(context, "home_location_details", null); }
    public static void setHomeLocationDetails(Context context, String homeLocationDetails) { if (homeLocationDetails != null) { STATE.setStringValue(context, "home_location_details", homeLocationDetails); } else { STATE.removeValue(context, "home_location_details"); } }


    public static String getFacebookAccessToken() {
        return facebookAccessToken;
    }
    /**
     * Even a non-null token removes name, phone, access token and server token, so a new session
     * must be stored after the Facebook token is set, not before.
     */
    public static void setFacebookAccessToken(Context context, String facebookAccessToken) {
        Authorization.facebookAccessToken = facebookAccessToken;

        // A changed Facebook token invalidates the stored user session
        setUserName(context, null);
        setUserPhoneNo(context, null);
        setAccessToken(context, null);
        setServerToken(context, null);
    }

    public static String getFacebookApiAccessToken() {
        return facebookApiAccessToken;
    }
    /**
     * Same session wipe as the access-token setter, but the Facebook access token itself is left
     * as it was.
     */
    public static void setFacebookApiAccessToken(Context context, String facebookApiAccessToken) {
        Authorization.facebookApiAccessToken = facebookApiAccessToken;

        setUserName(context, null);
        setUserPhoneNo(context, null);
        setAccessToken(context, null);
        setServerToken(context, null);
    }

    public static String getFacebookAuthorizationCode() {
        return facebookAuthorizationCode;
    }
    /**
     * Goes through setFacebookAccessToken, so setting a code nulls the Facebook access token and
     * also wipes the stored session; set the code first and the access token after.
     */
    public static void setFacebookAuthorizationCode(Context context, String facebookAuthorizationCode) {
        Authorization.facebookAuthorizationCode = facebookAuthorizationCode;

        setFacebookAccessToken(context, null);
    }

    /**
     * Access and server tokens are the persisted part of the session that the Facebook setters and
     * clear() remove.
     */
    public static String getAccessToken(Context context) { return STATE.getStringValue(context, "access_token", null); }
    public static void setAccessToken(Context context, String accessToken) { if (accessToken != null) { STATE.setStringValue(context, "access_token", accessToken); } else { STATE.removeValue(context, "access_token"); } }
    public static void setServerToken(Context context, String serverToken) { if (serverToken != null) { STATE.setStringValue(context, "server_token", serverToken); } else { STATE.removeValue(context, "server_token"); } }
}
