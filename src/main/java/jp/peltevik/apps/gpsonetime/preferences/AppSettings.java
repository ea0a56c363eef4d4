/*
 * Reads and writes the user's settings in the app's default SharedPreferences, with each key
 * fetched from string resources on every call. Each getter passes its own fallback, so the
 * literals here act as the defaults until a value is saved. Only the GPS mode and auto-save have
 * setters here, and stored strings are returned as they are, with no check against a known set.
 */
package jp.peltevik.apps.gpsonetime.preferences;

import android.content.Context;
import android.preference.PreferenceManager;

import jp.peltevik.apps.gpsonetime.R;

public class AppSettings {

    /**
     * Falls back to "FAST" when nothing is stored; any other stored string comes back unchanged.
     */
    public static String getGpsMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.settings_key_gps_mode), "FAST");
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * getGpsMode call made right after already sees the new value.
     */
    public static void setGpsMode(Context context, String gpsMode) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.settings_key_gps_mode), gpsMode).apply();
    }

    public static void setAutoSave(Context context, boolean bAutoSave) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.settings_key_auto_save), bAutoSave).apply();
    }

    /**
     * Defaults to true, so auto-save is on until setAutoSave(context, false) is called.
     */
    public static boolean isAutoSave(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.settings_key_auto_save), true);
    }

    public static String getCoordinateFormat(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.settings_key_coordinate_format), "DD");
    }

    public static boolean isAddCountryName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.settings_key_add_country_name), false);
    }

    public static boolean isTimeHistoryOrder(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.settings_key_time_history_order), false);
    }

    public static boolean isAllowRetakePhoto(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.settings_key_allow_retake_photo), false);
    }

    /**
     * Defaults to true; ShareIntents attaches the photo to email only when this is on and the
     * photo file exists.
     */
    public static boolean isPhotoAttachment(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.settings_key_photo_attachment), true);
    }

    public static boolean isSnsWithPhoto(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.settings_key_sns_with_photo), false);
    }

    /**
     * ShareIntents builds a latitude/longitude map link when this is "1", which is also the
     * default. For any other value it builds an address link, provided an address is stored.
     */
    public static String getLinkedText(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.settings_key_linked_text), "1");
    }
}
