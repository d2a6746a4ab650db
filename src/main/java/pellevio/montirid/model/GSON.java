/*
 * Wraps one static Gson instance used by the model classes. It reads and writes only fields marked
 * @Expose, so unexposed fields such as lookup maps are skipped in both directions.
 */
package pellevio.montirid.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class GSON {

    /* Internal static main instance. */
    private static final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    public static <T> T fromJson(String json, Class<T> typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    /**
     * Takes a reflection Type for generic targets such as typed lists, which a Class cannot
     * express; the caller casts the result.
     */
    public static Object fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static String toJson(Object entity) {
        return gson.toJson(entity);
    }
}
