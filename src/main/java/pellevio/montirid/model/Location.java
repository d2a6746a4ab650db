/*
 * Place record that Gson maps to capitalised keys, read from a server object through the JSON
 * reader and written back as a request body by toPostJson. Reading requires name, address and both
 * coordinates, while details are optional in both directions.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class Location extends GsonObject {
  @Expose
  @SerializedName("LocationName")
  public String locationName;

  @Expose
  @SerializedName("LocationAddress")
  public String locationAddress;

  @Expose
  @SerializedName("Latitude")
  public double latitude;

  @Expose
  @SerializedName("Longitude")
  public double longitude;

  @Expose
  @SerializedName("LocationDetails")
  public String locationDetails;

  /**
   * Name and address must be set or IncompleteException is thrown before anything is written; the
   * coordinates are primitives, so an unset pair is posted as 0.0, 0.0, and details are left out
   * when null.
   */
  public JSONObject toPostJson() throws JSONException, IncompleteException {
    JSONObject jsonObject = new JSONObject();

    if (locationName == null || locationAddress == null) {
      throw new IncompleteException("Location");
    }

    jsonObject.put("LocationName", locationName);
    jsonObject.put("LocationAddress", locationAddress);
    jsonObject.put("Latitude", latitude);
    jsonObject.put("Longitude", longitude);
    if (locationDetails != null) {
      jsonObject.put("LocationDetails", locationDetails);
    }

    return jsonObject;
  }

  /**
   * Leaves all three strings null and both coordinates at 0.0.
   */
  public Location() {

  }

  public Location(JSON json) throws JSONException, IncompleteException {
    locationName = json.getString("LocationName");
    locationAddress = json.getString("LocationAddress");
    latitude = json.getDouble("Latitude");
    longitude = json.getDouble("Longitude");
    locationDetails = json.getString("LocationDetails", false);
  }
}
