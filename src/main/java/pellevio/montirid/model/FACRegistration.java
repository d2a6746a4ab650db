/*
 * Registration body carrying one authorization code under "AuthorizationCode", sent either by Gson
 * or through toPostJson.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class FACRegistration extends GsonObject {

    @Expose
    @SerializedName("AuthorizationCode")
    public String authorizationCode;

    public FACRegistration(String authorizationCode)
    {
        this.authorizationCode = authorizationCode;
    }

    /**
     * A null code makes JSONObject.put drop the key, which gives an empty object.
     */
    public JSONObject toPostJson() throws org.json.JSONException {

        JSONObject obj = new JSONObject();
        obj.put("AuthorizationCode", this.authorizationCode);

        return obj;
    }
}
