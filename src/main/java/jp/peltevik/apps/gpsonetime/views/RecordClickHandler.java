/*
 * Click listener tied to one LocationData row; on click it passes that record to the adapter's
 * RecordClickListener, read at click time.
 */
package jp.peltevik.apps.gpsonetime.views;

import android.view.View;

import jp.peltevik.apps.gpsonetime.model.LocationData;

class RecordClickHandler implements View.OnClickListener {

    final GpsRecordAdapter adapter;
    final LocationData location;

    RecordClickHandler(GpsRecordAdapter adapter, LocationData location) {
        this.adapter = adapter;
        this.location = location;
    }

    @Override
    public void onClick(View view) {
        adapter.listener.onRecordClick(this.location);
    }

}
