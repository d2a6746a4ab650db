/*
 * Carries a rating and optional feedback for one order. toPostJson writes OrderId and Rating and
 * adds Feedback only when it is not null, with the same key names the Gson annotations declare.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderRating extends  GsonObject {
    @Expose
    @SerializedName("OrderId")
    public Integer orderId;

    @Expose
    @SerializedName("Rating")
    public Integer rating;

    @Expose
    @SerializedName("Feedback")
    public String feedback;

    public OrderRating(Integer orderId, Integer rating, String feedback) {
        this.orderId = orderId;
        this.rating = rating;
        this.feedback = feedback;
    }

    public JSONObject toPostJson() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("OrderId", orderId);
        json.put("Rating", rating);
        if (feedback != null)
            json.put("Feedback", feedback);

        return json;
    }
}
