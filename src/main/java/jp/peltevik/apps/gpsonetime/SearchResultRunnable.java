/*
 * Hands a successful location-search geocode result, with its address and card id, to
 * applyGeocodeResult; LocationResultReceiver posts it through runOnUiThread so the activity is
 * updated on the UI thread.
 */
package jp.peltevik.apps.gpsonetime;

import android.location.Address;
import android.os.ParcelUuid;

class SearchResultRunnable implements Runnable {

    final int resultCode;
    final Address address;
    final ParcelUuid cardId;
    final LocationResultReceiver receiver;

    SearchResultRunnable(LocationResultReceiver receiver, int resultCode, Address address, ParcelUuid cardId) {
        this.receiver = receiver;
        this.resultCode = resultCode;
        this.address = address;
        this.cardId = cardId;
    }

    @Override
    public void run() {
        // post the result on the map
        receiver.activity.applyGeocodeResult(resultCode, address, cardId);
    }
}
