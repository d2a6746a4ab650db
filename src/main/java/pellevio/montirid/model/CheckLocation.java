/*
 * Request body pairing a list of product ids with a LatLng location. toJson serialises it through
 * the expose-only GSON under "ProductIds" and "Location".
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CheckLocation extends GsonObject {

  @SerializedName("ProductIds")
  @Expose
  public ArrayList<Integer> productIds;

  @SerializedName("Location")
  @Expose
  public LatLng location;

  public CheckLocation(final ArrayList<Integer> productIds, final LatLng location) {
    this.productIds = productIds;
    this.location = location;
  }

  public String toJson() {
    return GSON.toJson(this);
  }
}
