/*
 * Describes one product line for Gson, with short keys "p" for price and "q" for quantity, plus a
 * quote value, a part and nested add-on products.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProductPayload extends GsonObject {
    //Product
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


    //Quote
    @Expose
    @SerializedName("quote")
    public Integer quote;

    //Part
    @Expose
    @SerializedName("part")
    public PartPayload part;

    /**
     * Starts as an empty list, so a new payload has add-ons ready to append; each entry is itself
     * a ProductPayload.
     */
    @Expose
    @SerializedName("addons")
    public ArrayList<ProductPayload> addons = new ArrayList<>();

    public ProductPayload() {
    }
}
