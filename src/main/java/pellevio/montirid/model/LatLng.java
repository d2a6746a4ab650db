/*
 * Coordinate pair that Gson maps to the keys lat and lng; boxed Doubles let either value be null.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LatLng extends GsonObject {
	@Expose
	@SerializedName(value = "lat")
	public Double latitude;

	@Expose
	@SerializedName(value = "lng")
	public Double longitude;

	public LatLng(Double latitude, Double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
