/*
 * Wraps an org.json object and reads typed values from it under one missing-value rule: a key that
 * is absent or holds JSON null makes a required read throw IncompleteException naming that key,
 * and an optional read return null. Each typed getter has a one-argument form that passes required
 * as true. Model constructors such as the location and operator ones fill their fields through
 * these getters.
 */
package pellevio.montirid.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSON {
  /**
   * The wrapped object; every getter reads from it and none writes to it.
   */
  private final JSONObject jsonObject;

  public JSON(JSONObject jsonObject) {
    this.jsonObject = jsonObject;
  }

  /**
   * Wraps the nested object in a new JSON so lookups can chain; a value that is present but not an
   * object is rejected by getJSONObject with a JSONException.
   */
  public JSON getJSON(String key, boolean required) throws JSONException, IncompleteException {
    if (!jsonObject.has(key) || jsonObject.isNull(key)) {
      if (required) {
        throw new IncompleteException(key);
      } else {
        return null;
      }
    }

    JSONObject obj = jsonObject.getJSONObject(key);
    if (required && obj == null) {
      throw new IncompleteException(key);
    }

    return new JSON(obj);
  }

  public JSON getJSON(String key) throws JSONException, IncompleteException {
    return this.getJSON(key, true);
  }

  /**
   * Wraps each element in its own JSON, keeping order; every element must be a JSON object or its
   * cast fails. An empty array gives an empty result, not null.
   */
  public JSON[] getArray(String key, boolean required) throws JSONException, IncompleteException {
    if (!jsonObject.has(key) || jsonObject.isNull(key)) {
      if (required) {
        throw new IncompleteException(key);
      } else {
        return null;
      }
    }

    JSONArray arr = jsonObject.getJSONArray(key);
    if (required && arr == null) {
      throw new IncompleteException(key);
    }

    JSON result[] = new JSON[arr.length()];
    for (int i = 0; i < arr.length(); i++) {
      result[i] = new JSON((JSONObject) arr.get(i));
    }
    return result;
  }

  public JSON[] getArray(String key) throws JSONException, IncompleteException {
    return this.getArray(key, true);
  }

  public String getString(String key, boolean required) throws JSONException, IncompleteException {
    if (!jsonObject.has(key) || jsonObject.isNull(key)) {
      if (required) {
        throw new IncompleteException(key);
      } else {
        return null;
      }
    }

    String value = jsonObject.getString(key);
    if (required && value == null) {
      throw new IncompleteException(key);
    } else {
      return value;
    }
  }

  public String getString(String key) throws JSONException, IncompleteException {
    return this.getString(key, true);
  }

  /**
   * Returns a boxed Double so an optional missing key can yield null; the primitive overload below
   * unboxes it, which never meets null because the required path throws first.
   */
  public Double getDouble(String key, boolean required) throws JSONException, IncompleteException {
    if (!jsonObject.has(key) || jsonObject.isNull(key)) {
      if (required) {
        throw new IncompleteException(key);
      } else {
        return null;
      }
    } else {
      return jsonObject.getDouble(key);
    }
  }

  public double getDouble(String key) throws JSONException, IncompleteException {
    return this.getDouble(key, true);
  }

  public Integer getInt(String key, boolean required) throws JSONException, IncompleteException {
    if (!jsonObject.has(key) || jsonObject.isNull(key)) {
      if (required) {
        throw new IncompleteException(key);
      } else {
        return null;
      }
    } else {
      return jsonObject.getInt(key);
    }
  }

  public int getInt(String key) throws JSONException, IncompleteException {
    return this.getInt(key, true);
  }

  public Long getLong(String key, boolean required) throws JSONException, IncompleteException {
    if (!jsonObject.has(key) || jsonObject.isNull(key)) {
      if (required) {
        throw new IncompleteException(key);
      } else {
        return null;
      }
    } else {
      return jsonObject.getLong(key);
    }
  }

  public long getLong(String key) throws JSONException, IncompleteException {
    return this.getLong(key, true);
  }

  /**
   * Parses the text with the pattern below in the default time zone. With required false, text
   * that does not match returns null just like a missing key; with required true the
   * ParseException propagates.
   */
  public Date getDate(String key, boolean required) throws JSONException, IncompleteException, ParseException {
    if (!jsonObject.has(key) || jsonObject.isNull(key)) {
      if (required) {
        throw new IncompleteException(key);
      } else {
        return null;
      }
    } else {
      Date date = null;
      String dateStr = jsonObject.getString(key);
      if (dateStr != null) {
        // SimpleDateFormat holds parse state, so a new one is made per call rather than shared.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        try {
          date = sdf.parse(dateStr);
        } catch (ParseException ex) {
          if (required) {
            throw ex;
          }
        }
      } else if (required) {
        throw new IncompleteException(key);
      }
      return date;
    }
  }

  public Date getDate(String key) throws JSONException, IncompleteException, ParseException {
    return getDate(key, true);
  }

  /**
   * An optional missing key yields false here rather than null, so absence and an explicit false
   * look the same to the caller.
   */
  public Boolean getBoolean(String key, boolean required) throws JSONException, IncompleteException {
    if (!jsonObject.has(key) || jsonObject.isNull(key)) {
      if (required) {
        throw new IncompleteException(key);
      } else {
        return false;
      }
    }

    return jsonObject.getBoolean(key);
  }
}
