package jp.peltevik.apps.gpsonetime;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import jp.peltevik.apps.gpsonetime.database.LocationDao;
import jp.peltevik.apps.gpsonetime.model.LocationData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Recording a position with the GPS button, as a person does it on the map screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.FakeGeocoder.class)
public class RecordPositionTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
    }

    @Test
    public void fastModeAsksPermissionThenRecordsOneFix() {
        activity.findViewById(R.id.fab_gps).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(6, request.requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(6, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        TestSupport.FakeGeocoder.addresses.add(TestSupport.address(35.6895, 139.6917, "Nishi-Shinjuku 2-8-1"));
        TestSupport.deliverFix(LocationManager.GPS_PROVIDER, 35.6895, 139.6917, 12f);

        GoogleMap map = TestSupport.map(activity);
        assertEquals(35.6895, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(1, map.getMarkers().size());
        assertEquals(1, map.getCircles().size());
        List<LocationData> stored = LocationDao.getInstance(activity).getAllLocations();
        assertEquals(1, stored.size());

        TestSupport.runGeocodeService();
        assertEquals("Nishi-Shinjuku 2-8-1", LocationDao.getInstance(activity).getAllLocations().get(0).getAddressText());
        TextView address = activity.findViewById(R.id.info_card_address);
        assertNotNull(address);
        assertEquals("Nishi-Shinjuku 2-8-1", address.getText().toString());
    }
}
