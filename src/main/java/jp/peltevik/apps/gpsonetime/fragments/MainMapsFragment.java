package jp.peltevik.apps.gpsonetime.fragments;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ae;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.common.api.ab;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.LatLng;

import jp.peltevik.apps.gpsonetime.R;
import jp.peltevik.apps.gpsonetime.database.LocationDao;
import jp.peltevik.apps.gpsonetime.model.LocationData;
import jp.peltevik.apps.gpsonetime.preferences.AppSettings;
import jp.peltevik.apps.gpsonetime.preferences.MapPreferences;
import jp.peltevik.apps.gpsonetime.utils.PermissionHelper;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class MainMapsFragment extends com.google.android.gms.maps.j
        implements LocationListener,
        android.support.v4.a.c, View.OnClickListener, com.google.android.gms.location.d,
        com.google.android.gms.maps.h {
    static String TAG = MainMapsFragment.class.getSimpleName();

    // save state of google map
    private int mapType;
    private boolean plotMode;

    // gps active mode variables
    private FloatingActionButton gpsFab;
    private ProgressBar fabProgress;
    /**
     * 0 = fast (updates through apiClient), 1 = outdoor (LocationManager GPS), 2 = manual (map
     * center). v() persists these as FAST, OUTDOOR and MANUAL.
     */
    private int gpsMode;
    private ImageView crossHairs;

    // gps latLng marker
    com.google.android.gms.maps.c googleMap;
    UUID highlightClusterId;
    com.google.maps.android.a.c<LocationData> clusterManager;
    com.google.android.gms.maps.model.f locationMarker;
    private com.google.android.gms.maps.model.d accuracyCircle;
    float zoomLevel;
    private LatLng gpsLatLng;
    private double gpsAccuracy;

    // location plot variables
    int plotTick;
    private int gpsCount;

    Runnable plotRunnable = new PollingRunnable(this);
    Handler handler;

    // fragment interactions
    private OnRecordAddedListener locationListener;
    OnCenterChangedListener mapListener;
    OnInfoWindowClickListener clusterListener;
    OnRecordDeleteListener plotListener;

    private ab<com.google.android.gms.location.i> settingsCallback;
    private LocationRequest locationRequest;
    private com.google.android.gms.common.api.s apiClient;
    private com.google.android.gms.location.g settingsRequest;
    private LocationManager locationManager;

    Location lastLocation;
    boolean requestingGps;


    @Override
    public void a(Activity activity) {
        Log.i(TAG, "--> onAttach");
        super.a(activity);
        // All five interfaces are required. If the host lacks any one, the cast fails and this
        // throws with the count in the message.
        try {
            settingsCallback = (ab) activity;
            locationListener = (OnRecordAddedListener) activity;
            mapListener = (OnCenterChangedListener) activity;
            clusterListener = (OnInfoWindowClickListener) activity;
            plotListener = (OnRecordDeleteListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement 5 Listeners");
        }
    }

    @Override
    public void a(Bundle savedInstanceState) {
        Log.i(TAG, "--> onCreate");
        super.a(savedInstanceState);
        handler = new Handler();
        // default gps mode: fast
        gpsMode = 0;
        // enable the options menu
        d(true);
        // Create an instance of GoogleAPIClient.
        buildApiClient();
        // create location request (high accuracy)
        locationRequest = LocationRequest.a();
        // The 1000 and 0.1f values match those given to LocationManager in startManagerUpdates;
        // change both together.
        locationRequest.a(100);
        locationRequest.b(1);
        locationRequest.a(1000L);
        locationRequest.a(0.1f);
        // location settings check request
        com.google.android.gms.location.h builder = new com.google.android.gms.location.h();
        builder.a(locationRequest);
        builder.a(true);
        settingsRequest = builder.a();
        locationManager = (LocationManager) l()
                .getSystemService(l().LOCATION_SERVICE);

        // Each key is optional, and a missing one keeps the field default (0, false or null).
        // e(Bundle) always writes location, zoom_level, map_type and plot_mode.
        if (savedInstanceState != null) {
            Set<String> bundleKeys = savedInstanceState.keySet();
            if (bundleKeys.contains("location"))
                lastLocation = savedInstanceState.getParcelable("location");
            if (bundleKeys.contains("zoom_level"))
                zoomLevel = savedInstanceState.getFloat("zoom_level");
            if (bundleKeys.contains("map_type"))
                mapType = savedInstanceState.getInt("map_type");
            if (bundleKeys.contains("plot_mode"))
                plotMode = savedInstanceState.getBoolean("plot_mode");
            if (bundleKeys.contains("highlight_cluster_id"))
                highlightClusterId = (UUID) savedInstanceState.getSerializable("highlight_cluster_id");
        } else {
            // First start reads MapPreferences, passing these literals as the defaults.
            lastLocation = new Location("");
            lastLocation.setLatitude(MapPreferences.getMapCenterLat(l(), -33.87365));
            lastLocation.setLongitude(MapPreferences.getMapCenterLon(l(), 151.20689));
            zoomLevel = MapPreferences.getZoomLevel(l(), 9.0f);
            mapType = MapPreferences.getMapType(l(), 1);
            plotMode = MapPreferences.isPlotMode(l(), false);
            highlightClusterId = null;
        }
        if (savedInstanceState != null) {
            Set<String> bundleKeys = savedInstanceState.keySet();
            // lat_lng_gps is saved only when a fix exists, while gps_accuracy is always saved, so
            // both keys together mean a fix was shown.
            if (bundleKeys.contains("lat_lng_gps") && bundleKeys.contains("gps_accuracy")) {
                gpsLatLng = savedInstanceState.getParcelable("lat_lng_gps");
                gpsAccuracy = savedInstanceState.getDouble("gps_accuracy");
            }
        }

        // False on first start or when the key is missing.
        requestingGps = (savedInstanceState != null &&
                savedInstanceState.keySet().contains("requesting_gps") &&
                savedInstanceState.getBoolean("requesting_gps"));

        // Passes this fragment, as a maps.h, to a(). All map-dependent setup lives in a(c map).
        this.a((com.google.android.gms.maps.h) this);
    }


    @Override
    public void a(com.google.android.gms.maps.c map) {
        Log.i(TAG, "--> onMapReady");
        this.googleMap = map;
        googleMap.c().a(false);
        googleMap.c().b(false);
        clusterManager = new com.google.maps.android.a.c<>(l(), googleMap);
        clusterManager.a(new MarkerClusterRenderer(this));
        clusterManager.a(new ClusterItemClickListener(this));
        googleMap.a(new CameraIdleListener(this));
        googleMap.a(new MarkerClickListener(this));
        // move camera to the last saved position
        CameraUpdate centerUpdate = com.google.android.gms.maps.b.a(
                new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), zoomLevel);
        googleMap.a(centerUpdate);
        // redraw already got gps data
        redrawLocationMarkers();
        // add gps record plot if needed
        if (plotMode && clusterManager != null) {
            clusterManager.g();
            List<LocationData> allRecords = LocationDao.getInstance(l()).getAllLocations();
            clusterManager.a(allRecords);
            clusterManager.h();
            if (highlightClusterId != null) {
                // The restored highlight is applied 500 ms later through handler rather than
                // immediately.
                handler.postDelayed(new ShowCurrentRecordRunnable(this), 500);
                // refresh clusters
                clusterManager.h();
            }
        }
    }

    /**
     * Linear scan of the items held by clusterManager. It returns the first id match, or null when
     * there is no cluster manager or no match; a null dataId never matches.
     */
    private LocationData findById(UUID dataId) {
        LocationData rst = null;
        if (clusterManager != null) {
            for (LocationData data : clusterManager.f().b()) {
                if (data.getId().equals(dataId)) {
                    rst = data;
                    break;
                }
            }
        }
        return rst;
    }

    private void addAccuracyCircle(LatLng latLng, double accuracy) {
        if (googleMap != null) {
            com.google.android.gms.maps.model.e circleOptions = new com.google.android.gms.maps.model.e()
                    .a(latLng)
                    .a(accuracy)
                    .b(5.0f)
                    .a(Color.BLUE)
                    .a(3.0f)
                    .b(0x110000FF);
            accuracyCircle = googleMap.a(circleOptions);
        }
    }

    private void updateAccuracyCircle(LatLng latLng, double accuracy) {
        if (googleMap != null) {
            // Assumes accuracyCircle is non-null; updateLocation only calls this after that check.
            accuracyCircle.a(latLng);
            accuracyCircle.a(accuracy);
        }
    }

    private void addLocationMarker(double lat, double lon) {
        if (googleMap != null) {
            com.google.android.gms.maps.model.g markerOptions = new com.google.android.gms.maps.model.g()
                    .a(new LatLng(lat, lon))
                    .a(com.google.android.gms.maps.model.b.a(R.drawable.blue_dot))
                    .a(100.0f)
                    .a(0.5f, 0.5f);
            locationMarker = googleMap.a(markerOptions);
        }
    }

    private void setMapType(int type) {
        if (googleMap != null) {
            googleMap.a(type);
        }
    }

    protected synchronized void buildApiClient() {
        apiClient = new com.google.android.gms.common.api.t(l())
                .a(new MapsConnectionCallbacks(this))
                .a(com.google.android.gms.location.e.a)
                .b();
    }

    public void moveCamera(double lat, double lon) {
        if (googleMap != null) {
            CameraUpdate centerUpdate = com.google.android.gms.maps.b.a(new LatLng(lat, lon));
            googleMap.a(centerUpdate);
        }
    }

    public void updateLocation(double lat, double lon, double accuracy) {
        gpsLatLng = new LatLng(lat, lon);
        gpsAccuracy = accuracy;
        // add location marker
        if (locationMarker == null)
            addLocationMarker(lat, lon);
        else
            moveLocationMarker(lat, lon);
        // Placed after the marker is created or moved and before the circle. resetPlot runs
        // plotRunnable at once on this thread and needs the handler made in a(Bundle).
        resetPlot();
        // add accuracy circle
        if (accuracyCircle == null) {
            addAccuracyCircle(new LatLng(lat, lon), accuracy);
        } else {
            updateAccuracyCircle(new LatLng(lat, lon), accuracy);
        }
    }

    final void resetPlot() {
        plotTick = 0;
        // Any queued post of plotRunnable is dropped before the direct run, so repeated fixes
        // restart from tick 0 instead of stacking runs.
        handler.removeCallbacks(plotRunnable);
        plotRunnable.run();
    }

    // blink the location marker for the first ticks, then keep it visible
    final void toggleLocationMarker() {
        if (locationMarker != null) {
            // Visibility alternates on each call while plotTick is below 8. From 8 on it is forced
            // visible, so the marker never stays hidden.
            if (plotTick < 8) {
                if (locationMarker.c())
                    locationMarker.a(false);
                else
                    locationMarker.a(true);
            } else {
                locationMarker.a(true);
            }
        }
    }

    private void moveLocationMarker(double lat, double lon) {
        if (googleMap != null) {
            // Assumes locationMarker is non-null; only updateLocation calls this, after its null
            // check.
            locationMarker.a(new LatLng(lat, lon));
        }
    }

    /**
     * fabProgress is assigned in d(Bundle); calling this before then throws NullPointerException.
     */
    final void updateProgressVisibility() {
        if (requestingGps)
            fabProgress.setVisibility(View.VISIBLE);
        else
            fabProgress.setVisibility(View.GONE);
    }

    final void connectApiClient() {
        // b() is called only when the client exists and neither e() nor d() returns true, so
        // repeated starts do not call it again.
        if (!(apiClient == null || apiClient.e() || apiClient.d())) {
            apiClient.b();
        }
    }

    private void checkLocationSettings() {
        // The result goes to settingsCallback, the host activity cast in onAttach, not to this
        // fragment.
        com.google.android.gms.location.e.d.a(apiClient, settingsRequest).a(settingsCallback);
    }

    private void startLocationUpdates() {
        // Unless d() returns true, nothing is requested and requestingGps is left unchanged. This
        // method never sets the flag itself.
        if (apiClient != null && apiClient.d()) {
            try {
                com.google.android.gms.location.e.b.a(
                        apiClient, locationRequest, this).a(new StartGpsCallback(this));
            } catch (SecurityException ex) {
                Log.e(TAG, "Location update not started.", ex);
                // A missing permission clears the pending state so the progress bar does not stay
                // visible.
                if (requestingGps) {
                    requestingGps = false;
                    updateProgressVisibility();
                }
            }
        }
    }

    private void stopLocationUpdates() {
        if (apiClient != null && apiClient.d()) {
            try {
                com.google.android.gms.location.e.b.a(
                        apiClient, this).a(new StopGpsCallback(this));
            } catch (Exception ex) {
                Log.e(TAG, "Location update not canceled.", ex);
            }
        }
    }

    private void startManagerUpdates() {
        if (locationManager != null) {
            try {
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, 1000, 0.1f, this);
                requestingGps = true;
                updateProgressVisibility();
            } catch (SecurityException ex) {
                Log.e(TAG, "Location update not working.", ex);
            }
        }
    }

    private void stopManagerUpdates() {
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(this);
            } catch (SecurityException ex) {
                Log.e(TAG, "Location update not canceled.", ex);
            } finally {
                requestingGps = false;
                updateProgressVisibility();
            }
        }
    }

    private void stopGps() {
        Log.i(TAG, "--> Stop GPS");
        // Manual mode has no updates to stop. The block below clears requestingGps for every mode,
        // since stopLocationUpdates leaves it alone.
        switch (gpsMode) {
            case 0:
                stopLocationUpdates();
                break;
            case 1:
                stopManagerUpdates();
                break;
            default:
                break;
        }
        if (requestingGps) {
            requestingGps = false;
            updateProgressVisibility();
        }
    }

    private void useMapCenterAsLocation() {
        if (googleMap != null) {
            LatLng latLng = googleMap.a().a;
            Location loc = new Location("");
            loc.setLatitude(latLng.a);
            loc.setLongitude(latLng.b);
            loc.setAccuracy(0f);
            // The map center goes through onLocationChanged as a fix with accuracy 0, so manual
            // mode records the same way the GPS modes do and also raises gpsCount. gpsMode is 2
            // here, so the outdoor skip does not apply.
            onLocationChanged(loc);
        }
    }

    /**
     * clear current location data
     */
    public void clearLocation() {
        // Does nothing before the map is ready. The pending plot run is removed first. Nulling the
        // marker and circle lets updateLocation and redrawLocationMarkers create new ones.
        if (googleMap != null) {
            handler.removeCallbacks(plotRunnable);
            if (locationMarker != null) {
                locationMarker.a();
                locationMarker = null;
            }
            if (accuracyCircle != null) {
                accuracyCircle.a();
                accuracyCircle = null;
            }
            gpsLatLng = null;
            gpsAccuracy = 0d;
        }
    }


    public boolean isPlotMode() {
        return plotMode;
    }

    public void enablePlotMode() {
        if (!plotMode) {
            // plotMode becomes true even without a cluster manager; a(c map) then loads the
            // records once the map is ready.
            if (clusterManager != null) {
                clusterManager.g();
                List<LocationData> allRecords = LocationDao.getInstance(l()).getAllLocations();
                clusterManager.a(allRecords);
                clusterManager.h();
            }
            plotMode = true;
        }
    }

    public void disablePlotMode() {
        // Before the map is ready this does nothing, and plotMode stays true.
        if (clusterManager != null) {
            clusterManager.g();
            clusterManager.h();
            plotMode = false;
        }
    }

    public void refreshPlot() {
        if (plotMode && clusterManager != null) {
            clusterManager.g();
            List<LocationData> allRecords = LocationDao.getInstance(l()).getAllLocations();
            clusterManager.a(allRecords);
            clusterManager.h();
        }
    }

    public void clearHighlight() {
        // highlightClusterId is cleared even when the record is no longer found.
        if (highlightClusterId != null) {
            LocationData data = findById(highlightClusterId);
            if (data != null) {
                setItemHighlight(data, false);
            }
            highlightClusterId = null;
        }
    }

    /**
     * check location permission,
     * if granted, check location settings
     */
    public void checkLocationPermission() {
        // Settings are checked only when ensurePermission returns true. The host activity must be
        // an ae or the cast throws.
        if (PermissionHelper.ensurePermission((ae) (l()), 6))
            checkLocationSettings();
    }

    /**
     * set current item marker
     */
    private void setItemHighlight(LocationData locData, boolean current) {
        // Acts only in plot mode and only when the renderer yields a marker. true sets yellow_dot;
        // false restores orange_dot.
        if (plotMode) {
            com.google.android.gms.maps.model.f marker = findMarker(locData);
            if (marker != null) {
                if (current)
                    marker.a(com.google.android.gms.maps.model.b.a(R.drawable.yellow_dot));
                else
                    marker.a(com.google.android.gms.maps.model.b.a(R.drawable.orange_dot));
            }
        }
    }

    public void highlightItem(LocationData locData) {
        if (plotMode) {
            clearHighlight();
            // Looked up by id so the instance held by clusterManager is marked, not the argument.
            // With no match, nothing stays highlighted.
            final LocationData data = findById(locData.getId());
            if (data != null) {
                setItemHighlight(data, true);
                highlightClusterId = data.getId();
            }
        }
    }

    @Override
    public void d() {
        Log.i(TAG, "--> onStart");
        super.d();
        connectApiClient();
    }

    public void showNewItem(LocationData locData) {
        if (plotMode && clusterManager != null) {
            clusterManager.a(locData);
            // refresh clusters
            clusterManager.h();
            // ShowRecordRunnable runs 300 ms later through handler.
            handler.postDelayed(new ShowRecordRunnable(this, locData), 300);
        }
    }

    @Override
    public boolean a(MenuItem item) {
        boolean handled = true;
        // Map type ints are 1 road, 4 hybrid, 2 satellite and 3 terrain. 1 is also the fallback in
        // a(Bundle) and getMapType.
        switch (item.getItemId()) {
            case R.id.action_map_type_road_map:
                setMapType(1);
                break;
            case R.id.action_map_type_hybrid:
                setMapType(4);
                break;
            case R.id.action_map_type_satellite:
                setMapType(2);
                break;
            case R.id.action_map_type_terrain:
                setMapType(3);
                break;
            default:
                handled = super.a(item);
                break;
        }
        return handled;
    }

    public void startGps() {
        Log.i(TAG, "--> Start GPS");
        gpsCount = 0;
        switch (gpsMode) {
            case 0:
                Toast.makeText(l(), R.string.toast_gps_fast_mode, Toast.LENGTH_SHORT).show();
                startLocationUpdates();
                break;
            case 1:
                Toast.makeText(l(), R.string.toast_gps_outdoor_mode, Toast.LENGTH_SHORT).show();
                startManagerUpdates();
                break;
            default:
                break;
        }
    }

    public void setGpsMode(int mode) {
        this.gpsMode = mode;
        if (gpsFab != null) {
            switch (this.gpsMode) {
                case 0:
                    gpsFab.setImageResource(R.drawable.ic_fab_gps_black);
                    gpsFab.setBackgroundTintList(
                            ColorStateList.valueOf(
                                    ContextCompat.c(l(), R.color.colorAccent)));
                    if (crossHairs != null)
                        crossHairs.setVisibility(View.GONE);
                    break;
                case 1:
                    gpsFab.setImageResource(R.drawable.ic_fab_gps_black);
                    gpsFab.setBackgroundTintList(
                            ColorStateList.valueOf(
                                    ContextCompat.c(l(), R.color.blue_500)));
                    if (crossHairs != null)
                        crossHairs.setVisibility(View.GONE);
                    break;
                case 2:
                    gpsFab.setImageResource(R.drawable.ic_map_cross_hairs);
                    gpsFab.setBackgroundTintList(
                            ColorStateList.valueOf(
                                    ContextCompat.c(l(), R.color.green_a700)));
                    if (crossHairs != null)
                        crossHairs.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    public int getMapZoom() {
        // The cast truncates, e.g. 9.7 becomes 9. Returns 17 while the map is not ready.
        return googleMap != null ? (int) zoomLevel : 17;
    }

    public int getMapType() {
        return googleMap != null ? googleMap.b() : 1;
    }

    /**
     * Recreates only what is missing, from the last fix kept in gpsLatLng and gpsAccuracy. Does
     * nothing without a fix.
     */
    public void redrawLocationMarkers() {
        if (gpsLatLng != null) {
            if (locationMarker == null) {
                addLocationMarker(gpsLatLng.a, gpsLatLng.b);
            }
            if (accuracyCircle == null) {
                addAccuracyCircle(gpsLatLng, gpsAccuracy);
            }
        }
    }


    /**
     * Returns a marker only when clusterManager.e() is a b.b instance; otherwise null, and no
     * highlight is drawn.
     */
    private com.google.android.gms.maps.model.f findMarker(LocationData data) {
        if (clusterManager != null
                && clusterManager.e() instanceof com.google.maps.android.a.b.b) {
            return ((com.google.maps.android.a.b.b) clusterManager.e()).a(data);
        }
        return null;
    }

    @Override
    public void d(Bundle savedInstanceState) {
        Log.i(TAG, "--> onActivityCreated");
        super.d(savedInstanceState);
        // Views are looked up in the activity layout, not the fragment's. Each id must exist there
        // or the calls below throw NullPointerException.
        gpsFab = (FloatingActionButton) l().findViewById(R.id.fab_gps);
        gpsFab.setOnClickListener(this);
        FloatingActionButton zoomInFab = (FloatingActionButton) l().findViewById(R.id.fab_zoom_in);
        zoomInFab.setOnClickListener(this);
        FloatingActionButton zoomOutFab = (FloatingActionButton) l().findViewById(R.id.fab_zoom_out);
        zoomOutFab.setOnClickListener(this);
        // gps activity
        fabProgress = (ProgressBar) l().findViewById(R.id.progress_fab);
        fabProgress.bringToFront();
        // Runs after fabProgress is assigned, restoring the bar for a saved requestingGps.
        updateProgressVisibility();
        crossHairs = (ImageView) l().findViewById(R.id.map_cross_hairs);
    }


    @Override
    public void e() {
        // Disconnecting the client invalidates it.
        Log.i(TAG, "--> onStop");
        super.e();
        // stopGps runs before apiClient.c() because stopLocationUpdates only acts while
        // apiClient.d() returns true.
        stopGps();
        if (apiClient != null)
            apiClient.c();
    }

    @Override
    public void e(Bundle outState) {
        Log.i(TAG, "--> onSaveInstanceState");
        super.e(outState);
        outState.putParcelable("location", lastLocation);
        outState.putFloat("zoom_level", zoomLevel);
        outState.putInt("map_type", mapType);
        outState.putBoolean("plot_mode", plotMode);
        if (highlightClusterId != null)
            outState.putSerializable("highlight_cluster_id", highlightClusterId);
        if (gpsLatLng != null)
            outState.putParcelable("lat_lng_gps", gpsLatLng);
        // Written even without a fix, so a(Bundle) also checks for lat_lng_gps.
        outState.putDouble("gps_accuracy", gpsAccuracy);
        outState.putBoolean("requesting_gps", requestingGps);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_zoom_in:
                if (googleMap != null) {
                    CameraUpdate cu = com.google.android.gms.maps.b.a();
                    googleMap.b(cu);
                }
                break;
            case R.id.fab_zoom_out:
                if (googleMap != null) {
                    CameraUpdate cu = com.google.android.gms.maps.b.b();
                    googleMap.b(cu);
                }
                break;
            case R.id.fab_gps:
                // A tap while requesting cancels. Otherwise modes 0 and 1 go through the
                // permission and settings checks, and mode 2 records the map center at once.
                if (requestingGps) {
                    stopGps();
                    Snackbar.a(v, a(R.string.snack_bar_canceled_text), 0).a();
                } else {
                    switch (gpsMode) {
                        case 0:
                        case 1:
                            checkLocationPermission();
                            break;
                        case 2:
                            useMapCenterAsLocation();
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Counted before the null check, so a null location still moves the outdoor-mode counter.
        gpsCount++;
        Log.i(TAG, "--> GPS Count : " + gpsCount);
        if (location != null) {
            double lat = location.getLatitude();
            double lon = location.getLongitude();
            double accuracy = location.getAccuracy();
            Date now = new Date();
            // outdoor mode skips the first fix
            if (gpsMode == 1) {
                if (gpsCount >= 2)
                    stopManagerUpdates();
                else
                    return;
            }
            moveCamera(lat, lon);
            updateLocation(lat, lon, accuracy);
            if (locationListener != null) {
                locationListener.onRecordAdded(lat, lon, accuracy, now, gpsMode);
            }
            // if requesting turn off
            if (requestingGps) {
                requestingGps = false;
                updateProgressVisibility();
            }
        }
    }

    @Override
    public void u() {
        Log.i(TAG, "--> onResume");
        super.u();
        // An unknown setting leaves gpsMode as it was, which is 0 after a(Bundle).
        switch (AppSettings.getGpsMode(l())) {
            case "FAST":
                setGpsMode(0);
                break;
            case "OUTDOOR":
                setGpsMode(1);
                break;
            case "MANUAL":
                setGpsMode(2);
                break;
            default:
                break;
        }
    }

    @Override
    public void v() {
        Log.i(TAG, "--> onPause");
        // save location
        MapPreferences.saveMapState(l(),
                lastLocation, zoomLevel, mapType, plotMode);
        // save gps mode
        switch (gpsMode) {
            case 0:
                AppSettings.setGpsMode(l(), "FAST");
                break;
            case 1:
                AppSettings.setGpsMode(l(), "OUTDOOR");
                break;
            case 2:
                AppSettings.setGpsMode(l(), "MANUAL");
                break;
            default:
                break;
        }
        super.v();
    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

}
