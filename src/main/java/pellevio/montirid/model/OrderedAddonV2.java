/*
 * Describes an addon chosen with an ordered product: product id, name, price p, quantity q, icon,
 * cover and its own parts. Every value is read with the optional getters, so any may be null,
 * while parts is empty rather than null when the array is absent.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

import org.json.JSONException;

public class OrderedAddonV2 extends GsonObject {
    @Expose
    public Integer productId;

    @Expose
    public String name;

    /**
     * A null p leaves this addon out of OrderV2.getTotal and makes OrderV2.needsQuotation and
     * OrderedProductV2.needsQuotation return true.
     */
    @Expose
    public Long p;

    @Expose
    public Double q;

    @Expose
    public ArrayList<OrderedPartV2> parts;

    @Expose
    public String icon;

    @Expose
    public String cover;

    public OrderedAddonV2() {
        parts = new ArrayList<OrderedPartV2>();
    }

    public OrderedAddonV2(JSON entity) throws JSONException, IncompleteException {
        parts = new ArrayList<OrderedPartV2>();

        productId = entity.getInt("productId", false);
        name = entity.getString("name", false);
        p = entity.getLong("p", false);
        q = entity.getDouble("q", false);

        // Each part is parsed by OrderedPartV2, whose required partId makes a part without it fail
        // this constructor too.
        JSON[] orderedPartEntities = entity.getArray("parts", false);
        if (orderedPartEntities != null) {
            for (JSON orderedPartEntity : orderedPartEntities) {
                OrderedPartV2 orderedPart = new OrderedPartV2(orderedPartEntity);
                parts.add(orderedPart);
            }
        }

        icon = entity.getString("icon", false);
        cover = entity.getString("cover", false);
    }
}
