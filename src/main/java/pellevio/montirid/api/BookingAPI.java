/*
 * Wraps the booking endpoints: each method builds a URL or JSON body, hands it to API.getAsync or
 * API.postAsync, and reports back through the caller's listener. Slot and location responses are
 * parsed here, and parse failures are wrapped in a VolleyError and sent to onError, so callers see
 * one error path. Booking and consultation pass the ServiceCallbackListener straight to
 * API.postAsync, which does their response handling. An IndexOutOfBoundsException raised while
 * building or sending a POST body is also turned into onError.
 */
package pellevio.montirid.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import pellevio.montirid.model.BookingDateSlot;
import pellevio.montirid.model.BookingPayload;
import pellevio.montirid.model.CheckLocation;
import pellevio.montirid.model.ConsultationPayload;
import pellevio.montirid.model.IncompleteException;
import pellevio.montirid.model.JSON;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingAPI {

    /**
     * Each id becomes a repeated query parameter: pids [3, 7] gives
     * "/mobile-api/slots?pids=3&pids=7", an empty list gives no query string, and a null list
     * throws at pids.size().
     */
    public static void getTimeSlotsAsync(final Context context, ArrayList<Integer> pids, final API.ArrayListCallbackListener<BookingDateSlot> timeSlotCallbackListener) {
        StringBuilder resourceUrl = new StringBuilder();
        resourceUrl.append("/mobile-api/slots");
        for (int i = 0; i < pids.size(); i++) {
            if (i == 0) {
                resourceUrl.append("?pids=");
                resourceUrl.append(pids.get(i));
            } else {
                resourceUrl.append("&pids=");
                resourceUrl.append(pids.get(i));
            }
        }

        // No parameter map is passed because the ids are already in the URL.
        API.getAsync(context, resourceUrl.toString(), null, new API.StringCallbackListener() {
            @Override
            public void onSuccess(String returnValue) {
                try {
                    // The body must be a top-level JSON array; one malformed element or an
                    // IncompleteException from BookingDateSlot abandons the whole list, so no
                    // partial result is delivered.
                    JSONArray bookingDateSlotArray = new JSONArray(returnValue);

                    ArrayList<BookingDateSlot> bookingDateSlots = new ArrayList<>();
                    for (int i = 0; i < bookingDateSlotArray.length(); i++) {
                        JSONObject bookingDateSlotJSONObject = bookingDateSlotArray.getJSONObject(i);
                        BookingDateSlot bookingDateSlot = new BookingDateSlot(new JSON(bookingDateSlotJSONObject));
                        bookingDateSlots.add(bookingDateSlot);
                    }

                    timeSlotCallbackListener.onSuccess(bookingDateSlots);
                } catch (JSONException | IncompleteException e) {
                    timeSlotCallbackListener.onError(new VolleyError(e));
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                timeSlotCallbackListener.onError(volleyError);
            }
        });
    }

    /**
     * The success value is the "status" string of the response object; a body without that field
     * ends in onError through the JSONException.
     */
    public static void checkLocationAsync(final Context context, final CheckLocation checkLocation, final API.StringCallbackListener resultCallbackListener) {
        try {
            API.postAsync(context, Request.Method.POST, "/mobile-api/check-location", checkLocation.toJson().toString(), new API.StringCallbackListener() {
                @Override
                public void onSuccess(String returnValue) {
                    try {
                        JSONObject scheduleResultJSONObject = new JSONObject(returnValue);
                        String scheduleResult = scheduleResultJSONObject.getString("status");
                        resultCallbackListener.onSuccess(scheduleResult);
                    } catch (JSONException e) {
                        resultCallbackListener.onError(new VolleyError(e));
                    }
                }

                @Override
                public void onError(VolleyError volleyError) {
                    resultCallbackListener.onError(volleyError);
                }
            });
        } catch (IndexOutOfBoundsException e) {
            resultCallbackListener.onError(new VolleyError(e));
        }
    }

    /**
     * The body is the payload's JSON text, and the response goes unparsed to the listener.
     */
    public static void bookAsync(Context context, BookingPayload booking, API.ServiceCallbackListener serviceCallbackListener) {
        try {
            API.postAsync(context, Request.Method.POST, "/mobile-api/book", booking.toJson().toString(), serviceCallbackListener);
        } catch (IndexOutOfBoundsException e) {
            serviceCallbackListener.onError(new VolleyError(e));
        }
    }

    public static void consultAsync(Context context, ConsultationPayload payload, API.ServiceCallbackListener serviceCallbackListener) {
        try {
            API.postAsync(context, Request.Method.POST, "/mobile-api/consult", payload.toJson().toString(), serviceCallbackListener);
        } catch (IndexOutOfBoundsException e) {
            serviceCallbackListener.onError(new VolleyError(e));
        }
    }
}
