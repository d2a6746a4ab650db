/*
 * Registration body carrying two tokens under "FbApiAccessToken" and
 * "FbAccountKitAuthorizationCode", sent either by Gson or through toPostJson.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class FASRegistration extends GsonObject {

    @Expose
    @SerializedName("FbApiAccessToken")
    public String fbApiAccessToken;

    @Expose
    @SerializedName("FbAccountKitAuthorizationCode")
    public String fbAccountKitAuthorizationCode;

    public FASRegistration(String fbApiAccessToken, String fbAccountKitAuthorizationCode)
    {
        this.fbApiAccessToken = fbApiAccessToken;
        this.fbAccountKitAuthorizationCode = fbAccountKitAuthorizationCode;
    }

    /**
     * JSONObject.put drops a key whose value is null, so passing only one token gives a body
     * containing just that key.
     */
    public JSONObject toPostJson() throws org.json.JSONException {

        JSONObject obj = new JSONObject();
        obj.put("FbApiAccessToken", this.fbApiAccessToken);
        obj.put("FbAccountKitAuthorizationCode", this.fbAccountKitAuthorizationCode);

        return obj;
    }
}
