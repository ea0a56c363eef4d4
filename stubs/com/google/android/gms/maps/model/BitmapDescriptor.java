// Stand-in for Google Play services maps: a marker image, keeping the drawable resource id or
// the bitmap it was made from.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final int resourceId;  // 0 when made from a bitmap
    private final Bitmap bitmap;   // null when made from a resource

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    public int getResourceId() {
        return resourceId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BitmapDescriptor)) {
            return false;
        }
        BitmapDescriptor other = (BitmapDescriptor) o;
        return resourceId == other.resourceId && bitmap == other.bitmap;
    }

    @Override
    public int hashCode() {
        return 31 * resourceId + (bitmap != null ? bitmap.hashCode() : 0);
    }

    @Override
    public String toString() {
        return bitmap != null ? "BitmapDescriptor{bitmap}" : "BitmapDescriptor{resourceId=" + resourceId + "}";
    }
}
