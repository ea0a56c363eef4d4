/*
 * Runs when the start-GPS request returns its status. It sets requestingGps to true, then
 * refreshes the progress indicator, which reads that flag.
 */
package jp.peltevik.apps.gpsonetime.fragments;

import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

class StartGpsCallback implements ResultCallback<Status> {
	private final MainMapsFragment fragment;
	
	StartGpsCallback(MainMapsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onResult(Status status) {
		Log.i(MainMapsFragment.TAG, "--> Start GPS : ResultCallback.");
		fragment.requestingGps = true;
		fragment.updateProgressVisibility();
	}
}
