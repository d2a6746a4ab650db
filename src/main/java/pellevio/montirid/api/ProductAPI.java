package pellevio.montirid.api;

import android.content.Context;

import com.android.volley.VolleyError;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import pellevio.montirid.model.BookingProduct;
import pellevio.montirid.model.BookingProductLine;
import pellevio.montirid.model.IncompleteException;
import pellevio.montirid.model.JSON;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductAPI {

    /**
     * The car is sent as make, model, year and trim query parameters, in that order. A null value
     * is left out rather than sent as the text "null".
     */
    private static Map<String, String> carParameters(String make, String model, String year, String trim) {
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("make", make);
        parameters.put("model", model);
        parameters.put("year", year);
        parameters.put("trim", trim);
        parameters.values().removeIf(value -> value == null);
        return parameters;
    }

    /**
     * The body must be a JSON array of product lines. One line that fails to parse makes the whole
     * call report onError.
     */
    public static void getProductsAsync(final Context context, String make, String model, String year, String trim, final API.ArrayListCallbackListener<BookingProductLine> productLinesCallbackListener) {
        API.getAsync(context, "/mobile-api/products", carParameters(make, model, year, trim), new API.StringCallbackListener() {
            @Override
            public void onSuccess(String returnValue) {
                try {
                    JSONArray productLineArray = new JSONArray(returnValue);

                    ArrayList<BookingProductLine> productLines = new ArrayList<>();
                    for (int i = 0; i < productLineArray.length(); i++) {
                        JSONObject productLineJSONObject = productLineArray.getJSONObject(i);
                        BookingProductLine productLine = new BookingProductLine(context, new JSON(productLineJSONObject));
                        productLines.add(productLine);
                    }

                    productLinesCallbackListener.onSuccess(productLines);
                } catch (JSONException | IncompleteException e) {
                    productLinesCallbackListener.onError(new VolleyError(e));
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                productLinesCallbackListener.onError(volleyError);
            }
        });
    }

    public static void getProductAsync(final Context context, Integer productId, String make, String model, String year, String trim, final API.ObjectCallbackListener<BookingProduct> productCallbackListener) {
        API.getAsync(context, "/mobile-api/products/" + productId, carParameters(make, model, year, trim), new API.StringCallbackListener() {
            @Override
            public void onSuccess(String returnValue) {
                try {
                    BookingProduct product = new BookingProduct(new JSON(new JSONObject(returnValue)));
                    productCallbackListener.onSuccess(product);
                } catch (JSONException | IncompleteException | ParseException e) {
                    productCallbackListener.onError(new VolleyError(e));
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                productCallbackListener.onError(volleyError);
            }
        });
    }
}
