/*
 * Drives the map screen as a user records a position. Each test sets the GPS mode, starts
 * MainActivity, taps the GPS button and feeds platform fixes through the shadow location manager.
 * It then checks the map, the card list, the progress indicator, snackbars and stored rows. The
 * main looper is idled after taps and fixes so posted work runs before the checks. The shared fake
 * geocoder answers the geocoding request that a recording starts.
 */
package jp.peltevik.apps.gpsonetime;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;

import jp.peltevik.apps.gpsonetime.database.LocationDao;
import jp.peltevik.apps.gpsonetime.model.LocationData;
import jp.peltevik.apps.gpsonetime.preferences.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recording a position with the GPS button, as a person does it on the map screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.FakeGeocoder.class)
public class RecordPositionTest {

    /**
     * Set by start; the tests that pause or resume the activity need the controller.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // No activity is built here, since each test picks its GPS mode before starting.
        TestSupport.resetDatabase();
    }

    /** Starts the map screen with the given GPS mode in the settings. */
    private void start(String gpsMode) {
        // Written before the activity is built, so the activity reads this mode when it starts.
        AppSettings.setGpsMode(RuntimeEnvironment.getApplication(), gpsMode);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        TestSupport.idle();
    }

    private void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void tapGps() {
        activity.findViewById(R.id.fab_gps).performClick();
        TestSupport.idle();
    }

    private List<LocationData> stored() {
        return LocationDao.getInstance(activity).getAllLocations();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Whether a shown text view (a snackbar's among them) starts with the given text. */
    private static boolean showsText(View view, String text) {
        // isShown also needs every ancestor to be visible; a prefix match lets a longer text that
        // begins with the label count.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().startsWith(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Searches the whole decor view, where a shown snackbar's text view sits.
     */
    private boolean snackbarShows(int textId) {
        return showsText(activity.getWindow().getDecorView(), activity.getString(textId));
    }

    @Test
    public void fastModeAsksPermissionThenRecordsOneFix() {
        start("FAST");
        // No permission has been granted yet, so the tap asks for it with request code 6.
        activity.findViewById(R.id.fab_gps).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(6, request.requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The result is passed straight to the activity after the grant, so a later permission
        // check passes.
        activity.onRequestPermissionsResult(6, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Queued before the fix, because the fix starts the geocoding request that
        // runGeocodeService runs.
        TestSupport.FakeGeocoder.addresses.add(TestSupport.address(35.6895, 139.6917, "Nishi-Shinjuku 2-8-1"));
        TestSupport.deliverFix(LocationManager.GPS_PROVIDER, 35.6895, 139.6917, 12f);

        GoogleMap map = TestSupport.map(activity);
        assertEquals(35.6895, map.getCameraPosition().target.latitude, 1e-9);
        // The single fix gives one marker, one circle and one stored row.
        assertEquals(1, map.getMarkers().size());
        assertEquals(1, map.getCircles().size());
        List<LocationData> stored = LocationDao.getInstance(activity).getAllLocations();
        assertEquals(1, stored.size());

        // Geocoding fills both the stored row and the shown card with the queued address.
        TestSupport.runGeocodeService();
        assertEquals("Nishi-Shinjuku 2-8-1", LocationDao.getInstance(activity).getAllLocations().get(0).getAddressText());
        TextView address = activity.findViewById(R.id.info_card_address);
        assertNotNull(address);
        assertEquals("Nishi-Shinjuku 2-8-1", address.getText().toString());
    }

    @Test
    public void disabledGpsAsksForTheSettingsScreen() {
        start("FAST");
        grantLocation();
        ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        // With GPS off, the tap opens the location settings screen for a result with request code
        // 1.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        tapGps();
        ShadowActivity.IntentForResult resolution = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, resolution.requestCode);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, resolution.intent.getAction());

        // The cancelled result arrives while the activity is paused; after resume the activity
        // shows a dialog tagged dialog_message.
        controller.pause();
        shadowOf(activity).receiveResult(resolution.intent, Activity.RESULT_CANCELED, null);
        controller.resume();
        TestSupport.idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("dialog_message"));

        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With the provider on and RESULT_OK, the activity listens again and the next fix is
        // stored.
        shadowOf(activity).receiveResult(resolution.intent, Activity.RESULT_OK, null);
        TestSupport.deliverFix(LocationManager.GPS_PROVIDER, 35.0, 139.0, 8f);
        assertEquals(1, stored().size());
    }

    @Test
    public void secondTapWhileRequestingCancels() {
        start("FAST");
        grantLocation();
        tapGps();
        // The progress indicator shows while a fix is awaited.
        assertEquals(View.VISIBLE, visibility(R.id.progress_fab));

        // A second tap during the request cancels it: a snackbar shows, the progress indicator
        // goes, and a later fix stores nothing.
        tapGps();
        assertTrue(snackbarShows(R.string.snack_bar_canceled_text));
        assertEquals(View.GONE, visibility(R.id.progress_fab));
        TestSupport.deliverFix(LocationManager.GPS_PROVIDER, 35.0, 139.0, 8f);
        assertTrue(stored().isEmpty());
    }

    @Test
    public void outdoorModeSkipsTheFirstFix() {
        start("OUTDOOR");
        grantLocation();
        tapGps();
        // The first fix in outdoor mode is dropped and the request stays open.
        TestSupport.deliverFix(LocationManager.GPS_PROVIDER, 34.0, 135.0, 50f);
        assertTrue(stored().isEmpty());
        assertEquals(View.VISIBLE, visibility(R.id.progress_fab));

        // The platform passes on a GPS fix only a second (the requested interval) after the last.
        Location second = new Location(LocationManager.GPS_PROVIDER);
        second.setLatitude(34.5);
        second.setLongitude(135.5);
        second.setAccuracy(6f);
        second.setElapsedRealtimeNanos(2_000_000_000L);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(second);
        TestSupport.idle();
        // The stored row has the second fix's coordinates, the card list has one item, and the
        // progress indicator is gone.
        List<LocationData> records = stored();
        assertEquals(1, records.size());
        assertEquals(34.5, records.get(0).getLat(), 1e-9);
        assertEquals(135.5, records.get(0).getLon(), 1e-9);
        assertEquals(1, activity.cardAdapter.getItemCount());
        assertEquals(View.GONE, visibility(R.id.progress_fab));
    }

    @Test
    public void manualModeRecordsTheMapCentre() {
        start("MANUAL");
        // Manual mode shows crosshairs at the map centre.
        assertEquals(View.VISIBLE, visibility(R.id.map_cross_hairs));
        TestSupport.map(activity).moveCamera(CameraUpdateFactory.newLatLng(new LatLng(43.06, 141.35)));
        tapGps();

        // Manual mode asks for no permission, stores the camera target with accuracy 0 and shows
        // no accuracy snackbar.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        LocationData record = stored().get(0);
        assertEquals(43.06, record.getLat(), 1e-9);
        assertEquals(141.35, record.getLon(), 1e-9);
        assertEquals(0.0, record.getAccuracy(), 0.0);
        assertFalse(snackbarShows(R.string.snack_bar_accuracy_label));
    }

    @Test
    public void spinnerChangesTheModeOnlyAfterAUserInteraction() {
        start("FAST");
        Spinner spinner = activity.findViewById(R.id.spinner_toolbar);
        FloatingActionButton fab = activity.findViewById(R.id.fab_gps);
        // Without a user interaction first, the selection is ignored and the button keeps the
        // accent colour.
        spinner.setSelection(1);
        TestSupport.idle();
        assertEquals(color(R.color.colorAccent), fab.getBackgroundTintList().getDefaultColor());

        // After a user interaction, position 2 switches to manual mode: a green button, crosshairs
        // shown, and MANUAL saved on pause.
        activity.onUserInteraction();
        spinner.setSelection(2);
        TestSupport.idle();
        assertEquals(color(R.color.green_a700), fab.getBackgroundTintList().getDefaultColor());
        assertEquals(View.VISIBLE, visibility(R.id.map_cross_hairs));
        controller.pause();
        assertEquals("MANUAL", AppSettings.getGpsMode(activity));

        AppSettings.setGpsMode(activity, "OUTDOOR");
        // On resume the saved mode is read back: OUTDOOR selects position 1, a blue button and no
        // crosshairs.
        controller.resume();
        TestSupport.idle();
        assertEquals(1, spinner.getSelectedItemPosition());
        assertEquals(color(R.color.blue_500), fab.getBackgroundTintList().getDefaultColor());
        assertEquals(View.GONE, visibility(R.id.map_cross_hairs));
    }

    private int color(int id) {
        return ContextCompat.getColor(activity, id);
    }

    @Test
    public void autoSaveOffShowsTheFixWithoutStoringIt() {
        start("FAST");
        // The click turns auto save off, as the next line checks.
        activity.findViewById(R.id.view_auto_save_checkbox).performClick();
        assertFalse(AppSettings.isAutoSave(activity));
        grantLocation();
        tapGps();
        TestSupport.deliverFix(LocationManager.GPS_PROVIDER, 35.0, 139.0, 8f);

        // The fix still makes a card but no stored row.
        assertEquals(1, activity.cardAdapter.getItemCount());
        assertTrue(stored().isEmpty());
    }

    @Test
    public void zoomButtonsAndMapTypeMenu() {
        start("FAST");
        GoogleMap map = TestSupport.map(activity);
        float zoom = map.getCameraPosition().zoom;
        activity.findViewById(R.id.fab_zoom_in).performClick();
        // One zoom in adds 1; the two zoom outs then leave the level 1 below the start.
        assertEquals(zoom + 1, map.getCameraPosition().zoom, 1e-6);
        activity.findViewById(R.id.fab_zoom_out).performClick();
        activity.findViewById(R.id.fab_zoom_out).performClick();
        assertEquals(zoom - 1, map.getCameraPosition().zoom, 1e-6);

        int[] items = {R.id.action_map_type_hybrid, R.id.action_map_type_satellite,
                R.id.action_map_type_terrain, R.id.action_map_type_road_map};
        // The GoogleMap map-type constants for hybrid (4), satellite (2), terrain (3) and normal
        // (1), in the order of items.
        int[] types = {4, 2, 3, 1};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(activity).clickMenuItem(items[i]));
            assertEquals(types[i], map.getMapType());
        }
    }
}
