/*
 * Moves the map camera to a geocoded address whose latitude and longitude LocationResultReceiver
 * has already checked. Without a map fragment the camera step is skipped, but progress is still
 * hidden.
 */
package jp.peltevik.apps.gpsonetime;

import android.location.Address;

class ShowAddressRunnable implements Runnable {

    final Address address;
    final LocationResultReceiver receiver;

    ShowAddressRunnable(LocationResultReceiver receiver, Address address) {
        this.receiver = receiver;
        this.address = address;
    }

    @Override
    public void run() {
        if (receiver.activity.getMapFragment() != null) {
            receiver.activity.getMapFragment().moveCamera(address.getLatitude(), address.getLongitude());
        }
        receiver.activity.hideProgress();
    }
}
