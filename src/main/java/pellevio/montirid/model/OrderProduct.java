/*
 * Models an ordered product with its quantity, unit price, icon, quotation flag and attached
 * parts, built from a JSON entity. Each entry of the parts array becomes an OrderProductPart
 * carrying this product's id and linked back to it. getTotal adds the product's own price times
 * qty to the part subtotals.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;

public class OrderProduct extends GsonObject {
    @Expose
    public Integer id;

    @Expose
    public Integer pid;

    @Expose
    public String name;

    @Expose
    public Double qty;

    @Expose
    public Long price;

    @Expose
    public String icon;

    @Expose
    public Boolean needsQuotation;

    @Expose
    private ArrayList<OrderProductPart> parts;

    public OrderProduct(JSON entity) throws JSONException, IncompleteException {
        this.parts = new ArrayList<OrderProductPart>();

        id = entity.getInt("id");
        pid = entity.getInt("pid");
        name = entity.getString("name");
        qty = entity.getDouble("qty");
        price = entity.getLong("price");
        icon = entity.getString("icon", false);
        needsQuotation = entity.getBoolean("needsQuotation", false);

        // A part that throws ParseException is logged and skipped, so the product keeps the
        // others; any other exception from a part ends the whole construction.
        JSON[] orderProductPartEntities = entity.getArray("parts");
        for (JSON orderProductPartEntity : orderProductPartEntities) {
            try {
                OrderProductPart orderProductPart = new OrderProductPart(id, orderProductPartEntity);
                addOrderProductPart(orderProductPart);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public void addOrderProductPart(OrderProductPart orderProductPart) {
        parts.add(orderProductPart);
        orderProductPart.setOrderProduct(this);
    }

    public ArrayList<OrderProductPart> getOrderProductParts() {
        return parts;
    }

    /**
     * The product line is truncated to a whole number before parts are added: price 20000, qty 2
     * and one part at 5000 x 3 give 40000 + 15000 = 55000.
     */
    public long getTotal() {
        long total = (long)(price * qty);

        for (OrderProductPart orderProductPart : parts) {
            total += orderProductPart.getSubtotal();
        }

        return total;
    }
}
