/*
 * Carries a messaging token for registration; Gson and toPostJson both write it under the
 * MessagingToken key, so the two serialisation paths use the same field name.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationRegistration extends GsonObject {
  public NotificationRegistration(String notificationToken) {
    this.notificationToken = notificationToken;
  }

  @Expose
  @SerializedName("MessagingToken")
  public String notificationToken;

  public JSONObject toPostJson() throws JSONException {
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("MessagingToken", notificationToken);

    return jsonObject;
  }
}
