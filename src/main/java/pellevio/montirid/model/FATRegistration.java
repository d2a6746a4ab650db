/*
 * Registration body carrying one access token as "AccessToken". toPostJson builds it with
 * org.json, where a null token leaves the key out.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class FATRegistration extends GsonObject {

    @Expose
    @SerializedName("AccessToken")
    public String accessToken;

    public FATRegistration(String accessToken)
    {
        this.accessToken = accessToken;
    }

    public JSONObject toPostJson() throws org.json.JSONException {

        JSONObject obj = new JSONObject();
        obj.put("AccessToken", this.accessToken);

        return obj;
    }
}
