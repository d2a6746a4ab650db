/*
 * Holds a service reply's code and message, read from a JSON string through the GSON helper, with
 * the JSON keys Code and Message mapped by SerializedName.
 */
package pellevio.montirid.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pellevio.montirid.model.GSON;
import pellevio.montirid.model.GsonObject;

public class ServiceResponse extends GsonObject {

    @SerializedName("Code")
    @Expose
    public String code;

    @SerializedName("Message")
    @Expose
    public String message;

    public static ServiceResponse fromJson(String json) {
        return GSON.fromJson(json, ServiceResponse.class);
    }
}
