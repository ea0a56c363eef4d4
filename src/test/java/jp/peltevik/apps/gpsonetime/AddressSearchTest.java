/*
 * Drives MainActivity's toolbar search under Robolectric, with FakeGeocoder as the shadow for
 * geocoding. A submitted query should start GeoCoderIntentService with a search-type extra and an
 * address extra, and show the toolbar progress. TestSupport.runGeocodeService then runs that
 * service, and its result either moves the map camera or, after repeated IOExceptions, ends in a
 * snackbar. An empty query must start nothing.
 */
package jp.peltevik.apps.gpsonetime;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.time.Duration;

import jp.peltevik.apps.gpsonetime.TestSupport.FakeGeocoder;
import jp.peltevik.apps.gpsonetime.services.GeoCoderIntentService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Searching an address from the toolbar's search view. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeGeocoder.class)
public class AddressSearchTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Each test begins with an empty database. The click on the appcompat search button then
        // expands the search view, so every test submits into an open field, as the isIconified
        // check confirms.
        TestSupport.resetDatabase();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        assertTrue(activity.searchView.isShown());
        activity.searchView.findViewById(android.support.v7.appcompat.R.id.search_button).performClick();
        assertFalse(activity.searchView.isIconified());
    }

    /**
     * Visibility of the toolbar's progress bar, which shows while a geocode request is running.
     */
    private int progress() {
        return activity.findViewById(R.id.progress_toolbar).getVisibility();
    }

    @Test
    public void foundAddressMovesTheMap() {
        activity.searchView.setQuery("Tokyo Station", true);
        // peekNextStartedService reads the service intent without taking it off Robolectric's
        // queue of started services.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        assertEquals(GeoCoderIntentService.class.getName(), request.getComponent().getClassName());
        // The 0 default makes a missing extra fail the check against search type 1.
        assertEquals(1, request.getIntExtra("jp.peltevik.apps.gpsonetime.extra_search_type", 0));
        assertEquals("Tokyo Station", request.getStringExtra("jp.peltevik.apps.gpsonetime.extra_address_data"));
        assertEquals(View.VISIBLE, progress());
        // Submitting collapses the search view back to its icon.
        assertTrue(activity.searchView.isIconified());

        // The fake answers the next lookup with this address, so the camera must end on exactly
        // its coordinates.
        FakeGeocoder.addresses.add(TestSupport.address(35.6812, 139.7671, "Marunouchi 1"));
        TestSupport.runGeocodeService();
        assertEquals(new LatLng(35.6812, 139.7671), TestSupport.map(activity).getCameraPosition().target);
        assertEquals(View.GONE, progress());
    }

    @Test
    public void serviceErrorAfterTwoRetriesShowsSnackbar() {
        activity.searchView.setQuery("Tokyo Station", true);
        // Every lookup now throws IOException. Each pass runs the pending request and then idles
        // 300 ms of main-looper time, so a delayed retry is started before the next pass.
        FakeGeocoder.failure = new IOException();
        for (int run = 0; run < 3; run++) {
            TestSupport.runGeocodeService();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        // After the third failed run nothing more is started, and the snackbar inside main_content
        // carries the service-not-available text.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        TextView snackbar = activity.findViewById(R.id.main_content).findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.geo_coder_error_service_not_available), snackbar.getText().toString());
        assertEquals(View.GONE, progress());
    }

    @Test
    public void emptySubmissionChangesNothing() {
        // The camera target is read before submitting, so an unchanged position can be checked
        // afterwards.
        LatLng before = TestSupport.map(activity).getCameraPosition().target;
        activity.searchView.setQuery("", true);
        TestSupport.idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(before, TestSupport.map(activity).getCameraPosition().target);
    }
}
