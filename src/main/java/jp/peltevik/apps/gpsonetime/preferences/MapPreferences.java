/*
 * Saves and restores the map's camera state (center, zoom, map type) and the plot mode in default
 * SharedPreferences, under literal keys that saveMapState and the getters must share. Latitude and
 * longitude are kept as the 64-bit pattern of the double, since SharedPreferences has no double
 * type.
 */
package jp.peltevik.apps.gpsonetime.preferences;

import android.content.Context;
import android.location.Location;
import android.preference.PreferenceManager;

public class MapPreferences {

    /**
     * The default is turned into bits only so it can pass through getLong, and it is decoded back
     * afterwards; with nothing stored, a default of 35.0 comes back as 35.0.
     */
    public static double getMapCenterLat(Context context, double defaultLat) {
        long lat = PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("map_center_lat", Double.doubleToLongBits(defaultLat));
        return Double.longBitsToDouble(lat);
    }

    public static float getZoomLevel(Context context, float defaultLevel) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getFloat("zoom_level", defaultLevel);
    }

    public static int getMapType(Context context, int defaultType) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("map_type", defaultType);
    }

    /**
     * All five values go through one editor and one apply, so they are stored together; center
     * must be non-null because its latitude and longitude are read directly.
     */
    public static void saveMapState(Context context, Location center, float zoomLevel, int type, boolean isPlotMode) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("map_center_lat", Double.doubleToRawLongBits(center.getLatitude()))
                .putLong("map_center_lon", Double.doubleToRawLongBits(center.getLongitude()))
                .putFloat("zoom_level", zoomLevel)
                .putInt("map_type", type)
                .putBoolean("plot_mode", isPlotMode)
                .apply();
    }

    public static boolean isPlotMode(Context context, boolean defaultPlotMode) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("plot_mode", defaultPlotMode);
    }

    public static double getMapCenterLon(Context context, double defaultLon) {
        final long lon = PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("map_center_lon", Double.doubleToLongBits(defaultLon));
        return Double.longBitsToDouble(lon);
    }
}
