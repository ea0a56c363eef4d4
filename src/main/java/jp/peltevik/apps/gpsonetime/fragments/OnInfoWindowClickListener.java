package jp.peltevik.apps.gpsonetime.fragments;

public interface OnInfoWindowClickListener {
	/**
	 * MarkerClickListener calls this when locationMarker is tapped, before the marker blinks again.
	 */
	void onInfoWindowClicked();
}
