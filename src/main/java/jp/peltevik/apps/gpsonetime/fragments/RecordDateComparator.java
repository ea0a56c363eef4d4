/*
 * Orders records by date, oldest first when ascending and newest first otherwise, by swapping
 * operands instead of negating the result.
 */
package jp.peltevik.apps.gpsonetime.fragments;

import java.util.Comparator;

import jp.peltevik.apps.gpsonetime.model.LocationData;

class RecordDateComparator implements Comparator<LocationData> {
	private final boolean ascending;
	private final GpsRecordsDialogFragment fragment;
	
	RecordDateComparator(GpsRecordsDialogFragment fragment, boolean ascending) {
		this.fragment = fragment;
		this.ascending = ascending;
	}
	
	public int compareDates(LocationData object1, LocationData object2) {
		// E.g. records dated the 1st and the 2nd: ascending gives a negative result, descending a
		// positive one.
		return ascending ? object1.getDate().compareTo(object2.getDate()) : object2.getDate().compareTo(object1.getDate());
	}
	
	@Override
	public int compare(LocationData object1, LocationData object2) {
		return compareDates(object1, object2);
	}
}
