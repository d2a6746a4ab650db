/*
 * Describes one model entry: make, model, generation and trim, with the span of years from
 * StartYear to EndYear. Fields map to capitalised JSON keys, and Gson is the only thing that fills
 * them.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CarModel extends GsonObject {

    @Expose
    @SerializedName("EndYear")
    public Integer endYear;

    @Expose
    @SerializedName("Generation")
    public String generation;

    @Expose
    @SerializedName("Make")
    public String make;

    @Expose
    @SerializedName("Model")
    public String model;

    @Expose
    @SerializedName("StartYear")
    public Integer startYear;

    @Expose
    @SerializedName("Trim")
    public String trim;

}
