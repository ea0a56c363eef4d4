/*
 * Turns a toolbar spinner selection into a GPS mode on the map fragment, mapping the selected
 * GpsMethodInfo's index string FAST, OUTDOOR or MANUAL to modes 0, 1 and 2.
 */
package jp.peltevik.apps.gpsonetime;

import android.view.View;
import android.widget.AdapterView;

import jp.peltevik.apps.gpsonetime.model.GpsMethodInfo;

class GpsMethodSpinnerListener implements AdapterView.OnItemSelectedListener {

    final MainActivity activity;

    GpsMethodSpinnerListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

        // Selections are dropped while the activity's userInteracted flag is false, when they come
        // from a spinner other than spinner_toolbar, and when there is no map fragment.
        if (activity.userInteracted) {
            if (adapterView.getId() == R.id.spinner_toolbar) {
                if (activity.getMapFragment() != null) {
                    GpsMethodInfo gpsMethodInfo = (GpsMethodInfo) adapterView.getItemAtPosition(position);
                    if (gpsMethodInfo != null) {
                        // Any other index string, like a null item, leaves the mode unchanged.
                        switch (gpsMethodInfo.getGpsMethodIndex()) {
                            case "FAST":
                                activity.getMapFragment().setGpsMode(0);
                                break;
                            case "OUTDOOR":
                                activity.getMapFragment().setGpsMode(1);
                                break;
                            case "MANUAL":
                                activity.getMapFragment().setGpsMode(2);
                                break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
