/*
 * Place record read through the JSON reader with address as its only required key; id, name,
 * details and both coordinates are optional, and lat and lng stay boxed so a missing coordinate
 * remains null instead of 0.0.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;

import org.json.JSONException;

public class LocationV2 extends GsonObject {
  @Expose
  public String id;

  @Expose
  public String name;

  @Expose
  public String address;

  @Expose
  public Double lat;

  @Expose
  public Double lng;

  @Expose
  public String details;

  public LocationV2() { }

  public LocationV2(JSON json) throws JSONException, IncompleteException {
    id = json.getString("id", false);
    name = json.getString("name", false);
    address = json.getString("address");
    lat = json.getDouble("lat", false);
    lng = json.getDouble("lng", false);
    details = json.getString("details", false);
  }
}
