/*
 * Receives the LocationData of a tapped history row from RecordClickHandler.
 */
package jp.peltevik.apps.gpsonetime.views;

import jp.peltevik.apps.gpsonetime.model.LocationData;

public interface RecordClickListener {
    public void onRecordClick(LocationData record);
}
