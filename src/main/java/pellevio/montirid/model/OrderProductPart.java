/*
 * Holds one part priced within an ordered product: brand, model, unit price, quantity, unit and a
 * quotation flag, plus the owning product's id and a weak link to it set by
 * OrderProduct.addOrderProductPart.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;

import java.lang.ref.WeakReference;
import java.text.ParseException;

import org.json.JSONException;

public class OrderProductPart extends GsonObject {
    @Expose
    public Integer orderProductId;

    @Expose
    public Integer pid;

    @Expose
    public String brand;

    @Expose
    public String model;

    @Expose
    public Long price;

    @Expose
    public Double qty;

    @Expose
    public String unit;

    @Expose
    public Boolean needsQuotation;

    private WeakReference<OrderProduct> orderProduct;

    public OrderProductPart(int orderProductId, JSON entity) throws JSONException, IncompleteException, ParseException {
        // orderProductId comes from the caller, not from the entity; only needsQuotation is read
        // as optional.
        this.orderProductId = orderProductId;

        pid = entity.getInt("pid");
        brand = entity.getString("brand");
        model = entity.getString("model");
        price = entity.getLong("price");
        qty = entity.getDouble("qty");
        unit = entity.getString("unit");
        needsQuotation = entity.getBoolean("needsQuotation", false);
    }

    public void setOrderProduct(OrderProduct orderProduct) {
        this.orderProduct = new WeakReference<OrderProduct>(orderProduct);
    }

    /**
     * The cast drops fractions: 5000 x 0.25 gives 1250 and 333 x 0.5 gives 166.
     */
    public Long getSubtotal() {
        return (long) (price * qty);
    }
}
