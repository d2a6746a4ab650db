/*
 * Represents one brand offered under a booking product, together with the parts parsed from its
 * optional parts array. BookingProduct creates it with its own id and then links it back through
 * setProduct.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;

public class BookingBrand extends GsonObject {
    /**
     * Weak so the brand does not keep its parent product alive; BookingProduct.addBrand sets it
     * after construction, so it is null until then.
     */
    private WeakReference<BookingProduct> product;

    @Expose
    public Integer productId;

    @Expose
    public String name;

    @Expose
    public String icon;

    @Expose
    private ArrayList<BookingPart> parts = new ArrayList<>();

    public BookingBrand(int productId, JSON json) throws JSONException, IncompleteException, ParseException {
        this.productId = productId;
        this.name = json.getString("name");
        this.icon = json.getString("icon", false);
        JSON jsonParts[] = json.getArray("parts", false);
        if (null != jsonParts) {
            // Parts here use the one-argument BookingPart constructor, so their productId stays
            // null; the loop fetches the array a second time with the one-argument form.
            for (JSON jsonPart : json.getArray("parts")) {
                BookingPart part = new BookingPart(jsonPart);
                this.addPart(part);
            }
        }
    }

    public void setProduct(BookingProduct product) {
        this.product = new WeakReference<>(product);
    }

    /**
     * Returns the internal list itself, so changes made by the caller show up in this brand.
     */
    public ArrayList<BookingPart> getBookingParts() {
        return this.parts;
    }

    public void addPart(BookingPart part) {
        this.parts.add(part);
    }
}
