/*
 * Deferred task that highlights on the map the record it was given at construction, when it runs.
 */
package jp.peltevik.apps.gpsonetime.fragments;

import jp.peltevik.apps.gpsonetime.model.LocationData;

class ShowRecordRunnable implements Runnable {
	private final MainMapsFragment fragment;
	private final LocationData record;
	
	ShowRecordRunnable(MainMapsFragment fragment, LocationData record) {
		this.fragment = fragment;
		this.record = record;
	}
	
	@Override
	public void run() {
		fragment.highlightItem(record);
	}
}
