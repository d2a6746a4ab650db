/*
 * Car section of an outgoing payload, written by Gson with lower-case keys. clientId is sent under
 * "id", and year goes out as a string, unlike Car's Integer.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CarPayload extends GsonObject {

    @Expose
    @SerializedName("id")
    public String clientId;

    @Expose
    @SerializedName("make")
    public String make;

    @Expose
    @SerializedName("model")
    public String model;

    @Expose
    @SerializedName("trim")
    public String trim;

    @Expose
    @SerializedName("year")
    public String year;

}
