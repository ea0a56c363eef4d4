/*
 * Keeps the Google API client connection in step with GPS tracking. A suspended connection is
 * reconnected at once. On connect, GPS restarts only if the fragment's requestingGps flag shows
 * tracking was on.
 */
package jp.peltevik.apps.gpsonetime.fragments;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

class MapsConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
	private final MainMapsFragment fragment;
	
	MapsConnectionCallbacks(MainMapsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onConnectionSuspended(int i) {
		Log.i(MainMapsFragment.TAG, "--> GoogleApiClient Suspended : " + i);
		fragment.connectApiClient();
	}
	
	@Override
	public void onConnected(Bundle bundle) {
		Log.i(MainMapsFragment.TAG, "--> GoogleApiClient onConnected : GPS Requesting = " + fragment.requestingGps);
		if (fragment.requestingGps)
			fragment.startGps();
	}
}
