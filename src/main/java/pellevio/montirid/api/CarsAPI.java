/*
 * Fetches the car model taxonomy and the customer's cars, and sends add, rename and delete
 * requests for a car. The taxonomy is parsed here with Gson and a type token, while the other
 * calls rely on API helpers given the element class or a VoidCallbackListener. A taxonomy body
 * that cannot be turned into a list of CarModel is reported as onSuccess(null), not onError, so
 * callers must treat a null list as a bad response. Network errors log the response body before
 * being forwarded.
 */
package pellevio.montirid.api;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pellevio.montirid.model.Car;
import pellevio.montirid.model.CarModel;
import pellevio.montirid.model.GSON;

public class CarsAPI {

    /**
     * One map is shared by every request built here, so anything put into it would be sent with
     * all later calls.
     */
    private final static Map<String, String> emptyNameValueMap = new HashMap<>();

    public static void getCarModelsAsync(Context context, final API.ArrayListCallbackListener<CarModel> arrayListCallbackListener) {
        API.getAsync(context, "/api/Cars/TaxonomyV2", emptyNameValueMap, new API.StringCallbackListener() {
            @Override
            public void onSuccess(String returnValue) {
                // The anonymous TypeToken subclass keeps the generic type ArrayList<CarModel>, so
                // Gson knows to build CarModel elements.
                Type targetType = new TypeToken<ArrayList<CarModel>>(){}.getType();
                Object object = null;
                try {
                    object = GSON.fromJson(returnValue, targetType);
                } catch (com.google.gson.JsonParseException notAList) {
                    // Gson throws for a body that is not a list; it is reported below.
                }

                // A parse failure leaves object null, which fails this test and yields
                // onSuccess(null).
                if (object instanceof ArrayList) {
                    ArrayList objectList = (ArrayList)object;

                    ArrayList<CarModel> modelList = new ArrayList<>();
                    // A JSON null entry such as [ {...}, null ] becomes a null item, fails
                    // instanceof and makes the whole result null.
                    for(Object objectItem : objectList) {
                        if (objectItem instanceof CarModel) {
                            modelList.add((CarModel)objectItem);
                        } else {
                            arrayListCallbackListener.onSuccess(null);
                            return;
                        }
                    }

                    arrayListCallbackListener.onSuccess(modelList);
                } else {
                    arrayListCallbackListener.onSuccess(null);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (volleyError.networkResponse != null) {
                    // The raw error body is decoded with the default charset purely for the log.
                    Log.e("VolleyError", new String(volleyError.networkResponse.data));
                }

                arrayListCallbackListener.onError(volleyError);
            }
        });
    }

    public static void getCarsAsync(Context context, API.ArrayListCallbackListener<Car> arrayListCallbackListener) {
        API.getArrayListAsync(context, "/api/CustCars/GetAllCars", emptyNameValueMap, Car.class, arrayListCallbackListener);
    }

    public static void addCarAsync(Context context, Car car, API.VoidCallbackListener voidCallbackListener) {
        // Add and rename send the same car JSON and differ only in endpoint.
        API.postAsync(context, Request.Method.POST, "/api/CustCars/AddCar", car.toJson(), voidCallbackListener);
    }


    public static void saveCarAsync(Context context, Car car, API.VoidCallbackListener voidCallbackListener) {
        API.postAsync(context, Request.Method.POST, "/api/CustCars/UpdateCarName", car.toJson(), voidCallbackListener);
    }

    public static void markCarDeletedAsync(Context context, String carName, API.VoidCallbackListener voidCallbackListener) {
        // The name travels in the query string, with no body; Uri.encode escapes it, so "My Car"
        // is sent as "My%20Car".
        API.postAsync(context, Request.Method.PUT, "/api/CustCars/MarkDelete?clientName=" + Uri.encode(carName), null, voidCallbackListener);
    }
}
