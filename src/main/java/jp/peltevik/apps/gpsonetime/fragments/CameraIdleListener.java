/*
 * When the map camera stops moving, this copies the camera target into the fragment's lastLocation
 * and reports it to the center listener, if one is set. It then stores the new zoom and forwards
 * the idle event to the cluster manager so it can re-cluster for the new view.
 */
package jp.peltevik.apps.gpsonetime.fragments;

import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

class CameraIdleListener implements GoogleMap.OnCameraIdleListener {
	private final MainMapsFragment fragment;
	
	CameraIdleListener(MainMapsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onCameraIdle() {
		CameraPosition center = fragment.googleMap.getCameraPosition();
		double latitude = center.target.latitude;
		double longitude = center.target.longitude;
		fragment.lastLocation.setLatitude(latitude);
		fragment.lastLocation.setLongitude(longitude);
		
		if (fragment.mapListener != null)
			fragment.mapListener.onCenterChanged(latitude, longitude);
		
		Log.i(MainMapsFragment.TAG, "--> Set Center Lat : " + fragment.lastLocation.getLatitude());
		Log.i(MainMapsFragment.TAG, "--> Set Center Lon : " + fragment.lastLocation.getLongitude());
		
		if (center.zoom != fragment.zoomLevel)
			fragment.zoomLevel = center.zoom;
		
		// clusterManager may still be null, and then forwarding is skipped.
		if (fragment.clusterManager != null)
			fragment.clusterManager.onCameraIdle();
	}
}
