/*
 * Saves and reads string values by key in one shared preferences file named "SPH", opened in
 * private mode (0) on every call.
 */
package com.valreto.soldelin;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    public static synchronized void putPreference(Context context, String key, String value) {
        SharedPreferences sph = context.getSharedPreferences("SPH", 0);
        SharedPreferences.Editor ed = sph.edit();
        ed.putString(key, value);
        // commit() writes synchronously, so the value is stored before this synchronized method
        // returns.
        ed.commit();
    }

    public static String getPreference(Context context, String key) {
        SharedPreferences sph = context.getSharedPreferences("SPH", 0);
        // Returns null when the key has never been stored.
        return sph.getString(key, null);
    }
}
