/*
 * Carries a name, a price and a quotation flag, set by the constructor and written by Gson under
 * the keys "name", "p" and "needsQuotation".
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PricePayload extends GsonObject {
    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("needsQuotation")
    public Boolean needsQuotation;

    @Expose
    @SerializedName("p")
    public Long price;

    public PricePayload(String name, Long price, Boolean needsQuotation) {
        this.name = name;
        this.price = price;
        this.needsQuotation = needsQuotation;
    }
}
