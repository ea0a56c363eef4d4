package jp.peltevik.apps.gpsonetime;

import android.annotation.SuppressLint;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.os.ResultReceiver;

import jp.peltevik.apps.gpsonetime.utils.NetworkChecker;

/**
 * Codes handled: 0 posts the result, 2 retries while the network is up, and 1 reports the error at
 * once. Any other code posts nothing.
 */
@SuppressLint("ParcelCreator")
class LocationResultReceiver extends ResultReceiver {

    final MainActivity activity;

    /**
     * Create a new ResultReceive to receive results.  Your
     * {@link #onReceiveResult} method will be called from the thread running
     * <var>handler</var> if given, or from an arbitrary thread if null.
     *
     * @param handler Handler thread handling upcoming messages.
     */
    public LocationResultReceiver(MainActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    /**
     * Marshals a geocode error condition to the UI thread
     */
    private void postResult(int searchType, int resultCode, ParcelUuid cardId) {
        activity.runOnUiThread(new ErrorRunnable(this, searchType, resultCode, cardId));
    }

    /**
     * Tries to schedule a request retry attempt.
     */
    private boolean scheduleRetry(int searchType) {
        // geocodeAttempt starts at 0 for a new query, so failures at 0 and 1 each schedule a
        // retry, and the third failure posts the error.
        boolean couldRetry;

        // queue a retry if possible.
        if (activity.geocodeAttempt < 2) {
            activity.geocodeAttempt++;
            // schedule retry
            new Handler().postDelayed(new RetryRunnable(this, searchType), 300);
            couldRetry = true;
        } else {
            couldRetry = false;
        }
        return couldRetry;
    }

    /**
     * Receives the geocode result to post it on the map
     *
     * @param resultCode the result code
     * @param resultData the result data
     */
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {

        // extract the request constraints from the bundle
        int searchType = resultData.getInt("jp.peltevik.apps.gpsonetime.result_search_type");
        Address address = resultData.getParcelable("jp.peltevik.apps.gpsonetime.result_address");
        ParcelUuid cardId = resultData.getParcelable("jp.peltevik.apps.gpsonetime.result_card_id");

        if (resultCode == 0) {
            // search by address
            if (searchType == 1) {
                // validated that the result contains a lat and lon
                if ((address != null) && address.hasLatitude() && address.hasLongitude()) {
                    activity.runOnUiThread(new ShowAddressRunnable(this, address));
                }
            } else if (searchType == 2) {
                // search by location
                activity.runOnUiThread(new SearchResultRunnable(this, resultCode, address, cardId));
            }
        } else if (resultCode == 2) {
            boolean showErrorMessage = true;
            // While the network is connected, retry before posting the error.
            if (NetworkChecker.isNetworkAvailable(activity.getApplicationContext())) {
                showErrorMessage = !scheduleRetry(searchType);
            }
            if (showErrorMessage) postResult(searchType, resultCode, cardId);
        } else if (resultCode == 1) {
            postResult(searchType, resultCode, cardId);
        }
        // Cleared for every code, including when a retry has just been scheduled.
        activity.geocodeRequested = false;
    }
}
