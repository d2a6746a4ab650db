/*
 * Consultation request body that nests a CarPayload and a ContactPayload alongside an inquiry text
 * and a category. toJson writes it with lower-case keys, sending message as "inquiry".
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConsultationPayload extends GsonObject {

  @Expose
  @SerializedName("car")
  public CarPayload car;

  @Expose
  @SerializedName("inquiry")
  public String message;

  @Expose
  @SerializedName("category")
  public String category;

  @Expose
  @SerializedName("contact")
  public ContactPayload contact;

  public String toJson() {
    return GSON.toJson(this);
  }
}
