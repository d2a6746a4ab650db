/*
 * Car record filled either by Gson through the empty constructor or by hand from a JSON wrapper.
 * It holds the year twice, as text and as an Integer, read from separate keys.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;

import org.json.JSONException;

public class CarV2 extends GsonObject {

  @Expose
  public Integer carId;

  @Expose
  public Integer custCarId;

  @Expose
  public String make;

  @Expose
  public String model;

  @Expose
  public String year;

  @Expose
  public Integer yearInt;

  @Expose
  public String trim;

  @Expose
  public Integer orders;

  public CarV2() {}

  /**
   * carId, make, model and trim use the one-argument readers, while the other fields pass false.
   * Any read failure propagates as JSONException or IncompleteException.
   */
  public CarV2(JSON jso) throws JSONException, IncompleteException {

    carId = jso.getInt("carId");
    custCarId = jso.getInt("custCarId", false);
    make = jso.getString("make");
    model = jso.getString("model");
    year = jso.getString("year", false);
    yearInt = jso.getInt("yearInt", false);
    trim = jso.getString("trim");
    orders = jso.getInt("orders", false);
  }
}
