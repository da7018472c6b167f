/*
 * Reads and writes single values in the private translate_prefs file, choosing the typed
 * SharedPreferences getter or putter from the runtime type of the default or value.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings, in one SharedPreferences file. */
public class Prefs {

    public static final String FILE_NAME = "translate_prefs";

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** The stored value of the default's type (String, Boolean, Integer, Long or Float). */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context);
        // A key must be read with the type it was written with, because SharedPreferences throws
        // ClassCastException on a mismatch. A null default matches no branch and falls to
        // getString, returning the stored String or null.
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        return sp.getString(key, (String) defaultValue);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any value not matched above must be a String or null; another type fails the cast
            // with ClassCastException.
            editor.putString(key, (String) value);
        }
        // apply updates the in-memory values at once and writes the file in the background.
        editor.apply();
    }
}
