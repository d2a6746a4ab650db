/*
 * Stores and reads the user's chosen language under the "language" key through STATE;
 * setLanguage(null) removes the key, so getLanguage returns null again.
 */
package pellevio.montirid.data;

import android.content.Context;

import java.util.Locale;

public class LOCALE {
    static public final Locale INDONESIA = new Locale("id", "ID");

    static public String getLanguage(Context context)  {
        return STATE.getStringValue(context, "language", null);
    }

    static public void setLanguage(Context context, String language)  {
        if (language != null)  {
            STATE.setStringValue(context, "language", language);
        }
        else  {
            STATE.removeValue(context, "language");
        }
    }

}
