package jp.peltevik.apps.gpsonetime.services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.os.ResultReceiver;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import jp.peltevik.apps.gpsonetime.R;
import jp.peltevik.apps.gpsonetime.utils.CoordinateFormat;

/**
 * This service is to find GPS lat/lon <-> address for display in the UI
 */
public class GeoCoderIntentService extends IntentService {

    /**
     * Assigned afresh from each intent in onHandleIntent. sendResult reads it, so it must be set
     * before any result is sent.
     */
    protected ResultReceiver receiver;

    /**
     * The name passed to the superclass names the worker thread that runs onHandleIntent.
     */
    public GeoCoderIntentService() {
        super("GeoCoderIntentService");
    }

    /**
     * Sends a resultCode and the found address to the receiver
     *
     * @param resultCode The reason to deliver the result, success/error
     * @param searchType The search type of the request
     * @param address    The found address, or null
     * @param id         The card id, or null
     */
    private void sendResult(int resultCode, int searchType, Address address, ParcelUuid id) {
        // Result codes sent are 0 success, 1 no address found, 2 geocoder I/O failure, 3 missing
        // input extra and 4 invalid argument. All three keys are always present; address and card
        // id may be null.
        Bundle bundle = new Bundle();
        bundle.putInt("jp.peltevik.apps.gpsonetime.result_search_type", searchType);
        bundle.putParcelable("jp.peltevik.apps.gpsonetime.result_address", address);
        bundle.putParcelable("jp.peltevik.apps.gpsonetime.result_card_id", id);

        receiver.send(resultCode, bundle);
    }

    /**
     * Logging only, and the address must be non-null. The address line is formatted only when the
     * max line index is above 0, so with one line or none an empty line is logged.
     */
    private void logAddress(Address address, int searchType) {
        Log.i("GeoCoderIntentService", "--> searchType : " +
                (searchType == 1 ? "USE_ADDRESS_NAME" :
                        searchType == 2 ? "USE_LOCATION_COORDINATE" : ""));
        int maxIndex = address.getMaxAddressLineIndex();
        Log.i("GeoCoderIntentService", "--> maxLineIndex : " + maxIndex);
        if (maxIndex > 0) {
            String addressLine = CoordinateFormat.formatAddress(address);
            Log.i("GeoCoderIntentService", "--> addressLine : " + addressLine);
        } else {
            Log.i("GeoCoderIntentService", "--> addressLine : ");
        }
        Log.i("GeoCoderIntentService", "--> countryName : " + address.getCountryName());
        Log.i("GeoCoderIntentService", "--> adminArea : " + address.getAdminArea());
        Log.i("GeoCoderIntentService", "--> locality : " + address.getLocality());
    }
    
    /**
     * Service gateway
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Holds the message for whichever error branch runs; it is only logged, never sent.
        String msg;

        // Get the receiver passed to the service
        receiver = intent.getParcelableExtra("jp.peltevik.apps.gpsonetime.receiver");
        // With no receiver nothing can be reported, so the intent is dropped after logging.
        if (receiver == null) {
            Log.wtf("GeoCoderIntentService", "No receiver received. There is nowhere to send the results.");
        } else {
            // 1: search by address name, 2: search by location coordinate
            int searchType = intent.getIntExtra("jp.peltevik.apps.gpsonetime.extra_search_type", 0);
            Log.i("GeoCoderIntentService", "FetchType : " + searchType);
            // A card id is read only for coordinate searches, so address-name searches always get
            // a null id back.
            ParcelUuid cardId = null;
            if (searchType == 2 &&
                    intent.hasExtra("jp.peltevik.apps.gpsonetime.extra_card_id")) {
                cardId = intent.getParcelableExtra("jp.peltevik.apps.gpsonetime.extra_card_id");
            }

            // A search type other than 1 or 2, including the default 0, passes this check, makes
            // no geocoder call, and is reported below as result 1 with no address.
            if ((searchType == 2
                    && !intent.hasExtra("jp.peltevik.apps.gpsonetime.extra_location_data")) ||
                    (searchType == 1
                            && !intent.hasExtra("jp.peltevik.apps.gpsonetime.extra_address_data"))) {
                // This result carries no card id, even when one was read above.
                msg = getString(R.string.geo_coder_error_no_location_data_provided);
                Log.wtf("GeoCoderIntentService", msg);
                // 3: no location data provided
                sendResult(3, searchType, null, null);
            } else {
                int resultType;
                // Uses the device's current default locale, so address text follows the system
                // language.
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());

                // Stays null if an exception is thrown or no branch runs; the check below treats
                // null like an empty list.
                List<Address> addresses = null;

                try {
                    /*
                    * Return 1 address.
                    */
                    if( searchType == 2 ) {
                        // Precondition: the location extra holds a LatLng.
                        LatLng location =
                                intent.getParcelableExtra("jp.peltevik.apps.gpsonetime.extra_location_data");
                        addresses = geocoder.getFromLocation(
                                location.latitude,
                                location.longitude, 1);
                    } else if( searchType == 1 ) {
                        // At most one result is requested, as in the coordinate branch.
                        addresses = geocoder.getFromLocationName(
                                intent.getStringExtra("jp.peltevik.apps.gpsonetime.extra_address_data"), 1);
                    }
                    // 1: no error, but no address found unless the list has one
                    resultType = 1;
                } catch (IOException ioException) {
                    // Catch network or other I/O problems
                    resultType = 2;
                    // Log an error and return an error message
                    msg = getString(R.string.geo_coder_error_service_not_available);
                    Log.e("GeoCoderIntentService", msg, ioException);

                } catch (IllegalArgumentException illegalArgumentException) {
                    // Catch invalid latitude or longitude values
                    resultType = 4;
                    msg = getString(R.string.geo_coder_error_invalid_lat_long_used);
                    // Log the error and return it
                    Log.e("GeoCoderIntentService", msg, illegalArgumentException);
                }

                // If no addresses found, send error to receiver
                if (addresses == null || addresses.size() == 0) {
                    // No exception occurred, so no address was found. Log a message.
                    if( resultType == 1) {
                        // Reached only when the call succeeded but returned nothing. Error cases
                        // keep their own code and message.
                        msg = getString(R.string.geo_coder_error_no_address_found);
                        Log.e("GeoCoderIntentService", msg);
                    }
                    // The card id is returned with failures too, so the receiver can tie the
                    // result to its card.
                    sendResult(resultType, searchType, null, cardId);
                } else {
                    // Only the first address is used; no more than one was requested.
                    Address address = addresses.get(0);
                    logAddress(address, searchType);
                    // 0: success
                    sendResult(0, searchType, address, cardId);
                }
            }
        }
    }
}
