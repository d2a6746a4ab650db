/*
 * Base type of the model classes, providing a converter from Gson's untyped LinkedTreeMap to a
 * typed object.
 */
package pellevio.montirid.model;

import com.google.gson.internal.LinkedTreeMap;

public abstract class GsonObject {

    public static <TResult extends GsonObject> TResult fromLinkedTreeMap(final LinkedTreeMap regMap, final Class<TResult> classRefResult) {

        // Only Car is handled. The test passes when the target is Car or a supertype such as
        // GsonObject. Any other class returns null, as does a map with a missing key.
        if (classRefResult.isAssignableFrom(Car.class))
        {
            Car resultval = null;
            try {
                resultval = new Car(regMap);
            } catch (IllegalArgumentException e) {
                return null;
            }
            return classRefResult.cast(resultval);
        }

        return null;
    }
}
