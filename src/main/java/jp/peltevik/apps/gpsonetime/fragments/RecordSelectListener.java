package jp.peltevik.apps.gpsonetime.fragments;

import jp.peltevik.apps.gpsonetime.model.LocationData;
import jp.peltevik.apps.gpsonetime.views.RecordClickListener;

/**
 * Passes a tapped record to the host listener, if one is set, before dismissing the fragment.
 */
class RecordSelectListener implements RecordClickListener {
	private final GpsRecordsDialogFragment fragment;
	
	RecordSelectListener(GpsRecordsDialogFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onRecordClick(LocationData subListItem) {
		if (fragment.listener != null)
			fragment.listener.onRecordSelected(subListItem);
		fragment.dismiss();
	}
}
