// Stand-in for Google Play services maps: told when a fragment's GoogleMap is ready to use.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
