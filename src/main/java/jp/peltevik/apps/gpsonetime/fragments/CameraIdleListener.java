package jp.peltevik.apps.gpsonetime.fragments;

import android.util.Log;

import com.google.android.gms.maps.model.CameraPosition;

class CameraIdleListener implements com.google.android.gms.maps.d {
	private final MainMapsFragment fragment;
	
	CameraIdleListener(MainMapsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void a() {
		// lastLocation always mirrors the last reported center. mapListener is told about each
		// change.
		CameraPosition center = fragment.googleMap.a();
		double latitude = center.a.a;
		double longitude = center.a.b;
		fragment.lastLocation.setLatitude(latitude);
		fragment.lastLocation.setLongitude(longitude);
		
		if (fragment.mapListener != null)
			fragment.mapListener.onCenterChanged(latitude, longitude);
		
		Log.i(MainMapsFragment.TAG, "--> Set Center Lat : " + fragment.lastLocation.getLatitude());
		Log.i(MainMapsFragment.TAG, "--> Set Center Lon : " + fragment.lastLocation.getLongitude());
		
		if (center.b != fragment.zoomLevel)
			fragment.zoomLevel = center.b;
		
		// clusterManager may still be null here, so it is checked on every call.
		if (fragment.clusterManager != null)
			fragment.clusterManager.a();
	}
}
