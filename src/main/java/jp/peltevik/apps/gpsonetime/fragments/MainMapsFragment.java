/*
 * Shows a Google map that tracks the device position with a blinking blue marker and an accuracy
 * circle, and can plot every stored location record as clusters. onCreate restores the camera, map
 * type, plot and highlight state from the saved bundle or MapPreferences, builds the location
 * request and API client, and leaves all map work to onMapReady. A fix comes from one of three
 * paths chosen by gpsMode: a single fused update, LocationManager GPS updates, or the map centre.
 * Each path ends in onLocationChanged, which moves the camera, redraws the marker and hands the
 * record to the host activity. The shared requestingGps flag drives the progress spinner and turns
 * the GPS button into a cancel button; onStop stops updates and disconnects, and onPause persists
 * map state and mode.
 */
package jp.peltevik.apps.gpsonetime.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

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

/**
 * Implements both the platform LocationListener, used by outdoor mode, and the Play services
 * LocationListener, used by fast mode; both routes deliver fixes to the single onLocationChanged.
 */
public class MainMapsFragment extends SupportMapFragment
        implements LocationListener,
        ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener, com.google.android.gms.location.LocationListener,
        OnMapReadyCallback {
    static String TAG = MainMapsFragment.class.getSimpleName();

    // save state of google map
    private int mapType;
    /**
     * When true, every stored LocationData record is loaded into clusterManager; restored in
     * onCreate and saved in onPause and onSaveInstanceState.
     */
    private boolean plotMode;

    // gps active mode variables
    private FloatingActionButton gpsFab;
    /**
     * Spinner over the GPS button, shown while requestingGps is true; bound in onActivityCreated.
     */
    private ProgressBar fabProgress;
    /**
     * 0 = fast (updates through apiClient), 1 = outdoor (LocationManager GPS), 2 = manual (map
     * center). onPause() persists these as FAST, OUTDOOR and MANUAL.
     */
    private int gpsMode;
    /**
     * Shown only in manual mode (2), marking the map centre that useMapCenterAsLocation records;
     * null until onActivityCreated, hence the null checks in setGpsMode.
     */
    private ImageView crossHairs;

    // gps latLng marker
    GoogleMap googleMap;
    /**
     * Id of the record drawn with the yellow icon; it survives recreation through the bundle, and
     * onMapReady posts ShowCurrentRecordRunnable when it is set.
     */
    UUID highlightClusterId;
    /**
     * Null until onMapReady, which is why every plot method checks it.
     */
    ClusterManager<LocationData> clusterManager;
    /**
     * Null when no fix is drawn; updateLocation and redrawLocationMarkers use that to choose
     * between creating and moving the marker.
     */
    Marker locationMarker;
    private Circle accuracyCircle;
    /**
     * Used for the first camera position in onMapReady; getMapZoom truncates it, so 9.7f is
     * reported as 9.
     */
    float zoomLevel;
    /**
     * The last fix is kept apart from the map objects so redrawLocationMarkers can rebuild the
     * marker and circle after the map is recreated; null means no fix.
     */
    private LatLng gpsLatLng;
    private double gpsAccuracy;

    // location marker blink variables
    int blinkTick;
    /**
     * Counts onLocationChanged calls since the last startGps, null locations included; outdoor
     * mode uses it to skip the first fix.
     */
    private int gpsCount;

    /**
     * One shared instance, so handler.removeCallbacks can cancel the posts it queued.
     */
    Runnable blinkRunnable = new PollingRunnable(this);
    /**
     * Created in onCreate on the main thread; runs the blink ticks and the delayed record
     * highlights.
     */
    Handler handler;

    // fragment interactions
    private OnRecordAddedListener recordAddedListener;
    /**
     * All four listeners, like settingsCallback, are the host activity itself, cast in onAttach.
     */
    OnCenterChangedListener mapListener;
    OnInfoWindowClickListener infoWindowListener;
    OnRecordDeleteListener plotListener;

    /**
     * Receives the result of checkLocationSettings; it is the host activity, so what happens after
     * the settings check is decided outside this fragment.
     */
    private ResultCallback<LocationSettingsResult> settingsCallback;
    /**
     * Built once in onCreate and used for both the settings check and the fused updates.
     */
    private LocationRequest locationRequest;
    private GoogleApiClient apiClient;
    private LocationSettingsRequest settingsRequest;
    /**
     * Only used by outdoor mode (1).
     */
    private LocationManager locationManager;

    /**
     * Map centre, restored in onCreate and written by onPause and onSaveInstanceState.
     */
    Location lastLocation;
    /**
     * True while an update request is outstanding. Set by startManagerUpdates; cleared by stopGps,
     * stopManagerUpdates, a fused request that throws SecurityException, or the first recorded
     * fix.
     */
    boolean requestingGps;


    /**
     * Fails fast unless the host implements all five callbacks; settingsCallback is a raw-type
     * cast, so its type parameter is not checked.
     */
    @Override
    public void onAttach(Activity activity) {
        Log.i(TAG, "--> onAttach");
        super.onAttach(activity);
        try {
            settingsCallback = (ResultCallback) activity;
            recordAddedListener = (OnRecordAddedListener) activity;
            mapListener = (OnCenterChangedListener) activity;
            infoWindowListener = (OnInfoWindowClickListener) activity;
            plotListener = (OnRecordDeleteListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement 5 Listeners");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "--> onCreate");
        super.onCreate(savedInstanceState);
        handler = new Handler();
        // default gps mode: fast
        gpsMode = 0;
        // enable the options menu
        setHasOptionsMenu(true);
        // Create an instance of GoogleAPIClient.
        buildApiClient();
        // create location request (high accuracy)
        locationRequest = LocationRequest.create();
        // A single high-accuracy fix: setNumUpdates(1) ends the fused request after one location,
        // so each fast-mode start gives one onLocationChanged.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setNumUpdates(1);
        locationRequest.setInterval(1000L);
        locationRequest.setSmallestDisplacement(0.1f);
        // location settings check request
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        // The settings check uses the same request, so it asks for exactly the accuracy that fast
        // mode will request.
        builder.addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        settingsRequest = builder.build();
        // Needs an attached activity, which onCreate has.
        locationManager = (LocationManager) getActivity()
                .getSystemService(Context.LOCATION_SERVICE);

        // Each key is optional, and a missing one keeps the field default (0, false or null).
        // onSaveInstanceState always writes location, zoom_level, map_type and plot_mode.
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
            // Fresh start: a provider-less Location holds the stored map centre, and each
            // MapPreferences getter takes the value used when nothing is stored.
            lastLocation = new Location("");
            lastLocation.setLatitude(MapPreferences.getMapCenterLat(getActivity(), -33.87365));
            lastLocation.setLongitude(MapPreferences.getMapCenterLon(getActivity(), 151.20689));
            zoomLevel = MapPreferences.getZoomLevel(getActivity(), 9.0f);
            mapType = MapPreferences.getMapType(getActivity(), GoogleMap.MAP_TYPE_NORMAL);
            plotMode = MapPreferences.isPlotMode(getActivity(), false);
            highlightClusterId = null;
        }
        // The fix is restored only when both keys exist; lat_lng_gps is written only when a fix
        // existed, so without it gpsLatLng stays null and nothing is redrawn.
        if (savedInstanceState != null) {
            Set<String> bundleKeys = savedInstanceState.keySet();
            if (bundleKeys.contains("lat_lng_gps") && bundleKeys.contains("gps_accuracy")) {
                gpsLatLng = savedInstanceState.getParcelable("lat_lng_gps");
                gpsAccuracy = savedInstanceState.getDouble("gps_accuracy");
            }
        }

        // Restores whether a request was in flight so the spinner state survives recreation; a
        // missing key counts as false.
        requestingGps = (savedInstanceState != null &&
                savedInstanceState.keySet().contains("requesting_gps") &&
                savedInstanceState.getBoolean("requesting_gps"));

        // Passes this fragment, as an OnMapReadyCallback, to getMapAsync(). All map-dependent setup lives in onMapReady.
        this.getMapAsync(this);
    }


    @Override
    public void onMapReady(GoogleMap map) {
        // Map type, listeners, camera, a previous fix and the record plot are all applied here,
        // because each needs the map.
        Log.i(TAG, "--> onMapReady");
        this.googleMap = map;
        // Takes effect only now: setMapType does nothing while googleMap is null.
        setMapType(mapType);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        // The custom renderer and item-click listener are set before any item is added, so every
        // plotted record uses them.
        clusterManager = new ClusterManager<>(getActivity(), googleMap);
        clusterManager.setRenderer(new MarkerClusterRenderer(this));
        clusterManager.setOnClusterItemClickListener(new ClusterItemClickListener(this));
        // Camera-idle events and marker clicks go to helper classes that hold this fragment.
        googleMap.setOnCameraIdleListener(new CameraIdleListener(this));
        googleMap.setOnMarkerClickListener(new MarkerClickListener(this));
        // move camera to the last saved position
        CameraUpdate centerUpdate = CameraUpdateFactory.newLatLngZoom(
                new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), zoomLevel);
        // moveCamera, not animateCamera, so the restored view appears without a fly-in.
        googleMap.moveCamera(centerUpdate);
        // redraw already got gps data
        redrawLocationMarkers();
        // add gps record plot if needed
        if (plotMode && clusterManager != null) {
            // Clears before adding so a repeated onMapReady does not plot the records twice.
            clusterManager.clearItems();
            List<LocationData> allRecords = LocationDao.getInstance(getActivity()).getAllLocations();
            clusterManager.addItems(allRecords);
            clusterManager.cluster();
            if (highlightClusterId != null) {
                // Delayed by 500 ms instead of run now: highlighting goes through findMarker,
                // which asks the renderer for the record's marker, and the clustering just
                // requested runs asynchronously.
                handler.postDelayed(new ShowCurrentRecordRunnable(this), 500);
                // refresh clusters
                clusterManager.cluster();
            }
        }
    }

    /**
     * Linear search of the plotted items by id; returns null before onMapReady or when no plotted
     * item has that id.
     */
    LocationData findById(UUID dataId) {
        LocationData rst = null;
        if (clusterManager != null) {
            for (LocationData data : clusterManager.getAlgorithm().getItems()) {
                if (data.getId().equals(dataId)) {
                    rst = data;
                    break;
                }
            }
        }
        return rst;
    }

    /**
     * The radius is the fix accuracy in metres, so a manual fix with accuracy 0 draws a
     * zero-radius circle; translucent blue fill with a blue outline.
     */
    private void addAccuracyCircle(LatLng latLng, double accuracy) {
        if (googleMap != null) {
            CircleOptions circleOptions = new CircleOptions()
                    .center(latLng)
                    .radius(accuracy)
                    .zIndex(5.0f)
                    .strokeColor(Color.BLUE)
                    .strokeWidth(3.0f)
                    .fillColor(0x110000FF);
            accuracyCircle = googleMap.addCircle(circleOptions);
        }
    }

    /**
     * Reuses the existing circle; updateLocation calls this only when accuracyCircle is not null.
     */
    private void updateAccuracyCircle(LatLng latLng, double accuracy) {
        if (googleMap != null) {
            accuracyCircle.setCenter(latLng);
            accuracyCircle.setRadius(accuracy);
        }
    }

    /**
     * anchor(0.5, 0.5) centres the dot icon on the position rather than hanging it from its bottom
     * edge.
     */
    private void addLocationMarker(double lat, double lon) {
        if (googleMap != null) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(new LatLng(lat, lon))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.blue_dot))
                    .zIndex(100.0f)
                    .anchor(0.5f, 0.5f);
            locationMarker = googleMap.addMarker(markerOptions);
        }
    }

    /**
     * Before onMapReady neither the field nor the map changes, so a menu choice made then is
     * dropped; onMapReady applies the restored mapType.
     */
    private void setMapType(int type) {
        if (googleMap != null) {
            mapType = type;
            googleMap.setMapType(type);
        }
    }

    /**
     * Built in onCreate, connected in onStart and disconnected in onStop; MapsConnectionCallbacks
     * receives the connection events.
     */
    protected synchronized void buildApiClient() {
        apiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(new MapsConnectionCallbacks(this))
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * newLatLng changes only the target, so the user's current zoom is kept.
     */
    public void moveCamera(double lat, double lon) {
        if (googleMap != null) {
            CameraUpdate centerUpdate = CameraUpdateFactory.newLatLng(new LatLng(lat, lon));
            googleMap.moveCamera(centerUpdate);
        }
    }

    /**
     * Stores the fix before touching the map, so onSaveInstanceState and a later
     * redrawLocationMarkers see it even while the map is not ready.
     */
    public void updateLocation(double lat, double lon, double accuracy) {
        gpsLatLng = new LatLng(lat, lon);
        gpsAccuracy = accuracy;
        // add location marker
        if (locationMarker == null)
            addLocationMarker(lat, lon);
        else
            moveLocationMarker(lat, lon);
        // Placed after the marker is created or moved and before the circle. restartBlink runs
        // blinkRunnable at once on this thread and needs the handler made in onCreate.
        restartBlink();
        // add accuracy circle
        if (accuracyCircle == null) {
            addAccuracyCircle(new LatLng(lat, lon), accuracy);
        } else {
            updateAccuracyCircle(new LatLng(lat, lon), accuracy);
        }
    }

    /**
     * Restarts the blink sequence from tick 0.
     */
    final void restartBlink() {
        blinkTick = 0;
        // Any queued post of blinkRunnable is dropped before the direct run, so repeated fixes
        // restart from tick 0 instead of stacking runs.
        handler.removeCallbacks(blinkRunnable);
        blinkRunnable.run();
    }

    // blink the location marker for the first ticks, then keep it visible
    final void toggleLocationMarker() {
        if (locationMarker != null) {
            // Visibility alternates on each call while blinkTick is below 8. From 8 on it is forced
            // visible, so the marker never stays hidden.
            if (blinkTick < 8) {
                if (locationMarker.isVisible())
                    locationMarker.setVisible(false);
                else
                    locationMarker.setVisible(true);
            } else {
                locationMarker.setVisible(true);
            }
        }
    }

    /**
     * Called only when locationMarker is not null.
     */
    private void moveLocationMarker(double lat, double lon) {
        if (googleMap != null) {
            locationMarker.setPosition(new LatLng(lat, lon));
        }
    }

    /**
     * fabProgress is assigned in onActivityCreated; calling this before then throws NullPointerException.
     */
    final void updateProgressVisibility() {
        if (requestingGps)
            fabProgress.setVisibility(View.VISIBLE);
        else
            fabProgress.setVisibility(View.GONE);
    }

    final void connectApiClient() {
        // connect() is called only when the client exists and neither isConnecting() nor isConnected() returns true, so
        // repeated starts do not call it again.
        if (!(apiClient == null || apiClient.isConnecting() || apiClient.isConnected())) {
            apiClient.connect();
        }
    }

    /**
     * Asynchronous: the outcome goes to the host activity's ResultCallback, not back to this
     * fragment, and uses the client connected in onStart.
     */
    private void checkLocationSettings() {
        LocationServices.SettingsApi.checkLocationSettings(apiClient, settingsRequest).setResultCallback(settingsCallback);
    }

    private void startLocationUpdates() {
        // Unless isConnected() returns true, nothing is requested and requestingGps is left unchanged. This
        // method never sets the flag itself.
        if (apiClient != null && apiClient.isConnected()) {
            try {
                // This fragment is the listener, so the fix arrives in onLocationChanged; the
                // status of the request itself goes to StartGpsCallback.
                LocationServices.FusedLocationApi.requestLocationUpdates(
                        apiClient, locationRequest, this).setResultCallback(new StartGpsCallback(this));
            } catch (SecurityException ex) {
                Log.e(TAG, "Location update not started.", ex);
                // Without location permission, any spinner already showing is cleared.
                if (requestingGps) {
                    requestingGps = false;
                    updateProgressVisibility();
                }
            }
        }
    }

    /**
     * Errors are only logged, so onStop still goes on to disconnect the client.
     */
    private void stopLocationUpdates() {
        if (apiClient != null && apiClient.isConnected()) {
            try {
                LocationServices.FusedLocationApi.removeLocationUpdates(
                        apiClient, this).setResultCallback(new StopGpsCallback(this));
            } catch (Exception ex) {
                Log.e(TAG, "Location update not canceled.", ex);
            }
        }
    }

    /**
     * GPS_PROVIDER updates every 1000 ms or 0.1 m. requestingGps becomes true only when the
     * request did not throw. Unlike fast mode, updates keep coming until onLocationChanged stops
     * them at the second fix.
     */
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

    /**
     * The finally block clears requestingGps and the spinner even when removeUpdates throws.
     */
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

    /**
     * Manual mode (2) has no subscription to cancel, so only the flag is cleared.
     */
    private void stopGps() {
        Log.i(TAG, "--> Stop GPS");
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
        // Needed for fast mode: stopLocationUpdates never touches the flag, so without this the
        // spinner would stay after a cancel.
        if (requestingGps) {
            requestingGps = false;
            updateProgressVisibility();
        }
    }

    /**
     * Manual mode: the camera target goes through onLocationChanged as a fix of accuracy 0, so it
     * is recorded exactly like a GPS fix and reported with gpsMode 2.
     */
    private void useMapCenterAsLocation() {
        if (googleMap != null) {
            LatLng latLng = googleMap.getCameraPosition().target;
            Location loc = new Location("");
            loc.setLatitude(latLng.latitude);
            loc.setLongitude(latLng.longitude);
            loc.setAccuracy(0f);
            onLocationChanged(loc);
        }
    }

    /**
     * clear current location data
     */
    public void clearLocation() {
        // Does nothing before the map is ready. The pending blink run is removed first. Nulling the
        // marker and circle lets updateLocation and redrawLocationMarkers create new ones.
        if (googleMap != null) {
            handler.removeCallbacks(blinkRunnable);
            if (locationMarker != null) {
                locationMarker.remove();
                locationMarker = null;
            }
            if (accuracyCircle != null) {
                accuracyCircle.remove();
                accuracyCircle = null;
            }
            gpsLatLng = null;
            gpsAccuracy = 0d;
        }
    }


    public boolean isPlotMode() {
        return plotMode;
    }

    /**
     * Reloads every record from LocationDao and reclusters; a call while plot mode is already on
     * does nothing.
     */
    public void enablePlotMode() {
        if (!plotMode) {
            // plotMode becomes true even without a cluster manager; onMapReady then loads the
            // records once the map is ready.
            if (clusterManager != null) {
                clusterManager.clearItems();
                List<LocationData> allRecords = LocationDao.getInstance(getActivity()).getAllLocations();
                clusterManager.addItems(allRecords);
                clusterManager.cluster();
            }
            plotMode = true;
        }
    }

    /**
     * plotMode is cleared only when the cluster manager exists, so before onMapReady this call
     * changes nothing.
     */
    public void disablePlotMode() {
        if (clusterManager != null) {
            clusterManager.clearItems();
            clusterManager.cluster();
            plotMode = false;
        }
    }

    /**
     * A full reload from the database rather than a diff, so both added and deleted records show;
     * does nothing outside plot mode.
     */
    public void refreshPlot() {
        if (plotMode && clusterManager != null) {
            clusterManager.clearItems();
            List<LocationData> allRecords = LocationDao.getInstance(getActivity()).getAllLocations();
            clusterManager.addItems(allRecords);
            clusterManager.cluster();
        }
    }

    /**
     * Restores the orange icon on the previously highlighted record if it is still plotted; the id
     * is dropped in either case.
     */
    public void clearHighlight() {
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
        // an AppCompatActivity or the cast throws.
        if (PermissionHelper.ensurePermission((AppCompatActivity) getActivity(), 6))
            checkLocationSettings();
    }

    /**
     * set current item marker
     */
    void setItemHighlight(LocationData locData, boolean current) {
        // Yellow marks the current record and orange the others; nothing changes outside plot mode
        // or when the renderer has no marker for the record.
        if (plotMode) {
            Marker marker = findMarker(locData);
            if (marker != null) {
                if (current)
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.yellow_dot));
                else
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.orange_dot));
            }
        }
    }

    /**
     * Resolves the argument to the plotted item with the same id; if none is plotted, the old
     * highlight is still cleared and no new one is set.
     */
    public void highlightItem(LocationData locData) {
        if (plotMode) {
            clearHighlight();
            final LocationData data = findById(locData.getId());
            if (data != null) {
                setItemHighlight(data, true);
                highlightClusterId = data.getId();
            }
        }
    }

    @Override
    public void onStart() {
        Log.i(TAG, "--> onStart");
        super.onStart();
        // Connecting here lets the settings check and fast-mode updates use the client once it is
        // connected.
        connectApiClient();
    }

    /**
     * Adds one record without a full reload and hands it to ShowRecordRunnable after 300 ms, once
     * clustering has had time to run; outside plot mode the record is not drawn.
     */
    public void showNewItem(LocationData locData) {
        if (plotMode && clusterManager != null) {
            clusterManager.addItem(locData);
            // refresh clusters
            clusterManager.cluster();
            handler.postDelayed(new ShowRecordRunnable(this, locData), 300);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The four map-type items change the map at once; onPause and onSaveInstanceState then
        // persist the new mapType.
        boolean handled = true;
        // MAP_TYPE_NORMAL is also the fallback in onCreate and getMapType.
        switch (item.getItemId()) {
            case R.id.action_map_type_road_map:
                setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case R.id.action_map_type_hybrid:
                setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            case R.id.action_map_type_satellite:
                setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case R.id.action_map_type_terrain:
                setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Resets gpsCount so outdoor mode skips its first fix again; mode 2 does nothing here because
     * its fix comes straight from the GPS button.
     */
    public void startGps() {
        Log.i(TAG, "--> Start GPS");
        gpsCount = 0;
        switch (gpsMode) {
            case 0:
                Toast.makeText(getActivity(), R.string.toast_gps_fast_mode, Toast.LENGTH_SHORT).show();
                startLocationUpdates();
                break;
            case 1:
                Toast.makeText(getActivity(), R.string.toast_gps_outdoor_mode, Toast.LENGTH_SHORT).show();
                startManagerUpdates();
                break;
            default:
                break;
        }
    }

    /**
     * The mode is stored even when the button is not bound yet; onResume calls this after
     * onActivityCreated has bound it. Fast mode uses the accent tint, outdoor blue, manual green
     * with the cross hairs shown.
     */
    public void setGpsMode(int mode) {
        this.gpsMode = mode;
        if (gpsFab != null) {
            switch (this.gpsMode) {
                case 0:
                    gpsFab.setImageResource(R.drawable.ic_fab_gps_black);
                    gpsFab.setBackgroundTintList(
                            ColorStateList.valueOf(
                                    ContextCompat.getColor(getActivity(), R.color.colorAccent)));
                    if (crossHairs != null)
                        crossHairs.setVisibility(View.GONE);
                    break;
                case 1:
                    gpsFab.setImageResource(R.drawable.ic_fab_gps_black);
                    gpsFab.setBackgroundTintList(
                            ColorStateList.valueOf(
                                    ContextCompat.getColor(getActivity(), R.color.blue_500)));
                    if (crossHairs != null)
                        crossHairs.setVisibility(View.GONE);
                    break;
                case 2:
                    gpsFab.setImageResource(R.drawable.ic_map_cross_hairs);
                    gpsFab.setBackgroundTintList(
                            ColorStateList.valueOf(
                                    ContextCompat.getColor(getActivity(), R.color.green_a700)));
                    if (crossHairs != null)
                        crossHairs.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    public int getMapZoom() {
        // Falls back to 17 before the map exists; otherwise truncates the stored zoom, for example
        // 9.7f gives 9.
        return googleMap != null ? (int) zoomLevel : 17;
    }

    public int getMapType() {
        // Reads the live map value, which matches mapType once setMapType has run.
        return googleMap != null ? googleMap.getMapType() : GoogleMap.MAP_TYPE_NORMAL;
    }

    /**
     * Rebuilds only what is missing from the stored fix, without blinking; onMapReady calls it
     * after recreation, when the marker and circle fields are still null.
     */
    public void redrawLocationMarkers() {
        if (gpsLatLng != null) {
            if (locationMarker == null) {
                addLocationMarker(gpsLatLng.latitude, gpsLatLng.longitude);
            }
            if (accuracyCircle == null) {
                addAccuracyCircle(gpsLatLng, gpsAccuracy);
            }
        }
    }


    /**
     * Returns a marker only when clusterManager.getRenderer() is a DefaultClusterRenderer; otherwise null, and no
     * highlight is drawn.
     */
    private Marker findMarker(LocationData data) {
        if (clusterManager != null
                && clusterManager.getRenderer() instanceof DefaultClusterRenderer) {
            return ((DefaultClusterRenderer) clusterManager.getRenderer()).getMarker(data);
        }
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The views belong to the activity layout, not to this fragment, and are used without null
        // checks, so the layout must contain fab_gps, fab_zoom_in, fab_zoom_out and progress_fab.
        Log.i(TAG, "--> onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        gpsFab = (FloatingActionButton) getActivity().findViewById(R.id.fab_gps);
        gpsFab.setOnClickListener(this);
        FloatingActionButton zoomInFab = (FloatingActionButton) getActivity().findViewById(R.id.fab_zoom_in);
        zoomInFab.setOnClickListener(this);
        FloatingActionButton zoomOutFab = (FloatingActionButton) getActivity().findViewById(R.id.fab_zoom_out);
        zoomOutFab.setOnClickListener(this);
        // gps activity
        fabProgress = (ProgressBar) getActivity().findViewById(R.id.progress_fab);
        // Draws the spinner above its sibling views so it stays visible over the GPS button.
        fabProgress.bringToFront();
        // Shows the spinner at once when requestingGps was restored as true.
        updateProgressVisibility();
        crossHairs = (ImageView) getActivity().findViewById(R.id.map_cross_hairs);
    }


    @Override
    public void onStop() {
        // Disconnecting the client invalidates it.
        Log.i(TAG, "--> onStop");
        super.onStop();
        // stopGps runs before apiClient.disconnect() because stopLocationUpdates only acts while
        // apiClient.isConnected() returns true.
        stopGps();
        if (apiClient != null)
            apiClient.disconnect();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "--> onSaveInstanceState");
        super.onSaveInstanceState(outState);
        outState.putParcelable("location", lastLocation);
        outState.putFloat("zoom_level", zoomLevel);
        outState.putInt("map_type", mapType);
        outState.putBoolean("plot_mode", plotMode);
        // Only written when set, so a restore without the key leaves the highlight null.
        if (highlightClusterId != null)
            outState.putSerializable("highlight_cluster_id", highlightClusterId);
        if (gpsLatLng != null)
            outState.putParcelable("lat_lng_gps", gpsLatLng);
        // Written even without a fix, so onCreate also checks for lat_lng_gps.
        outState.putDouble("gps_accuracy", gpsAccuracy);
        outState.putBoolean("requesting_gps", requestingGps);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_zoom_in:
                if (googleMap != null) {
                    CameraUpdate cu = CameraUpdateFactory.zoomIn();
                    googleMap.animateCamera(cu);
                }
                break;
            case R.id.fab_zoom_out:
                if (googleMap != null) {
                    CameraUpdate cu = CameraUpdateFactory.zoomOut();
                    googleMap.animateCamera(cu);
                }
                break;
            case R.id.fab_gps:
                if (requestingGps) {
                    stopGps();
                    Snackbar.make(v, getString(R.string.snack_bar_canceled_text), Snackbar.LENGTH_LONG).show();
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
        gpsCount++;
        Log.i(TAG, "--> GPS Count : " + gpsCount);
        if (location != null) {
            double lat = location.getLatitude();
            double lon = location.getLongitude();
            double accuracy = location.getAccuracy();
            // The record is stamped with the time of handling, not with the time stored in the
            // Location.
            Date now = new Date();
            // outdoor mode skips the first fix
            if (gpsMode == 1) {
                if (gpsCount >= 2)
                    stopManagerUpdates();
                else
                    return;
            }
            // The camera moves and the marker is redrawn before the host stores the record, and
            // the spinner is cleared last.
            moveCamera(lat, lon);
            updateLocation(lat, lon, accuracy);
            if (recordAddedListener != null) {
                recordAddedListener.onRecordAdded(lat, lon, accuracy, now, gpsMode);
            }
            // if requesting turn off
            if (requestingGps) {
                requestingGps = false;
                updateProgressVisibility();
            }
        }
    }

    @Override
    public void onResume() {
        Log.i(TAG, "--> onResume");
        super.onResume();
        // An unknown setting leaves gpsMode as it was, which is 0 after onCreate.
        switch (AppSettings.getGpsMode(getActivity())) {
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
    public void onPause() {
        Log.i(TAG, "--> onPause");
        // save location
        MapPreferences.saveMapState(getActivity(),
                lastLocation, zoomLevel, mapType, plotMode);
        // save gps mode
        switch (gpsMode) {
            case 0:
                AppSettings.setGpsMode(getActivity(), "FAST");
                break;
            case 1:
                AppSettings.setGpsMode(getActivity(), "OUTDOOR");
                break;
            case 2:
                AppSettings.setGpsMode(getActivity(), "MANUAL");
                break;
            default:
                break;
        }
        super.onPause();
    }

    /**
     * Provider status changes are ignored; only onLocationChanged affects state.
     */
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
