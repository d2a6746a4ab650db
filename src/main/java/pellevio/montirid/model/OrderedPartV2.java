/*
 * One part line of an ordered product or addon: part id, brand, name, price p, quantity q, unit
 * and icon. Only partId uses the required getter. A null p or q makes OrderV2.getTotal skip the
 * line, and a null p marks it as needing a quotation.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;

import org.json.JSONException;

public class OrderedPartV2 extends GsonObject {
    @Expose
    public Integer partId;

    @Expose
    public String brand;

    @Expose
    public String name;

    @Expose
    public Long p;

    @Expose
    public Double q;

    @Expose
    public String unit;

    @Expose
    public String icon;

    public OrderedPartV2() {
    }

    public OrderedPartV2(JSON entity) throws JSONException, IncompleteException {
        partId = entity.getInt("partId");
        brand = entity.getString("brand", false);
        name = entity.getString("name", false);
        p = entity.getLong("p", false);
        q = entity.getDouble("q", false);
        unit = entity.getString("unit", false);
        icon = entity.getString("icon", false);
    }
}
