/*
 * Customer profile filled either by Gson through the empty constructor or by hand from a JSON
 * wrapper.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;

import org.json.JSONException;

public class CustomerV2 extends GsonObject {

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

  public CustomerV2() {
  }

  /**
   * Only name uses the one-argument getString; id, phone, email, pic and gender pass false. Read
   * failures propagate as JSONException or IncompleteException.
   */
  public CustomerV2(JSON jso) throws JSONException, IncompleteException {

    this.id = jso.getString("id", false);
    this.name = jso.getString("name");
    this.phone = jso.getString("phone", false);
    this.email = jso.getString("email", false);
    this.pic = jso.getString("pic", false);
    this.gender = jso.getString("gender", false);

  }
}
