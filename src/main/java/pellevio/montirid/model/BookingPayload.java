/*
 * Assembles the booking request the app sends: the chosen products, the car, the location with
 * free-text details, and date and time strings, all serialized in one step by toJson.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BookingPayload extends GsonObject {

    @Expose
    @SerializedName("products")
    public ArrayList<ProductPayload> products = new ArrayList<>();

    @Expose
    @SerializedName("car")
    public CarPayload car;

    @Expose
    @SerializedName("location")
    public LocationPayload location;

    @Expose
    @SerializedName("locationDetails")
    public String locationDetails;

    @Expose
    @SerializedName("date")
    public String date;

    @Expose
    @SerializedName("time")
    public String time;

    public String toJson() {
        return GSON.toJson(this);
    }
}
