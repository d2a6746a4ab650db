/*
 * Top of the booking catalogue tree: a product line parses its categories array, each category
 * parses its products, and each product its nested parts, brands, articles, addons and variants.
 * Each category receives the line's id and a weak back-reference through addProductCategory.
 */
package pellevio.montirid.model;

import android.content.Context;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

import org.json.JSONException;

public class BookingProductLine extends GsonObject {
    @Expose
    public Integer id;

    @Expose
    public String name;

    @Expose
    private ArrayList<BookingProductCategory> categories = new ArrayList<>();

    public BookingProductLine(Context context, JSON json) throws JSONException, IncompleteException {
        this.id = json.getInt("id");
        this.name = json.getString("name");

        JSON jsonProductCategories[] = json.getArray("categories");
        for (JSON jsonProductCategory : jsonProductCategories) {
            BookingProductCategory productCategory = new BookingProductCategory(this.id, jsonProductCategory);
            this.addProductCategory(productCategory);
        }
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public ArrayList<BookingProductCategory> getProductCategories() {
        return this.categories;
    }

    public void addProductCategory(BookingProductCategory productCategory) {
        this.categories.add(productCategory);
        productCategory.setProductLine(this);
    }
}
