/*
 * Drives plot mode from the navigation switch. Turning it on records the switch as the last action
 * and calls togglePlot; turning it off disables plot mode on the map fragment, and neither happens
 * without a map fragment.
 */
package jp.peltevik.apps.gpsonetime;

import android.widget.CompoundButton;

class NavPlotSwitchListener implements CompoundButton.OnCheckedChangeListener {

    final MainActivity activity;

    NavPlotSwitchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        if (activity.getMapFragment() != null) {
            if (isChecked) {
                activity.lastActionId = R.id.nav_plot_switch;
                activity.togglePlot();
            } else {
                activity.getMapFragment().disablePlotMode();
            }
        }
    }
}
