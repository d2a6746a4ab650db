/*
 * Records a part change inside a log entry: the product involved and the part before and after.
 * product, oldPart and newPart are each built only when their key is present, so any of them may
 * be null.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;

import org.json.JSONException;

public class OrderedPartUpdateV2 extends GsonObject {
    @Expose
    public OrderedProductV2 product;

    @Expose
    public OrderedPartV2 oldPart;

    @Expose
    public OrderedPartV2 newPart;

    public OrderedPartUpdateV2() {
    }

    public OrderedPartUpdateV2(JSON entity) throws JSONException, IncompleteException {
        if (entity.getJSON("product", false) != null) {
            product = new OrderedProductV2(entity.getJSON("product"));
        }

        if (entity.getJSON("oldPart", false) != null) {
            oldPart = new OrderedPartV2(entity.getJSON("oldPart"));
        }

        if (entity.getJSON("newPart", false) != null) {
            newPart = new OrderedPartV2(entity.getJSON("newPart"));
        }
    }
}
