package id.mime.pro.dewabet.utils;

import android.content.Context;
import android.content.SharedPreferences;

import id.mime.pro.dewabet.BuildConfig;

/**
 * Reads and writes the app's settings in one private preferences file.
 */
public class PreferenceConnector {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(BuildConfig.APPLICATION_ID, Context.MODE_PRIVATE);
    }

    public static String readString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    /**
     * A null value removes the key, so the next read returns its default.
     */
    public static void writeString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }
}
