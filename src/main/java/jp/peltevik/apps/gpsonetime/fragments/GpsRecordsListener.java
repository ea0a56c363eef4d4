/*
 * Callbacks a host gets from the records dialog when a record is tapped or deleted.
 */
package jp.peltevik.apps.gpsonetime.fragments;

import java.util.UUID;

import jp.peltevik.apps.gpsonetime.model.LocationData;

public interface GpsRecordsListener {
	
	void onRecordSelected(LocationData location);
	
	void onRecordDeleted(UUID uuid);
}
