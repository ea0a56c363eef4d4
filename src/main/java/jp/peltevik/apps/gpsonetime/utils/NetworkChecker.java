/*
 * Reports whether the active network is connected or still connecting, using the system
 * ConnectivityManager.
 */
package jp.peltevik.apps.gpsonetime.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {

    public static boolean isNetworkAvailable(Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isAvailable = false;
        if (connectivityManager != null) {
            final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // A missing connectivity service or no active network gives false; a network that is
            // still connecting counts as available.
            isAvailable = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        }
        return isAvailable;
    }
}
