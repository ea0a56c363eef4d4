/*
 * Deferred task that looks up the record whose id is in highlightClusterId and highlights it,
 * doing nothing when no record is found.
 */
package jp.peltevik.apps.gpsonetime.fragments;

import jp.peltevik.apps.gpsonetime.model.LocationData;

class ShowCurrentRecordRunnable implements Runnable {
	private final MainMapsFragment fragment;
	
	ShowCurrentRecordRunnable(MainMapsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		LocationData location = fragment.findById(fragment.highlightClusterId);
		if (location != null)
			fragment.setItemHighlight(location, true);
	}
}
