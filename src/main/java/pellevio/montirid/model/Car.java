/*
 * Holds a car record with id, nickname, make, model, trim, generation and year, and converts it
 * between several forms. Gson reads and writes it through the shared expose-only GSON wrapper. The
 * LinkedTreeMap constructor rebuilds it from Gson's untyped map output. toPostJson builds an
 * org.json body and toNameValueMap builds a flat string map. fromJson parses the input and then
 * calls fixReferences, which does nothing here.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import pellevio.montirid.data.LOCALE;

import org.json.JSONObject;

public class Car extends GsonObject {

    @Expose
    @SerializedName("Id")
    public String id;

    @Expose
    @SerializedName("NickName")
    public String name;

    @Expose
    @SerializedName("Make")
    public String make;

    @Expose
    @SerializedName("Model")
    public String model;

    @Expose
    @SerializedName("Trim")
    public String trim;

    /** Generation of the car. */
    @Expose
    @SerializedName("Gen")
    public String gen;

    @Expose
    @SerializedName("Year")
    public Integer year;

    /**
     * Makes a new car with a freshly generated random UUID string as its id.
     */
    public Car(String name, String make, String model, String gen, Integer year, String trim) {
        id = UUID.randomUUID().toString();
        this.name = name;
        this.make = make;
        this.model = model;
        this.gen = gen;
        this.year = year;
        this.trim = trim;
    }

    /**
     * Takes the id as given instead of generating one, so the record keeps an existing identity.
     */
    public Car(String id, String name, String make, String model, String gen, Integer year, String trim) {
        this.id = id;
        this.name = name;
        this.make = make;
        this.model = model;
        this.gen = gen;
        this.year = year;
        this.trim = trim;
    }

    /**
     * Each key must be present, or an IllegalArgumentException names the first missing one. A key
     * that is present with a null value is accepted and leaves the field null. Values are cast
     * directly, so a non-string value throws ClassCastException, which
     * GsonObject.fromLinkedTreeMap does not catch.
     */
    public Car(final LinkedTreeMap regMap) throws IllegalArgumentException {
        if (!regMap.containsKey("Id")) {
            throw new IllegalArgumentException("Id not present");
        }
        this.id = (String)regMap.get("Id");

        if (!regMap.containsKey("NickName")) {
            throw new IllegalArgumentException("NickName not present");
        }
        this.name = (String)regMap.get("NickName");

        if (!regMap.containsKey("Make")) {
            throw new IllegalArgumentException("Make not present");
        }
        this.make = (String)regMap.get("Make");

        if (!regMap.containsKey("Model")) {
            throw new IllegalArgumentException("Model not present");
        }
        this.model = (String)regMap.get("Model");

        if (!regMap.containsKey("Trim")) {
            throw new IllegalArgumentException("Trim not present");
        }
        this.trim = (String)regMap.get("Trim");

        if (!regMap.containsKey("Gen")) {
            throw new IllegalArgumentException("Gen not present");
        }
        this.gen = (String)regMap.get("Gen");

        if (!regMap.containsKey("Year")) {
            throw new IllegalArgumentException("Year not present");
        }
        // Gson stores untyped JSON numbers as Double, so Year arrives as, say, 2015.0 and intValue
        // turns it into 2015.
        this.year = regMap.get("Year") == null ? null : ((Double)regMap.get("Year")).intValue();
    }

    public static Car fromJson(String jsonStr) {
        // Gson returns null for empty input, so the null check below keeps fixReferences from
        // running on nothing.
        Car entity = GSON.fromJson(jsonStr, Car.class);
        if (entity != null) entity.fixReferences();
        return entity;
    }

    public void fixReferences() {}

    public String toJson() {
        return GSON.toJson(this);
    }

    /**
     * NickName is left out of this body. JSONObject.put with a null value removes the key, so a
     * null year or trim gives a body with no such key rather than a JSON null.
     */
    public JSONObject toPostJson() throws org.json.JSONException {

        JSONObject obj = new JSONObject();
        obj.put("Id", id);
        obj.put("Make", make);
        obj.put("Model", model);
        obj.put("Trim", trim);
        obj.put("Gen", gen);
        obj.put("Year", year);

        return obj;
    }

    @Override
    public String toString() {
        // A model starting with "Older car" is left out of the text. For example, year 2008, make
        // A and trim C give "2008 A C"; with any other model B the result is "2008 A B C".
        if(model.startsWith("Older car"))
        {
            return String.format(LOCALE.INDONESIA, "%d %s %s", year, make, trim);
        }
        else
        {
            return String.format(LOCALE.INDONESIA, "%d %s %s %s", year, make, model, trim);
        }
    }

    public Map<String, String> toNameValueMap()
    {
        Map<String,String> nameValue = new HashMap<String, String>();
        nameValue.put("Id", id);
        nameValue.put("NickName", name);
        nameValue.put("Make", make);
        nameValue.put("Model", model);
        nameValue.put("Trim", trim);
        nameValue.put("Gen", gen);

        // String.valueOf turns a null year into the text "null", so every key maps to a string.
        nameValue.put("Year", String.valueOf(year));

        return nameValue;
    }

}
