/*
 * Reports a failed geocode on the UI thread. An address search (type 1) shows a
 * service-unavailable snackbar. A location search (type 2) passes the result code and a null
 * address to applyGeocodeResult for the given card.
 */
package jp.peltevik.apps.gpsonetime;

import android.os.ParcelUuid;

class ErrorRunnable implements Runnable {

    final int searchType;
    final int resultCode;
    final ParcelUuid cardId;
    final LocationResultReceiver receiver;

    ErrorRunnable(LocationResultReceiver receiver, int searchType, int resultCode, ParcelUuid cardId) {
        this.receiver = receiver;
        this.searchType = searchType;
        this.resultCode = resultCode;
        this.cardId = cardId;
    }

    @Override
    public void run() {
        if (searchType == 1) {
            receiver.activity.showSnackbar(receiver.activity.getString(R.string.geo_coder_error_service_not_available));
        } else if (searchType == 2) {
            receiver.activity.applyGeocodeResult(resultCode, null, cardId);
        }

        // Progress is hidden for every search type, including types other than 1 and 2.
        receiver.activity.hideProgress();
    }
}
