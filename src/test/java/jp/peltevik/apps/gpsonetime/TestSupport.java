package jp.peltevik.apps.gpsonetime;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.peltevik.apps.gpsonetime.database.LocationDao;
import jp.peltevik.apps.gpsonetime.services.GeoCoderIntentService;

import static org.robolectric.Shadows.shadowOf;

/** Steps the tests share: the host's side of a run (fixes, geocoder answers, service runs). */
public final class TestSupport {

    private TestSupport() {
    }

    /** The DAO is a process-wide singleton; each test gets the database of its own application. */
    public static void resetDatabase() throws Exception {
        Field instance = LocationDao.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        FakeGeocoder.addresses.clear();
        FakeGeocoder.failure = null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static GoogleMap map(MainActivity activity) {
        final GoogleMap[] map = new GoogleMap[1];
        activity.getMapFragment().getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        return map[0];
    }

    /** A platform fix from the given provider, as the device would report it. */
    public static void deliverFix(String provider, double lat, double lng, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        idle();
    }

    /** Runs the geocoding request that the app started last, as the service would, and delivers its result. */
    public static Intent runGeocodeService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(GeoCoderIntentService.class, intent).create().handleIntent();
        idle();
        return intent;
    }

    /**
     * Public Pictures inside the external storage root, as on a device (FileProvider's
     * external-path); FileProvider's cached roots of an earlier test are dropped.
     */
    public static File externalStorage() throws Exception {
        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        File pictures = new File(root, Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        return pictures;
    }

    public static Address address(double lat, double lng, String line) {
        Address address = new Address(Locale.JAPAN);
        address.setLatitude(lat);
        address.setLongitude(lng);
        address.setAddressLine(0, line);
        address.setCountryCode("JP");
        return address;
    }

    /** The host's geocoder: answers with the addresses a test gives, or fails as told. */
    @Implements(Geocoder.class)
    public static class FakeGeocoder {
        public static final List<Address> addresses = new ArrayList<>();
        public static Exception failure;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) throws IOException {
            return answer(max);
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) throws IOException {
            return answer(max);
        }

        private static List<Address> answer(int max) throws IOException {
            if (failure instanceof IOException) {
                throw (IOException) failure;
            }
            if (failure instanceof RuntimeException) {
                throw (RuntimeException) failure;
            }
            return new ArrayList<>(addresses.subList(0, Math.min(max, addresses.size())));
        }
    }
}
