package pellevio.montirid.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Part chosen for a product entry. Like ProductPayload, "p" carries the price and "q" the quantity.
 */
public class PartPayload extends GsonObject {
    @Expose
    @SerializedName("id")
    public Integer id;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("icon")
    public String icon;

    @Expose
    @SerializedName("needsQuotation")
    public Boolean needsQuotation;

    @Expose
    @SerializedName("p")
    public Long price;

    @Expose
    @SerializedName("q")
    public Double quantity;

    public PartPayload() {
    }
}
