/*
 * Holds one headline and text pair, read from keys head and p, which BookingProduct attaches to a
 * product along with its id and a weak back-reference.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;

import java.lang.ref.WeakReference;

import org.json.JSONException;

public class BookingProductArticle extends GsonObject {
    /**
     * Weak so the article does not keep its product alive; it is null until
     * BookingProduct.addArticle calls setProduct.
     */
    private WeakReference<BookingProduct> product;

    @Expose
    public Integer productId;

    @Expose
    public String headline;

    @Expose
    public String article;

    public BookingProductArticle(int productId, JSON json) throws JSONException, IncompleteException {
        this.productId = productId;
        this.headline = json.getString("head");
        this.article = json.getString("p");
    }

    public void setProduct(BookingProduct product) {
        this.product = new WeakReference<>(product);
    }
}
