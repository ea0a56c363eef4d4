/*
 * Draws each individual clustered record as an orange dot centered on its position, while groups
 * of records keep the library's default cluster rendering.
 */
package jp.peltevik.apps.gpsonetime.fragments;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import jp.peltevik.apps.gpsonetime.R;
import jp.peltevik.apps.gpsonetime.model.LocationData;

class MarkerClusterRenderer extends DefaultClusterRenderer<LocationData> {
	private final MainMapsFragment fragment;
	
	public MarkerClusterRenderer(MainMapsFragment fragment) {
		// The fragment's map and cluster manager must already exist when this is built, since they
		// are read here.
		super(fragment.getActivity().getApplicationContext(), fragment.googleMap, fragment.clusterManager);
		this.fragment = fragment;
	}
	
	@Override
	protected void onClusterItemRendered(LocationData location, Marker marker) {
		super.onClusterItemRendered(location, marker);
	}
	
	@Override
	protected void onBeforeClusterItemRendered(LocationData location, MarkerOptions markerOptions) {
		// TimeItem Marker
		markerOptions
				.anchor(0.5f, 0.5f)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.orange_dot));
	}
}
