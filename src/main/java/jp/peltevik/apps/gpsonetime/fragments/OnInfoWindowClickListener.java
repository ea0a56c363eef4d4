package jp.peltevik.apps.gpsonetime.fragments;

public interface OnInfoWindowClickListener {
	/**
	 * MarkerClickListener calls this when locationMarker is tapped, before the plot is reset.
	 */
	void onInfoWindowClicked();
}
