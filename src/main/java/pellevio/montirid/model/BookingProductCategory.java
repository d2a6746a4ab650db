/*
 * Represents a named category within a product line. Each entry of its products array becomes a
 * BookingProduct tagged with this category's id and linked back to it. isOpen is derived from the
 * name rather than read from the JSON.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;

public class BookingProductCategory extends GsonObject {
    private WeakReference<BookingProductLine> productLine;

    @Expose
    public Integer productLineId;

    @Expose
    public Integer id;

    @Expose
    public String name;

    @Expose
    private ArrayList<BookingProduct> bookingProducts = new ArrayList<>();

    @Expose
    public Boolean isOpen;

    public BookingProductCategory(int productLineId, JSON json) throws JSONException, IncompleteException {
        this.productLineId = productLineId;
        this.id = json.getInt("id");
        this.name = json.getString("name");
        // The match is exact and case-sensitive: only a category named "Best Seller" starts open,
        // and name must be non-null here or equals throws.
        if (name.equals("Best Seller")) {
            isOpen = true;
        } else {
            isOpen = false;
        }

        // products is read with the one-argument form and no null check. A ParseException drops
        // only that product; other exceptions propagate and abort the category, and with it the
        // product line.
        JSON jsonProducts[] = json.getArray("products");
        for (JSON jsonProduct : jsonProducts) {
            try {
                BookingProduct product = new BookingProduct(this.id, jsonProduct);
                this.addProduct(product);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public void setProductLine(BookingProductLine productLine) {
        this.productLine = new WeakReference<>(productLine);
    }

    public ArrayList<BookingProduct> getBookingProducts() {
        return this.bookingProducts;
    }

    public void addProduct(BookingProduct product) {
        this.bookingProducts.add(product);
        product.setProductCategory(this);
    }
}
