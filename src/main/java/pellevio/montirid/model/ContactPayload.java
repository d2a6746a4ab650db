/*
 * Contact name and phone, sent under lower-case keys inside ConsultationPayload.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContactPayload extends GsonObject {

  @Expose
  @SerializedName("name")
  public String name;

  @Expose
  @SerializedName("phone")
  public String phone;

}
