/*
 * Receives the map center after the camera stops moving.
 */
package jp.peltevik.apps.gpsonetime.fragments;

public interface OnCenterChangedListener {

	void onCenterChanged(double latitude, double longitude);
}
