/*
 * One product line of an order: id, name, price p, quantity q, icon and cover, plus parts and
 * addons parsed into their own classes. Every value is optional. Both lists are created before
 * parsing, so after either constructor they are empty rather than null, which the loops in
 * needsQuotation depend on.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

import org.json.JSONException;

public class OrderedProductV2 extends GsonObject {
    @Expose
    public Integer productId;

    @Expose
    public String name;

    /**
     * p and q may be null; OrderV2.getTotal skips the product's own line unless both are set, but
     * still counts its parts and addons.
     */
    @Expose
    public Long p;

    @Expose
    public Double q;

    @Expose
    public ArrayList<OrderedPartV2> parts;

    @Expose
    public ArrayList<OrderedAddonV2> addons;

    @Expose
    public String icon;

    @Expose
    public String cover;

    public OrderedProductV2() {
        parts = new ArrayList<OrderedPartV2>();
        addons = new ArrayList<OrderedAddonV2>();
    }

    public OrderedProductV2(JSON entity) throws JSONException, IncompleteException {
        parts = new ArrayList<OrderedPartV2>();
        addons = new ArrayList<OrderedAddonV2>();

        productId = entity.getInt("productId", false);
        name = entity.getString("name", false);
        p = entity.getLong("p", false);
        q = entity.getDouble("q", false);

        JSON[] orderedPartEntities = entity.getArray("parts", false);
        if (orderedPartEntities != null) {
            for (JSON orderedPartEntity : orderedPartEntities) {
                OrderedPartV2 orderedPart = new OrderedPartV2(orderedPartEntity);
                parts.add(orderedPart);
            }
        }

        // Addons are parsed after parts; each addon brings its own parts list.
        JSON[] orderedAddonEntities = entity.getArray("addons", false);
        if (orderedAddonEntities != null) {
            for (JSON orderedAddonEntity : orderedAddonEntities) {
                OrderedAddonV2 orderedAddon = new OrderedAddonV2(orderedAddonEntity);
                addons.add(orderedAddon);
            }
        }

        icon = entity.getString("icon", false);
        cover = entity.getString("cover", false);
    }

    /**
     * Raises a flag and never clears it, so every line is visited: true when this product, any
     * direct part or any addon has no price. A priced product with one unpriced part gives true;
     * parts inside addons are not looked at.
     */
    public Boolean needsQuotation() {
        Boolean quotation = false;

        if (p == null) {
            quotation = true;
        }

        for (OrderedPartV2 pp : parts) {
            if (pp.p == null) {
                quotation = true;
            }
        }

        for (OrderedAddonV2 a : addons) {
            if (a.p == null) {
                quotation = true;
            }
        }

        return quotation;
    }
}
