/*
 * Holds a product change in a log entry as the product before and after, each parsed by
 * OrderedProductV2; either side stays null when its key is absent.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;

import org.json.JSONException;

public class OrderedProductUpdateV2 extends GsonObject {
    @Expose
    public OrderedProductV2 oldProduct;

    @Expose
    public OrderedProductV2 newProduct;

    public OrderedProductUpdateV2() {
    }

    public OrderedProductUpdateV2(JSON entity) throws JSONException, IncompleteException {
        if (entity.getJSON("oldProduct", false) != null) {
            oldProduct = new OrderedProductV2(entity.getJSON("oldProduct"));
        }

        if (entity.getJSON("newProduct", false) != null) {
            newProduct = new OrderedProductV2(entity.getJSON("newProduct"));
        }
    }
}
