/*
 * Represents a selectable part with its icon, brand, type, description, four prices and a
 * quotation flag, parsed from short keys (d for description; p, lp, awp and nawp for the prices).
 * BookingProduct builds parts with its own id through the two-argument constructor and links them
 * with setProduct. BookingBrand uses the one-argument form, which leaves productId null.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;

import java.lang.ref.WeakReference;

import org.json.JSONException;

public class BookingPart extends GsonObject {
    /**
     * Weak back-reference to the owning product, null until BookingProduct.addPart calls
     * setProduct; BookingBrand.addPart does not set it.
     */
    private WeakReference<BookingProduct> product;

    @Expose
    public Integer productId;

    @Expose
    public Integer id;

    @Expose
    public String icon;

    @Expose
    public String brand;

    @Expose
    public String type;

    @Expose
    public String description;

    @Expose
    public Long price;

    @Expose
    public Long listPrice;

    @Expose
    public Long authorizedPrice;

    @Expose
    public Long nonAuthorizedPrice;

    @Expose
    public Boolean needsQuotation;

    public BookingPart(JSON json) throws JSONException, IncompleteException {
        this.id = json.getInt("id");
        this.icon = json.getString("icon");
        this.brand = json.getString("brand");
        this.type = json.getString("type");
        this.description = json.getString("d", false);
        this.price = json.getLong("p");
        this.listPrice = json.getLong("lp", false);
        this.authorizedPrice = json.getLong("awp", false);
        this.nonAuthorizedPrice = json.getLong("nawp", false);
        this.needsQuotation = json.getBoolean("needsQuotation", false);
    }

    /**
     * Same reads as the other constructor, except that it first records the owning product's id.
     */
    public BookingPart(int productId, JSON json) throws JSONException, IncompleteException {
        this.productId = productId;
        this.id = json.getInt("id");
        this.icon = json.getString("icon");
        this.brand = json.getString("brand");
        this.type = json.getString("type");
        this.description = json.getString("d", false);
        this.price = json.getLong("p");
        this.listPrice = json.getLong("lp", false);
        this.authorizedPrice = json.getLong("awp", false);
        this.nonAuthorizedPrice = json.getLong("nawp", false);
        this.needsQuotation = json.getBoolean("needsQuotation", false);
    }

    public void setProduct(BookingProduct product) {
        this.product = new WeakReference<>(product);
    }
}
