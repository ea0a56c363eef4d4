/*
 * Routes marker taps. The fragment's own location marker notifies the info-window listener and
 * restarts its blink, then returns false so the map still runs its default handling. Every other
 * marker goes to the cluster manager, whose result decides whether the tap is consumed.
 */
package jp.peltevik.apps.gpsonetime.fragments;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

class MarkerClickListener implements GoogleMap.OnMarkerClickListener {
	private final MainMapsFragment fragment;
	
	MarkerClickListener(MainMapsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		if (marker.equals(fragment.locationMarker)) {
			if (fragment.infoWindowListener != null) 
				fragment.infoWindowListener.onInfoWindowClicked();
			
			fragment.restartBlink();
			return false;
		}
		return fragment.clusterManager.onMarkerClick(marker);
	}
}
