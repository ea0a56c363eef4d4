// Stand-in for Google Play services maps: the visible region for one camera position and view
// size, worked out with web-mercator math (a world of 256 px * 2^zoom).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * The visible region here ignores the camera's tilt and bearing and is always a north-up box,
 * unlike Google Maps, whose region follows a tilted or rotated camera.
 */
public final class Projection {
    private final VisibleRegion visibleRegion;

    Projection(CameraPosition camera, int widthPx, int heightPx) {
        double worldSize = 256.0 * Math.pow(2.0, camera.zoom);
        double centerX = (camera.target.longitude + 180.0) / 360.0 * worldSize;
        double sinLat = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(camera.target.latitude))));
        double centerY = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * worldSize;

        double top = Math.max(0.0, centerY - heightPx / 2.0);
        double bottom = Math.min(worldSize, centerY + heightPx / 2.0);
        double north = latitudeAt(top, worldSize);
        double south = latitudeAt(bottom, worldSize);

        double west;
        double east;
        if (widthPx >= worldSize) {
            west = -180.0;
            east = Math.nextAfter(180.0, 0.0); // every longitude up to just below 180
        } else {
            west = (centerX - widthPx / 2.0) / worldSize * 360.0 - 180.0;
            east = (centerX + widthPx / 2.0) / worldSize * 360.0 - 180.0;
        }
        visibleRegion = new VisibleRegion(
                new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
    }

    private static double latitudeAt(double y, double worldSize) {
        double n = Math.PI * (1.0 - 2.0 * y / worldSize);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
