// Stand-in for Google Play services location: passes location requests on to the platform
// LocationManager (GPS for high accuracy; otherwise network if enabled, else GPS) and hands each
// fix to the app's listener, stopping after the requested number of fixes.
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<LocationListener, Forwarder> forwarders = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /** Throws SecurityException when the app lacks the location permission the provider needs. */
    public PendingResult<Status> requestLocationUpdates(
            GoogleApiClient client, LocationRequest request, LocationListener listener) {
        // The real API throws IllegalStateException while the client is not yet connected, but
        // this stub never checks the client's connection state.
        Context context = client.getContext();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = LocationManager.GPS_PROVIDER;
        if (request.getPriority() != LocationRequest.PRIORITY_HIGH_ACCURACY
                && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        requirePermission(context, provider);

        stop(listener);
        Forwarder forwarder = new Forwarder(manager, listener, request.getNumUpdates());
        // Fixes always arrive on the main looper here, whereas the real call delivers them on the
        // calling thread, which must be a looper thread.
        manager.requestLocationUpdates(provider, request.getInterval(),
                request.getSmallestDisplacement(), forwarder, Looper.getMainLooper());
        forwarders.put(listener, forwarder);
        return new PendingResult<>(new Status(LocationSettingsStatusCodes.SUCCESS));
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        stop(listener);
        return new PendingResult<>(new Status(LocationSettingsStatusCodes.SUCCESS));
    }

    private void stop(LocationListener listener) {
        Forwarder forwarder = forwarders.remove(listener);
        if (forwarder != null) {
            forwarder.manager.removeUpdates(forwarder);
        }
    }

    /** The platform's rule: GPS needs fine location; network needs fine or coarse. */
    private static void requirePermission(Context context, String provider) {
        boolean fine = granted(context, Manifest.permission.ACCESS_FINE_LOCATION);
        boolean coarse = granted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (LocationManager.GPS_PROVIDER.equals(provider) ? !fine : !(fine || coarse)) {
            throw new SecurityException("Location permission missing for provider " + provider);
        }
    }

    private static boolean granted(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Platform listener that hands fixes on to one app listener. */
    private final class Forwarder implements android.location.LocationListener {
        final LocationManager manager;
        private final LocationListener listener;
        private final int numUpdates;
        private int delivered;

        Forwarder(LocationManager manager, LocationListener listener, int numUpdates) {
            this.manager = manager;
            this.listener = listener;
            this.numUpdates = numUpdates;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (delivered >= numUpdates) {
                return;
            }
            delivered++;
            if (delivered >= numUpdates && forwarders.get(listener) == this) {
                stop(listener);
            }
            listener.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
