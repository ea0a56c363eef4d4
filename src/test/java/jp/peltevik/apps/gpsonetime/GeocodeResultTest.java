/*
 * Checks what reverse geocoding of a recorded position does to the info card, the database and the
 * map plot, and which result codes the geocoding service sends. Most tests tap the GPS button in
 * manual mode and set the fake geocoder's addresses or failure. They then run the service intent
 * the app started through TestSupport.runGeocodeService and read the card. The last test drives
 * the service directly through request and run, whose anonymous receiver writes the static code
 * and data fields.
 */
package jp.peltevik.apps.gpsonetime;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.ResultReceiver;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.UUID;

import jp.peltevik.apps.gpsonetime.database.LocationDao;
import jp.peltevik.apps.gpsonetime.model.LocationData;
import jp.peltevik.apps.gpsonetime.preferences.AppSettings;
import jp.peltevik.apps.gpsonetime.TestSupport.FakeGeocoder;
import jp.peltevik.apps.gpsonetime.services.GeoCoderIntentService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Reverse geocoding of a recorded position (manual mode: the tap records the map centre). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeGeocoder.class)
public class GeocodeResultTest {

    /**
     * Prefix of the intent extra keys and result keys that the service reads and writes.
     */
    private static final String P = "jp.peltevik.apps.gpsonetime.";
    /**
     * One card id for the whole class, so the result bundle can be checked against what request
     * put in.
     */
    private static final UUID CARD = UUID.randomUUID();
    /**
     * Static because the receiver is built in the static request method; run resets it to -1, so
     * -1 means nothing was sent.
     */
    private static int code;
    private static Bundle data;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        AppSettings.setGpsMode(RuntimeEnvironment.getApplication(), "MANUAL");
        // Manual mode records the map centre on the tap without asking for a location permission.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
    }

    private void record(Exception failure) {
        activity.findViewById(R.id.fab_gps).performClick();
        TestSupport.idle();
        // Set after the tap, so only the service runs that follow see the failure.
        FakeGeocoder.failure = failure;
    }

    /** Whether the card's address reads as the given text or string resource. */
    private boolean card(Object text) {
        // An Integer is taken as a string resource id and resolved first; any other object is
        // compared as text.
        return ((TextView) activity.findViewById(R.id.info_card_address)).getText().toString()
                .equals(text instanceof Integer ? activity.getString((Integer) text) : text);
    }

    /** Waits out the retry delay: was another request started? */
    private boolean retried() {
        // Advances the main looper's clock by 300 ms so that a delayed retry gets to start its
        // service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // runGeocodeService takes the started intent off the queue, so an intent still queued here
        // was started after that run.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null;
    }

    @Test
    public void addressGoesOnCardIntoDatabaseAndPlot() throws Exception {
        // Plot mode is turned on before recording so the stored point is also added to the cluster
        // manager.
        activity.getMapFragment().enablePlotMode();
        record(null);
        FakeGeocoder.addresses.add(TestSupport.address(-33.87, 151.2, "George St 1"));
        TestSupport.runGeocodeService();

        assertTrue(card("George St 1"));
        LocationData stored = LocationDao.getInstance(activity).getAllLocations().get(0);
        // The Locale.JAPAN of TestSupport.address gives the locale string "ja,JP" next to the
        // address line.
        assertEquals("George St 1 ja,JP", stored.getAddressText() + " " + stored.getLocaleString());
        // clusterManager is private, so it is read by reflection; one item means the single record
        // was plotted.
        Field field = activity.getMapFragment().getClass().getDeclaredField("clusterManager");
        field.setAccessible(true);
        assertEquals(1, ((ClusterManager<?>) field.get(activity.getMapFragment())).getAlgorithm().getItems().size());
    }

    @Test
    public void noAddressShowsNoAddressText() {
        record(null);
        // No addresses are queued, so the fake geocoder answers with an empty list.
        TestSupport.runGeocodeService();
        assertTrue(card(R.string.geo_coder_error_no_address_found));
    }

    @Test
    public void serviceErrorRetriesTwiceWhileNetworkIsUp() {
        record(new IOException());
        // Two runs that each fail with an IOException leave the card searching and start a further
        // request; the third run starts none and shows the service error.
        for (int run = 0; run < 2; run++) {
            TestSupport.runGeocodeService();
            assertTrue(card(R.string.info_card_address_searching));
            assertTrue(retried());
        }
        TestSupport.runGeocodeService();
        assertFalse(retried());
        assertTrue(card(R.string.geo_coder_error_service_not_available));
    }

    @Test
    public void serviceErrorWithoutNetworkShowsAtOnce() {
        // A null active network makes the same IOException show its error at once instead of
        // retrying.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        record(new IOException());
        TestSupport.runGeocodeService();
        assertTrue(card(R.string.geo_coder_error_service_not_available));
        assertFalse(retried());
    }

    @Test
    public void missingDataAndBadCoordinatesPostNothing() {
        record(null);
        // getNextStartedService also removes the request from the queue, so retried later sees
        // only new starts.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Intent missing = new Intent(request);
        missing.removeExtra(P + "extra_location_data");
        // The copy lacks the location extra; both runs use the app's own receiver, and the card
        // must stay on the searching text.
        run(missing);
        FakeGeocoder.failure = new IllegalArgumentException();
        run(request);
        assertFalse(retried());
        assertTrue(card(R.string.info_card_address_searching));
    }

    /** The service's own answers, run with intents and a receiver of the test. */
    @Test
    public void serviceResultCodes() {
        // Search type 2 with no location extra gives 3.
        assertEquals(3, run(request(2, null)));
        // Search type 1 with an address string, while no addresses are queued, gives 1.
        assertEquals(1, run(request(1, null).putExtra(P + "extra_address_data", "Nowhere")));
        FakeGeocoder.failure = new IllegalArgumentException();
        // A geocoder that throws IllegalArgumentException gives 4.
        assertEquals(4, run(request(2, new LatLng(35.6, 139.7))));
        FakeGeocoder.failure = null;
        FakeGeocoder.addresses.add(TestSupport.address(35.6, 139.7, "Chiyoda 1"));
        // One queued address gives 0, and the result bundle carries back the card id sent in the
        // request.
        assertEquals(0, run(request(2, new LatLng(35.6, 139.7))));
        assertEquals(CARD, ((ParcelUuid) data.getParcelable(P + "result_card_id")).getUuid());
    }

    private static Intent request(int type, LatLng at) {
        // The receiver has a null handler, so the service's send calls onReceiveResult at once on
        // the same thread, before run returns.
        Intent intent = new Intent().putExtra(P + "extra_search_type", type)
                .putExtra(P + "extra_card_id", new ParcelUuid(CARD))
                .putExtra(P + "receiver", new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        code = resultCode;
                        data = resultData;
                    }
                });
        return at == null ? intent : intent.putExtra(P + "extra_location_data", at);
    }

    private static int run(Intent intent) {
        code = -1;
        // handleIntent does the service's work on the test thread, so code holds the result when
        // this returns.
        Robolectric.buildIntentService(GeoCoderIntentService.class, intent).create().handleIntent();
        return code;
    }
}
