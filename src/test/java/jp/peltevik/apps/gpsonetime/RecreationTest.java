/*
 * Checks that a recorded card, a pending camera request, the map's markers, zoom and map type
 * survive a recreation of MainActivity. It also checks that a new activity, started after pause
 * and destroy, reads back the camera, map type and GPS mode that the pause saved. Both tests go
 * through ActivityController, and TestSupport.map reads the GoogleMap of the current activity each
 * time.
 */
package jp.peltevik.apps.gpsonetime;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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

import java.io.File;

import jp.peltevik.apps.gpsonetime.database.LocationDao;
import jp.peltevik.apps.gpsonetime.model.SavedLocation;
import jp.peltevik.apps.gpsonetime.preferences.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** State across a recreation (a configuration change) and across a pause and a fresh start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.FakeGeocoder.class)
public class RecreationTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
    }

    @Test
    public void recreationKeepsCardPhotoPathAndMap() throws Exception {
        // Manual mode, so the tap records the map centre at once without a location permission.
        AppSettings.setGpsMode(RuntimeEnvironment.getApplication(), "MANUAL");
        // The storage permission and a prepared Pictures folder let the camera button create the
        // photo file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestSupport.externalStorage();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TestSupport.idle();
        // Camera at zoom 12 and the satellite type, both checked after the recreation.
        TestSupport.map(activity).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(43.06, 141.35), 12f));
        activity.getMapFragment().onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_map_type_satellite));
        activity.findViewById(R.id.fab_gps).performClick();
        SavedLocation card = activity.getCurrentCard();
        // The camera button of the shown card starts the camera and keeps the photo's path.
        RecyclerView cards = activity.findViewById(R.id.view_info_card_recycle);
        // Lays out the card list so the shown card's view exists as child 0.
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        cards.layout(0, 0, 1080, cards.getMeasuredHeight());
        // Registers an activity for the image-capture intent so the camera button finds one to
        // start.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE),
                org.robolectric.shadows.ShadowResolveInfo.newResolveInfo("camera", "host.cam", "host.cam.Main"));
        activity.onCardButtonClick(cards.getChildAt(0).findViewById(R.id.info_card_camera_button));
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // recreate yields a new activity object, so activity is read again.
        controller.recreate();
        activity = controller.get();
        TestSupport.idle();
        assertEquals(card.getId(), activity.getCurrentCard().getId());
        // The geocodeRequested flag stays true after the recreation.
        assertTrue(activity.geocodeRequested);
        GoogleMap map = TestSupport.map(activity);
        assertEquals(1, map.getMarkers().size());
        assertEquals(1, map.getCircles().size());
        assertEquals(12, activity.getMapFragment().getMapZoom());
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());

        // The camera's result after the recreation still attaches the photo.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        // The photo path is saved on the card's stored row and lies in a GpsOneTime folder with an
        // IMG_GPS_ file name prefix.
        String path = LocationDao.getInstance(activity).findByUuid(card.getId()).getPhotoImagePath();
        assertTrue(path.contains("GpsOneTime" + File.separator + "IMG_GPS_"));
    }

    @Test
    public void freshStartReadsWhatThePauseSaved() throws Exception {
        // No GPS mode is preset, so the first start shows the defaults below.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle();
        GoogleMap map = TestSupport.map(first.get());
        // The defaults: Sydney at zoom 9, road map, fast mode.
        assertEquals(-33.87365, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(9f, map.getCameraPosition().zoom, 0f);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.0, 135.0), 15f));
        first.get().getMapFragment().onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_map_type_terrain));
        // Mode 1 is saved as OUTDOOR when the activity pauses.
        first.get().getMapFragment().setGpsMode(1);
        // Pause writes the settings; stop and destroy end this activity before the second one
        // starts.
        first.pause().stop().destroy();
        assertEquals("OUTDOOR", AppSettings.getGpsMode(RuntimeEnvironment.getApplication()));

        // A fresh activity, not a recreation, so it can read only the saved settings.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        map = TestSupport.map(second);
        assertEquals(35.0, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(135.0, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(15f, map.getCameraPosition().zoom, 0f);
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
        // No crosshairs, since OUTDOOR is not manual mode.
        assertEquals(View.GONE, second.findViewById(R.id.map_cross_hairs).getVisibility());
    }
}
