// Stand-in for Google Play services maps: a camera change to apply (new target and/or zoom, or a
// zoom step).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;  // null keeps the current target
    private final float zoom;     // NaN keeps the current zoom
    private final float zoomBy;

    CameraUpdate(LatLng target, float zoom, float zoomBy) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }

    CameraPosition applyTo(CameraPosition current) {
        LatLng newTarget = target != null ? target : current.target;
        float newZoom = (Float.isNaN(zoom) ? current.zoom : zoom) + zoomBy;
        return new CameraPosition(newTarget, newZoom, current.tilt, current.bearing);
    }
}
