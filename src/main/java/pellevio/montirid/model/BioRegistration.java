/*
 * Carries the profile fields a user enters at registration and turns them into a JSON object for
 * posting. The constructor takes all four values, and toPostJson writes them under FullName,
 * Email, Gender and SelectedAvatar, matching the Gson serialized names.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class BioRegistration extends GsonObject {

    @Expose
    @SerializedName("FullName")
    public String fullName;

    @Expose
    @SerializedName("Email")
    public String email;

    @Expose
    @SerializedName("Gender")
    public String gender;

    @Expose
    @SerializedName("SelectedAvatar")
    public String selectedAvatar;

    public BioRegistration(String fullName, String email, String gender, String selectedAvatar) {
        this.fullName = fullName;
        this.email = email;
        this.gender = gender;
        this.selectedAvatar = selectedAvatar;
    }

    /**
     * A null value passed to the constructor ends up missing from the result, because org.json's
     * put drops the key for a null value.
     */
    public JSONObject toPostJson() throws JSONException {
        JSONObject postObject = new JSONObject();
        postObject.put("FullName", fullName);
        postObject.put("Email", email);
        postObject.put("Gender", gender);
        postObject.put("SelectedAvatar", selectedAvatar);

        return postObject;
    }
}
