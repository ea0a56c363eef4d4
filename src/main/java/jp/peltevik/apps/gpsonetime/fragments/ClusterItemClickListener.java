/*
 * Handles a tap on a single clustered record. It asks the plot listener, if any, to delete that
 * record by id, then highlights it. Returning true consumes the tap.
 */
package jp.peltevik.apps.gpsonetime.fragments;

import com.google.maps.android.clustering.ClusterManager;

import jp.peltevik.apps.gpsonetime.model.LocationData;

class ClusterItemClickListener implements ClusterManager.OnClusterItemClickListener<LocationData> {
	private final MainMapsFragment fragment;
	
	ClusterItemClickListener(MainMapsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public boolean onClusterItemClick(LocationData location) {
		
		if (fragment.plotListener != null)
			fragment.plotListener.onDeleteRequested(location.getId());
		
		fragment.highlightItem(location);
		return true;
	}
}
