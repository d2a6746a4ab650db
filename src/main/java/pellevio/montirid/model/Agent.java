/*
 * Maps an agent record between the server's capitalized JSON keys and Java fields. The JSON
 * constructor reads Id, CodeName, FullName, UploadedAvatar and Phone, and toPostJson writes those
 * same five keys back, so a parsed agent can be posted unchanged.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class Agent extends GsonObject {
    @Expose
    @SerializedName("Id")
    public int agentId;

    @Expose
    @SerializedName("CodeName")
    public String codeName;

    @Expose
    @SerializedName("FullName")
    public String fullName;

    @Expose
    @SerializedName("UploadedAvatar")
    public String uploadedAvatar;

    @Expose
    @SerializedName("Phone")
    public String phone;

    /**
     * org.json's put removes the key when the value is null, so any null string field, such as a
     * missing avatar, is left out of the posted object rather than sent as null.
     */
    public JSONObject toPostJson() throws JSONException, IncompleteException {
        JSONObject postObject = new JSONObject();
        postObject.put("Id", agentId);
        postObject.put("CodeName", codeName);
        postObject.put("FullName", fullName);
        postObject.put("UploadedAvatar", uploadedAvatar);
        postObject.put("Phone", phone);

        return postObject;
    }

    public Agent() {
    }

    public Agent(JSON json) throws JSONException, IncompleteException {
        this.agentId = json.getInt("Id");
        this.codeName = json.getString("CodeName");
        this.fullName = json.getString("FullName");
        this.uploadedAvatar = json.getString("UploadedAvatar", false);
        this.phone = json.getString("Phone");
    }
}
