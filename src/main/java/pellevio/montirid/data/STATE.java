/*
 * Wraps one private SharedPreferences file named "montir" with typed getters and setters, which
 * LOCALE also goes through. Every setter edits that file and calls apply, which updates the
 * in-memory values at once and writes to disk in the background.
 */
package pellevio.montirid.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class STATE {
    static public void removeValue(Context context, String name)  {
        SharedPreferences sharedPref = context.getSharedPreferences("montir", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(name);
        editor.apply();
    }

    static public String getStringValue(Context context, String name, String defaultValue)  {
        SharedPreferences sharedPref = context.getSharedPreferences("montir", Context.MODE_PRIVATE);

        return sharedPref.getString(name, defaultValue);
    }

    static public void setStringValue(Context context, String name, String value)  {
        SharedPreferences sharedPref = context.getSharedPreferences("montir", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(name, value);
        editor.apply();
    }

    /**
     * SharedPreferences has no double type, so the raw bits are stored as a long; getDoubleValue
     * turns them back exactly, for example 1.5 round-trips to 1.5.
     */
    static public void setDoubleValue(Context context, String name, double value)  {
        SharedPreferences sharedPref = context.getSharedPreferences("montir", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(name, Double.doubleToRawLongBits(value));
        editor.apply();
    }

    static public Double getDoubleValue(Context context, String name)  {
        SharedPreferences sharedPref = context.getSharedPreferences("montir", Context.MODE_PRIVATE);
        // The contains check makes an absent key give null instead of 0.0.
        if (sharedPref.contains(name))  {
            return Double.longBitsToDouble(sharedPref.getLong(name, Double.doubleToLongBits(0.0d)));
        }

        return null;

    }

    /**
     * Returns the value argument unchanged when name is absent.
     */
    static public Set<String> getStringSet(Context context, String name, Set<String> value)  {
        SharedPreferences sharedPref = context.getSharedPreferences("montir", Context.MODE_PRIVATE);

        return sharedPref.getStringSet(name, value);
    }

    static public void setStringSet(Context context, String name, Set<String> value)  {
        SharedPreferences sharedPref = context.getSharedPreferences("montir", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putStringSet(name, value);
        editor.apply();
    }

    /**
     * Removes every key in the file, including the language and the notification token.
     */
    static public void clear(Context context)  {
        SharedPreferences sharedPref = context.getSharedPreferences("montir", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.clear();
        editor.apply();
    }

    static public String getRegisteredNotificationToken(Context context)  {
        return getStringValue(context, "notification_token", null);
    }

    /**
     * Passing null deletes the key instead of storing null, so the getter then returns its null
     * default.
     */
    static public void setRegisteredNotificationToken(Context context, String token)  {
        if (token != null)  {
            setStringValue(context, "notification_token", token);
        }
        else  {
            removeValue(context, "notification_token");
        }
    }
}
