/*
 * Describes the group a product's part belongs to, with an id, a name, a cardinality under key c
 * and an optional grouped flag; BookingProduct builds one only when its pg object is present.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;

import org.json.JSONException;

public class BookingPartGroup extends GsonObject {

    @Expose
    public Integer id;

    @Expose
    public String name;

    @Expose
    public String cardinality;

    @Expose
    public Boolean grouped;

    public BookingPartGroup(JSON json) throws JSONException, IncompleteException {
        this.id = json.getInt("id");
        this.name = json.getString("name");
        this.cardinality = json.getString("c");
        this.grouped = json.getBoolean("grouped", false);
    }
}
