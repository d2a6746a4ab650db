/*
 * Gson model of a place under the keys name, address, lat and lng; with no constructor or checks,
 * each field may be null.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LocationPayload extends GsonObject {
  @Expose
  @SerializedName("name")
  public String name;

  @Expose
  @SerializedName("address")
  public String address;

  @Expose
  @SerializedName("lat")
  public Double latitude;

  @Expose
  @SerializedName("lng")
  public Double longitude;
}
