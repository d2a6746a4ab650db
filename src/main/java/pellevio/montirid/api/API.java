/*
 * Sends the app's HTTP calls through Volley to one base URL and turns the responses into
 * callbacks. Each request goes to API_URL plus a path and carries an Access-Token header taken
 * from Authorization. It gets a fixed retry policy and is queued with Network.enqueue, so results
 * arrive later through one of the listener interfaces at the bottom. GET calls add query
 * parameters and can parse the body with Gson into an object or a list. The postAsync overloads
 * send a JSON string body and differ only in how they read the response; the listener's static
 * type picks the overload.
 */
package pellevio.montirid.api;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pellevio.montirid.helpers.Network;
import pellevio.montirid.model.GSON;
import pellevio.montirid.model.GsonObject;
import pellevio.montirid.model.IncompleteException;

public class API {

    /**
     * Read once, when the class is initialized. The system property api.url overrides the built-in
     * default. Paths are concatenated to this value as they are, with no separator added.
     */
    private static final String API_URL = System.getProperty("api.url", "https://api.example");

    /**
     * Base GET. Each map entry becomes a URL-encoded query pair in the map's iteration order, and
     * a null map adds none; for example, path /x with {"q":"a b"} becomes API_URL/x?q=a%20b. The
     * raw body goes to listener.onSuccess. On failure, any server error body is logged before
     * listener.onError runs.
     */
    static void getAsync(final Context context, String path, Map<String, String> parameters, final StringCallbackListener listener) {
        Uri.Builder builder = Uri.parse(API_URL + path).buildUpon();
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                builder.appendQueryParameter(key, parameters.get(key));
            }
        }
        Uri uri = builder.build();

        final String fullUrl = uri.toString();
        StringRequest request = new StringRequest(Request.Method.GET, fullUrl, listener::onSuccess, error -> {
            if (error.networkResponse != null) {
                Log.e("VolleyError", new String(error.networkResponse.data));
            }
            listener.onError(error);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Access-Token", Authorization.getAccessToken(context));
                return headers;
            }
        };

        // The first timeout is 20000 ms, with up to 2 retries, and each retry adds 1.5 times the
        // current timeout. That gives 20000, then 50000, then 125000 ms, so at most three
        // attempts.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(20000, 2, 1.5F);
        request.setRetryPolicy(retryPolicy);

        Network.enqueue(context, request);
    }

    /**
     * Typed GET: parses the raw body with GSON into tResultClass. A JsonParseException is logged
     * and wrapped in a VolleyError for onError, so callers see parse failures the same way as
     * network failures. onSuccess is not reached for a body that failed to parse.
     */
    static <TResult> void getAsync(Context context, String path, Map<String, String> parameters, final ObjectCallbackListener<TResult> objectCallbackListener, final Class<TResult> tResultClass) {
        getAsync(context, path, parameters, new StringCallbackListener() {
            @Override
            public void onSuccess(String result) {
                TResult objectResult;
                try {
                    objectResult = GSON.fromJson(result, tResultClass);
                } catch (com.google.gson.JsonParseException notParsable) {
                    Log.e("API", "not parsable: " + result);
                    objectCallbackListener.onError(new VolleyError(notParsable));
                    return;
                }
                objectCallbackListener.onSuccess(objectResult);
            }

            @Override
            public void onError(VolleyError error) {
                if (error.networkResponse != null) {
                    Log.e("VolleyError", new String(error.networkResponse.data));
                }
                objectCallbackListener.onError(error);
            }
        });
    }

    /**
     * List GET that delivers either a complete list or null. Network and HTTP errors go to
     * onError. A body that is not a list, or a list with any element that is not an object or
     * fails conversion, yields onSuccess(null) rather than onError. For example, [{...},{...}]
     * gives two items, [] gives an empty list, and [{...},7] gives null.
     */
    static <TResult extends GsonObject> void getArrayListAsync(Context context, String path, Map<String, String> parameters, Class<TResult> tResultClass, final ArrayListCallbackListener<TResult> arrayListCallbackListener) {
        getAsync(context, path, parameters, new StringCallbackListener() {
            @Override
            public void onSuccess(String result) {
                // TResult is erased at runtime, so this token describes a list of unknown element
                // type. Gson therefore builds each JSON object element as a LinkedTreeMap, not as
                // a TResult, and the loop below converts each one.
                Type type = new TypeToken<ArrayList<TResult>>(){}.getType();
                // Gson throws for a body that is not an array; that body is answered with null below.
                Object arrayList = null;
                try {
                    arrayList = GSON.fromJson(result, type);
                } catch (com.google.gson.JsonParseException notAnArray) {
                    Log.e("API", "not a list: " + result);
                }

                if (arrayList instanceof ArrayList) {
                    ArrayList arrayListObjects = (ArrayList) arrayList;
                    ArrayList<TResult> listResult = new ArrayList<>();
                    // All or nothing: the first element that is not a map, or that
                    // fromLinkedTreeMap returns as null, ends the call with onSuccess(null) and
                    // drops the items already converted.
                    for (Object resultObject : arrayListObjects) {
                        if (resultObject instanceof LinkedTreeMap) {
                            TResult objectResult = GsonObject.fromLinkedTreeMap((LinkedTreeMap) resultObject, tResultClass);
                            if (objectResult != null) {
                                listResult.add(objectResult);
                                continue;
                            }
                        }
                        arrayListCallbackListener.onSuccess(null);
                        return;
                    }
                    arrayListCallbackListener.onSuccess(listResult);
                } else {
                    arrayListCallbackListener.onSuccess(null);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (error.networkResponse != null) {
                    Log.e("VolleyError", new String(error.networkResponse.data));
                }
                arrayListCallbackListener.onError(error);
            }
        });
    }

    /**
     * Each postAsync overload sends jsonBody as bytes with content type application/json and the
     * Access-Token header. This one ignores the response body and only signals completion.
     */
    static void postAsync(final Context context, int method, String path, final String jsonBody, final VoidCallbackListener listener) {
        StringRequest request = new StringRequest(method, API_URL + path,
                response -> listener.onSuccess()
                , error -> {
                    if (error.networkResponse != null) {
                        Log.e("VolleyError", new String(error.networkResponse.data));
                    }
                    listener.onError(error);
                }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // A null jsonBody falls back to Volley's default body. A StringRequest has no
                // params, so that default is no body at all.
                if (jsonBody != null) {
                    return jsonBody.getBytes();
                }
                return super.getBody();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Access-Token", Authorization.getAccessToken(context));
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        // The first timeout is 60000 ms with a single retry that grows it by 1.5 times, to 150000
        // ms, so at most two attempts. That is one retry fewer than the GET policy.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(60000, 1, 1.5F);
        request.setRetryPolicy(retryPolicy);

        Network.enqueue(context, request);
    }

    /**
     * Hands the raw response body to the listener unchanged.
     */
    static void postAsync(final Context context, int method, String path, final String jsonBody, final StringCallbackListener listener) {
        StringRequest request = new StringRequest(method, API_URL + path,
                listener::onSuccess
                , error -> {
                    if (error.networkResponse != null) {
                        Log.e("VolleyError", new String(error.networkResponse.data));
                    }
                    listener.onError(error);
                }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                if (jsonBody != null) {
                    return jsonBody.getBytes();
                }
                return super.getBody();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Access-Token", Authorization.getAccessToken(context));
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(60000, 1, 1.5F);
        request.setRetryPolicy(retryPolicy);

        Network.enqueue(context, request);
    }

    /**
     * Parses the body with ServiceResponse.fromJson. A JsonParseException is logged and reported
     * through onError instead of onSuccess.
     */
    static void postAsync(final Context context, int method, String path, final String jsonBody, final ServiceCallbackListener listener) {
        StringRequest request = new StringRequest(method, API_URL + path,
                response -> {
                    ServiceResponse serviceResponse;
                    try {
                        serviceResponse = ServiceResponse.fromJson(response);
                    } catch (com.google.gson.JsonParseException notParsable) {
                        Log.e("API", "not parsable: " + response);
                        listener.onError(new VolleyError(notParsable));
                        return;
                    }
                    listener.onSuccess(serviceResponse);
                }
                , error -> {
                    if (error.networkResponse != null) {
                        Log.e("VolleyError", new String(error.networkResponse.data));
                    }
                    listener.onError(error);
                }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                if (jsonBody != null) {
                    return jsonBody.getBytes();
                }
                return super.getBody();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Access-Token", Authorization.getAccessToken(context));
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(60000, 1, 1.5F);
        request.setRetryPolicy(retryPolicy);

        Network.enqueue(context, request);
    }

    /**
     * Login-style call whose result comes from the response headers, not the body. accessTokens is
     * created for each call and shared by two overrides. parseNetworkResponse, which Volley runs
     * before it delivers the response, copies the headers into the map, and the response listener
     * then reads it.
     */
    static void postAsync(final Context context, int method, String path, final String jsonBody, final AccessTokenCallbackListener listener) {
        final Map<String, String> accessTokens = new HashMap<>();

        StringRequest request = new StringRequest(method, API_URL + path,
                response -> {
                    // The map's size picks the outcome. Access-Token and Server-Token are always
                    // stored together, so two or more entries mean a full login. Exactly one entry
                    // can only be Facebook-Access-Token, which gives onPartialSuccess. No entries
                    // means neither header came back, reported as an IncompleteException naming
                    // Access-Token. Optional fields whose headers were absent reach onSuccess as
                    // null.
                    if (accessTokens.size() >= 2) {
                        String accessToken = accessTokens.get("Access-Token");
                        String serverToken = accessTokens.get("Server-Token");
                        String phoneNumber = accessTokens.get("Phone-Number");
                        String fullName = accessTokens.get("Full-Name");
                        String email = accessTokens.get("Email");
                        String gender = accessTokens.get("Gender");
                        String selectedAvatar = accessTokens.get("Selected-Avatar");
                        String uploadedAvatar = accessTokens.get("Uploaded-Avatar");
                        String homeLocationName = accessTokens.get("Home-Location-Name");
                        String homeAddress = accessTokens.get("Home-Address");
                        String homeLatLng = accessTokens.get("Home-LatLng");
                        String homeLocationDetails = accessTokens.get("Home-Location-Details");

                        Double latitude = null;
                        Double longitude = null;
                        // Home-LatLng is split on a comma: "1.5,2.5" gives latitude 1.5 and
                        // longitude 2.5. A value without exactly two parts leaves both coordinates
                        // null.
                        if (homeLatLng != null) {
                            String[] latLng = homeLatLng.split(",");
                            if (latLng.length == 2) {
                                latitude = Double.parseDouble(latLng[0]);
                                longitude = Double.parseDouble(latLng[1]);
                            }
                        }
                        listener.onSuccess(accessToken, serverToken, phoneNumber, fullName, email, gender, selectedAvatar, uploadedAvatar, homeLocationName, homeAddress, latitude, longitude, homeLocationDetails);
                    } else if (accessTokens.size() == 1) {
                        listener.onPartialSuccess(accessTokens.get("Facebook-Access-Token"));
                    } else {
                        IncompleteException exception = new IncompleteException("Access-Token");
                        listener.onError(new VolleyError(exception));
                    }
                }
                , error -> {
                    if (error.networkResponse != null) {
                        Log.e("VolleyError", new String(error.networkResponse.data));
                    }
                    listener.onError(error);
                }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                if (jsonBody != null) {
                    return jsonBody.getBytes();
                }
                return super.getBody();
            }

            // The Facebook header is read only when the Access-Token and Server-Token pair is
            // missing. Each optional profile header is copied only when it is present, so absent
            // ones never enter the map. The body is still decoded by StringRequest, but the
            // listener reads only the map.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                //get access tokens
                if (response.headers.containsKey("Access-Token") && response.headers.containsKey("Server-Token")) {

                    String accessToken = response.headers.get("Access-Token");
                    accessTokens.put("Access-Token", accessToken);

                    String serverToken = response.headers.get("Server-Token");
                    accessTokens.put("Server-Token", serverToken);

                    if (response.headers.containsKey("Phone-Number"))
                        accessTokens.put("Phone-Number", response.headers.get("Phone-Number"));

                    if (response.headers.containsKey("Full-Name"))
                        accessTokens.put("Full-Name", response.headers.get("Full-Name"));

                    if (response.headers.containsKey("Email"))
                        accessTokens.put("Email", response.headers.get("Email"));

                    if (response.headers.containsKey("Gender"))
                        accessTokens.put("Gender", response.headers.get("Gender"));

                    if (response.headers.containsKey("Selected-Avatar"))
                        accessTokens.put("Selected-Avatar", response.headers.get("Selected-Avatar"));

                    if (response.headers.containsKey("Uploaded-Avatar"))
                        accessTokens.put("Uploaded-Avatar", response.headers.get("Uploaded-Avatar"));

                    if (response.headers.containsKey("Home-Location-Name"))
                        accessTokens.put("Home-Location-Name", response.headers.get("Home-Location-Name"));

                    if (response.headers.containsKey("Home-Address"))
                        accessTokens.put("Home-Address", response.headers.get("Home-Address"));

                    if (response.headers.containsKey("Home-LatLng"))
                        accessTokens.put("Home-LatLng", response.headers.get("Home-LatLng"));

                    if (response.headers.containsKey("Home-Location-Details"))
                        accessTokens.put("Home-Location-Details", response.headers.get("Home-Location-Details"));

                } else if (response.headers.containsKey("Facebook-Access-Token")) {
                    //get facebook access token
                    String facebookAccessToken = response.headers.get("Facebook-Access-Token");
                    accessTokens.put("Facebook-Access-Token", facebookAccessToken);
                }

                return super.parseNetworkResponse(response);
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(60000, 1, 1.5F);
        request.setRetryPolicy(retryPolicy);

        Network.enqueue(context, request);
    }

    public interface StringCallbackListener {
        void onSuccess(String result);
        void onError(VolleyError error);
    }

    public interface ObjectCallbackListener<TResult> {
        void onSuccess(TResult result);
        void onError(VolleyError error);
    }

    public interface ArrayListCallbackListener<TResult> {
        void onSuccess(ArrayList<TResult> result);
        void onError(VolleyError error);
    }

    /**
     * onSuccess gets header values, each null when its header was absent, plus the coordinates
     * parsed from Home-LatLng. onPartialSuccess gets only the Facebook token.
     */
    public interface AccessTokenCallbackListener {
        void onSuccess(String accessToken, String serverToken, String phoneNumber, String fullName, String email, String gender
                , String selectedAvatar, String uploadedAvatar, String homeLocationName, String homeAddress, Double latitude, Double longitude, String homeLocationDetails);
        void onPartialSuccess(String facebookAccessToken);
        void onError(VolleyError error);
    }

    public interface VoidCallbackListener {
        void onSuccess();
        void onError(VolleyError error);
    }

    public interface ServiceCallbackListener {
        void onSuccess(ServiceResponse response);
        void onError(VolleyError error);
    }

}
