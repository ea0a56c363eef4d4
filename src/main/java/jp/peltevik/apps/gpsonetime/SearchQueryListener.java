/*
 * Starts an address geocode when the search view's query is submitted, then clears and collapses
 * the search view and shows progress.
 */
package jp.peltevik.apps.gpsonetime;

import android.support.v7.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener {
    final MainActivity activity;

    SearchQueryListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        // Resetting the count gives each new query its full retries; LocationResultReceiver
        // retries only while geocodeAttempt is below 2.
        activity.geocodeAttempt = 0;
        activity.startAddressGeocode(query);

        activity.searchView.setQuery("", false);
        activity.searchView.clearFocus();
        activity.searchView.setIconified(true);

        activity.showProgress();

        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
}
