/*
 * Registration body for a home location with name, address, latitude, longitude and details, sent
 * either by Gson or through toPostJson with the same keys.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class HomeAddressRegistration extends GsonObject {

    @Expose
    @SerializedName("HomeLocationName")
    public String homeLocationName;

    @Expose
    @SerializedName("HomeAddress")
    public String homeAddress;

    /**
     * Coordinates are primitive doubles, so an unset one is 0.0 rather than absent.
     */
    @Expose
    @SerializedName("HomeLatitude")
    public double homeLatitude;

    @Expose
    @SerializedName("HomeLongitude")
    public double homeLongitude;

    @Expose
    @SerializedName("HomeLocationDetails")
    public String homeLocationDetails;

    public HomeAddressRegistration(String name, String address, double latitude, double longitude, String details)
    {
        this.homeLocationName = name;
        this.homeAddress = address;
        this.homeLatitude = latitude;
        this.homeLongitude = longitude;
        this.homeLocationDetails = details;
    }

    /**
     * JSONObject.put rejects NaN or infinite doubles with JSONException, so both coordinates must
     * be finite. A null string field leaves its key out.
     */
    public JSONObject toPostJson() throws org.json.JSONException {

        JSONObject obj = new JSONObject();
        obj.put("HomeLocationName", this.homeLocationName);
        obj.put("HomeAddress", this.homeAddress);
        obj.put("HomeLatitude", this.homeLatitude);
        obj.put("HomeLongitude", this.homeLongitude);
        obj.put("HomeLocationDetails", this.homeLocationDetails);

        return obj;
    }
}
