/*
 * Person record read through the JSON reader with name as its only required key; id, phone, email,
 * pic and gender are optional and stay null when missing. The empty constructor leaves every field
 * null.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;

import org.json.JSONException;

public class OperatorV2 extends GsonObject {
  @Expose
  public String id;

  @Expose
  public String name;

  @Expose
  public String phone;

  @Expose
  public String email;

  @Expose
  public String pic;

  @Expose
  public String gender;

  public OperatorV2() { }

  public OperatorV2(JSON json) throws JSONException, IncompleteException {
    id = json.getString("id", false);
    name = json.getString("name");
    phone = json.getString("phone", false);
    email = json.getString("email", false);
    pic = json.getString("pic", false);
    gender = json.getString("gender", false);
  }
}
