// Stand-in for the app's backend (part of stubs/server): the catalogue, read from the seed data file
// /backend/catalogue.json on the class path — car taxonomy, product lines priced per car make, the
// old job menu and the mechanics the operator assigns.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Set;

final class Catalogue {
    private static final Set<String> PRICE_KEYS = Set.of("p", "lp", "awp", "nawp", "Price", "ListPrice");

    private final JsonObject seed;

    Catalogue() {
        try (InputStream in = Catalogue.class.getResourceAsStream("/backend/catalogue.json")) {
            if (in == null) throw new IllegalStateException("/backend/catalogue.json is not on the class path");
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    JsonArray taxonomy() {
        return seed.getAsJsonArray("taxonomy").deepCopy();
    }

    JsonArray mechanics() {
        return seed.getAsJsonArray("mechanics");
    }

    /** 1-based row of the first taxonomy entry with this make, model and trim; 0 when not listed. */
    int carModelId(String make, String model, String trim) {
        JsonArray rows = seed.getAsJsonArray("taxonomy");
        for (int i = 0; i < rows.size(); i++) {
            JsonObject r = rows.get(i).getAsJsonObject();
            if (r.get("Make").getAsString().equals(make) && r.get("Model").getAsString().equals(model)
                    && r.get("Trim").getAsString().equals(trim)) return i + 1;
        }
        return 0;
    }

    double factor(String make) {
        JsonObject f = seed.getAsJsonObject("priceFactors");
        return make != null && f.has(make) ? f.get(make).getAsDouble() : 1.0;
    }

    /** All product lines, priced for the make (null: base prices). */
    JsonArray lines(String make) {
        JsonArray out = seed.getAsJsonArray("lines").deepCopy();
        for (JsonElement line : out)
            for (JsonElement cat : line.getAsJsonObject().getAsJsonArray("categories"))
                for (JsonElement p : cat.getAsJsonObject().getAsJsonArray("products"))
                    price(p.getAsJsonObject(), make);
        return out;
    }

    /** One product (a listed product, else an add-on or variant of one) priced for the make; null if unknown. */
    JsonObject product(int id, String make) {
        JsonObject found = find(id, false);
        if (found == null) found = find(id, true);
        if (found == null) return null;
        JsonObject copy = found.deepCopy();
        price(copy, make);
        return copy;
    }

    /** The category id of a listed product, or null. */
    Integer categoryOf(int productId) {
        for (JsonElement line : seed.getAsJsonArray("lines"))
            for (JsonElement cat : line.getAsJsonObject().getAsJsonArray("categories"))
                for (JsonElement p : cat.getAsJsonObject().getAsJsonArray("products"))
                    if (p.getAsJsonObject().get("id").getAsInt() == productId) return cat.getAsJsonObject().get("id").getAsInt();
        return null;
    }

    /** Old job menu (CarServiceV2), priced for the make. */
    JsonArray jobs(String make) {
        JsonArray out = seed.getAsJsonArray("jobs").deepCopy();
        double f = factor(make);
        for (JsonElement j : out) scale(j, f);
        return out;
    }

    private JsonObject find(int id, boolean nested) {
        for (JsonElement line : seed.getAsJsonArray("lines"))
            for (JsonElement cat : line.getAsJsonObject().getAsJsonArray("categories"))
                for (JsonElement pe : cat.getAsJsonObject().getAsJsonArray("products")) {
                    JsonObject p = pe.getAsJsonObject();
                    if (!nested && p.get("id").getAsInt() == id) return p;
                    if (nested) for (String key : new String[]{"addons", "variants"})
                        if (p.has(key)) for (JsonElement a : p.getAsJsonArray(key))
                            if (a.getAsJsonObject().get("id").getAsInt() == id) return a.getAsJsonObject();
                }
        return null;
    }

    /** Prices a product tree in place and turns the seed's "onlyFor" into the app's "disabled". */
    private void price(JsonObject product, String make) {
        scale(product, factor(make));
        markDisabled(product, make);
    }

    private static void markDisabled(JsonObject product, String make) {
        if (product.has("onlyFor")) {
            boolean allowed = false;
            for (JsonElement m : product.getAsJsonArray("onlyFor")) allowed |= m.getAsString().equals(make);
            product.remove("onlyFor");
            if (make != null && !allowed) product.addProperty("disabled", true);
        }
        for (String key : new String[]{"addons", "variants"})
            if (product.has(key)) for (JsonElement a : product.getAsJsonArray(key)) markDisabled(a.getAsJsonObject(), make);
    }

    /** Multiplies every price key in the tree by f, rounded to 500. */
    private static void scale(JsonElement e, double f) {
        if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) scale(c, f);
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (String key : new java.util.ArrayList<>(o.keySet())) {
                JsonElement v = o.get(key);
                if (PRICE_KEYS.contains(key) && v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()) {
                    o.addProperty(key, Math.round(v.getAsDouble() * f / 500.0) * 500L);
                } else if (!v.isJsonPrimitive()) {
                    scale(v, f);
                }
            }
        }
    }
}
