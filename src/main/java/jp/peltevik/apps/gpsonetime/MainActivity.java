/*
 * Runs the app's main screen: a map fragment, a GPS-mode spinner in the toolbar, a navigation
 * drawer and an info card for one location record. A GPS fix reported by the map fragment through
 * onRecordAdded becomes a card. That card is inserted through LocationDao when auto-save is on and
 * is sent to GeoCoderIntentService for reverse geocoding. The service replies through
 * LocationResultReceiver into applyGeocodeResult, which fills in the address and writes it back to
 * the database. The cards list is cleared before each add, and getCurrentCard reads its first
 * element. Request codes 1 (location settings), 2 (photo capture) and 7 (storage permission) are
 * shared across several methods, and card, geocode and photo state are carried across recreation
 * through the saved-instance Bundle.
 */
package jp.peltevik.apps.gpsonetime;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import jp.peltevik.apps.gpsonetime.database.LocationDao;
import jp.peltevik.apps.gpsonetime.fragments.AlertDialogFragment;
import jp.peltevik.apps.gpsonetime.fragments.AlertDialogResultListener;
import jp.peltevik.apps.gpsonetime.fragments.GpsRecordsDialogFragment;
import jp.peltevik.apps.gpsonetime.fragments.GpsRecordsListener;
import jp.peltevik.apps.gpsonetime.fragments.MainMapsFragment;
import jp.peltevik.apps.gpsonetime.fragments.MessageDialogFragment;
import jp.peltevik.apps.gpsonetime.fragments.OnCenterChangedListener;
import jp.peltevik.apps.gpsonetime.fragments.OnInfoWindowClickListener;
import jp.peltevik.apps.gpsonetime.fragments.OnRecordAddedListener;
import jp.peltevik.apps.gpsonetime.fragments.OnRecordDeleteListener;
import jp.peltevik.apps.gpsonetime.model.LocationData;
import jp.peltevik.apps.gpsonetime.model.SavedLocation;
import jp.peltevik.apps.gpsonetime.preferences.AppSettings;
import jp.peltevik.apps.gpsonetime.services.GeoCoderIntentService;
import jp.peltevik.apps.gpsonetime.utils.CoordinateFormat;
import jp.peltevik.apps.gpsonetime.utils.PermissionHelper;
import jp.peltevik.apps.gpsonetime.utils.PhotoFiles;
import jp.peltevik.apps.gpsonetime.utils.ShareIntents;
import jp.peltevik.apps.gpsonetime.views.CardButtonListener;
import jp.peltevik.apps.gpsonetime.views.GpsModeSpinnerAdapter;
import jp.peltevik.apps.gpsonetime.views.InfoCardAdapter;

/**
 * Implements the callback interfaces of the drawer, permission requests, location settings,
 * dialogs, the map fragment and the card adapter, so these components all report back to this one
 * activity, which owns the card list and the request codes.
 */
public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        ActivityCompat.OnRequestPermissionsResultCallback,
        ResultCallback<LocationSettingsResult>,
        AlertDialogResultListener,
        GpsRecordsListener,
        OnRecordDeleteListener,
        OnRecordAddedListener,
        OnInfoWindowClickListener,
        OnCenterChangedListener,
        CardButtonListener{

    private static final String TAG = "MainActivity";

    /**
     * Read only through logEvent, which checks for null and catches exceptions, so an analytics
     * failure does not interrupt the button action that triggered it.
     */
    private FirebaseAnalytics analytics;

    // Drawer
    ActionBarDrawerToggle drawerToggle;

    /**
     * Its selection is reset from AppSettings.getGpsMode in every onResume, so a mode stored
     * elsewhere is reflected when the screen returns.
     */
    private Spinner toolbarSpinner;
    /**
     * Action view of the drawer's nav_plot item; onResume copies the map fragment's isPlotMode
     * state into it.
     */
    private SwitchCompat plotSwitch;

    // InfoCard
    private List<SavedLocation> cards;
    /**
     * Wraps the same list instance as cards, so every change to cards must be followed by
     * notifyDataSetChanged for the screen to match.
     */
    InfoCardAdapter cardAdapter;
    /**
     * Assigned by showCard and createCard and read by onInfoWindowClicked; clearCards empties the
     * list but leaves this reference as it was, while other methods use getCurrentCard instead.
     */
    SavedLocation currentCard;
    /**
     * Saved as a ParcelUuid across recreation; onRecordDeleted compares a deleted record's id
     * against it to decide whether the map location must be cleared.
     */
    private UUID currentCardId;

    // AutoSave
    private CheckBox autoSaveCheckbox;

    /**
     * Set to true by onUserInteraction on touch, key or trackball events.
     */
    boolean userInteracted;
    /**
     * Set in onActivityResult when the location-settings dialog is canceled and consumed in
     * onResumeFragments, where fragment transactions such as showing a dialog are allowed again.
     */
    private boolean showPermissionDialog;
    /**
     * Same deferral for the history dialog after a storage-permission grant for the data-list
     * item.
     */
    private boolean showDataListOnResume;
    /**
     * Mirror of the map centre, created lazily by onCenterChanged with an empty provider name and
     * then updated in place.
     */
    private Location lastLocation;

    // SearchView
    SearchView searchView;

    // Geocode
    boolean geocodeRequested;
    /**
     * Put into every geocode intent so the service can deliver results back; it is built with a
     * Handler created on the main thread in onCreate.
     */
    private LocationResultReceiver resultReceiver;
    /**
     * Reset to 0 each time a new reverse geocode is started from showCard or createCard.
     */
    int geocodeAttempt;
    /**
     * Holds the text of the most recent address search started by startAddressGeocode.
     */
    String pendingAddress;

    // Permission
    int lastActionId;

    // Photo
    private File photoFile;

    // Kind of Ads
    private AdView adView;


    /**
     * Wires up the views and then restores state. The card list and adapter must be built before
     * the restore block, because showCard clears and refills cards and notifies cardAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "--> onCreate");

        setContentView(R.layout.activity_main);

        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);

        // Deferred-dialog flags start false on every creation; they are not saved in the Bundle.
        showPermissionDialog = false;
        showDataListOnResume = false;

        // With readAgain false, defaults from the settings XML are written only for keys that have
        // never been set, so AppSettings reads find values on first launch without overwriting
        // user choices.
        PreferenceManager.setDefaultValues(this, R.xml.settings, false);


        // ADJUST_PAN pans the window instead of resizing it when the soft keyboard opens for the
        // search field.
        if(getWindow() != null){
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        // adMob
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        // The banner loads only if the layout contains the ad view; onResume, onPause and
        // onDestroy forward lifecycle calls to it under the same null check.
        adView = (AdView) findViewById(R.id.adView);
        if(adView != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }


        //
        // Toolbar
        //
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Title and subtitle are blanked because the custom spinner view set below takes the
        // title's place.
        if(toolbar != null) {
            toolbar.setTitle("");
            toolbar.setSubtitle("");
        }
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // The mask argument limits the change to DISPLAY_SHOW_CUSTOM and leaves the other
            // display flags as they were.
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                    ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.view_toolbar_spinner);
        }

        // Toolbar Spinner
        toolbarSpinner = (Spinner) findViewById(R.id.spinner_toolbar);
        if(toolbarSpinner != null) {
            // A new drawable is built from the background's constant state and tinted white with
            // SRC_ATOP, so the arrow stays visible on the toolbar.
            if(toolbarSpinner.getBackground() != null && toolbarSpinner.getBackground().getConstantState() != null) {
                Drawable drawable = toolbarSpinner.getBackground().getConstantState().newDrawable();
                drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
                // View.setBackground exists only from API 16; older devices use the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    toolbarSpinner.setBackground(drawable);
                } else {
                    toolbarSpinner.setBackgroundDrawable(drawable);
                }
            }
            GpsModeSpinnerAdapter adapter = new GpsModeSpinnerAdapter(this);
            toolbarSpinner.setAdapter(adapter);
            toolbarSpinner.setOnItemSelectedListener(new GpsMethodSpinnerListener(this));
        }


        //
        // Drawer Layout
        //
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle exists only when both views were found, yet onOptionsItemSelected,
        // onConfigurationChanged and onPostCreate use drawerToggle without a null check, so the
        // layout must supply both.
        if (drawerLayout != null && toolbar != null) {
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                    R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawerLayout.addDrawerListener(drawerToggle);
        }

        // NavigationView
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);

            Menu menu = navigationView.getMenu();
            MenuItem menuItemPlot = menu.findItem(R.id.nav_plot);
            if (menuItemPlot != null) {
                // The switch is the drawer item's action view, so toggling it does not pass
                // through onNavigationItemSelected.
                plotSwitch = (SwitchCompat) MenuItemCompat.getActionView(menuItemPlot);
                if (plotSwitch != null) {
                    plotSwitch.setOnCheckedChangeListener(new NavPlotSwitchListener(this));
                }
            }
        }


        //
        // Info cards
        //
        cards = new ArrayList<>();
        // The adapter receives the button listener so camera, share, search, star and thumbnail
        // taps land in onCardButtonClick.
        cardAdapter = new InfoCardAdapter(getApplicationContext(), cards);
        cardAdapter.setCardButtonListener(this);
        RecyclerView infoCardRecycle = (RecyclerView) findViewById(R.id.view_info_card_recycle);
        if (infoCardRecycle != null) {
            infoCardRecycle.setLayoutManager(new NonScrollingLayoutManager(this, this));
            infoCardRecycle.setAdapter(cardAdapter);

            // Swipe(Card Delete)
            // drag and drop
            int dragDirs = 0; // no dragging
            // swipe
            int swipeDirs = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            // A drag flag of 0 disables drag-and-drop, while a swipe left or right is handed to
            // ItemSwipeCallback, which removes a card from the screen.
            ItemSwipeCallback mCallback = new ItemSwipeCallback(this, dragDirs, swipeDirs);
            ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(mCallback);
            mItemTouchHelper.attachToRecyclerView(infoCardRecycle);
        }


        //
        // checkbox
        //
        autoSaveCheckbox = (CheckBox) findViewById(R.id.view_auto_save_checkbox);
        // Unlike the other views, the checkbox is used without a null check, so the layout must
        // contain view_auto_save_checkbox.
        autoSaveCheckbox.setOnCheckedChangeListener(new PreferenceToggleListener(this));

        //
        // Utils
        //
        resultReceiver = new LocationResultReceiver(this, new Handler());

        //
        // Restore state
        //
        if (savedInstanceState != null) {
            // The card is restored with setGeocode false, so recreating the activity does not send
            // a second geocode request for it.
            Set<String> keys = savedInstanceState.keySet();
            if (keys.contains("address_item")) {
                SavedLocation item = savedInstanceState.getParcelable("address_item");
                if (item != null && cards != null) {
                    showCard(item, false);
                }
            }
            if (keys.contains("current_uid")) {
                // showCard has already set currentCardId from the restored card; the saved id,
                // when present, then replaces it.
                ParcelUuid parcelId = savedInstanceState.getParcelable("current_uid");
                if (parcelId != null) {
                    currentCardId = parcelId.getUuid();
                }
            }
        }

        // True only if the Bundle exists, holds the key and stores true; a fresh start or a
        // missing key gives false.
        geocodeRequested = (savedInstanceState != null &&
                savedInstanceState.keySet().contains("requested_geocode") &&
                savedInstanceState.getBoolean("requested_geocode"));


        if (savedInstanceState != null &&
                savedInstanceState.keySet().contains("photo_file")) {
            // The camera app may cause this activity to be recreated before the capture result
            // arrives, so the target path is restored for onActivityResult to attach to the card.
            String filepath = savedInstanceState.getString("photo_file");
            if (filepath != null) {
                photoFile = new File(filepath);
            }
        }

    }

    @Override
    public void onStart() {
        Log.i(TAG, "--> onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "--> onResume");
        super.onResume();

        if(adView != null){
            adView.resume();
        }

        // SPINNER
        if (toolbarSpinner != null) {
            GpsModeSpinnerAdapter adapter = (GpsModeSpinnerAdapter) toolbarSpinner.getAdapter();
            if (adapter != null) {
                // findPositionByIndex maps the stored GPS-mode value to its row in the adapter;
                // false passed to setSelection only turns off the selection animation.
                int position = adapter.findPositionByIndex(AppSettings.getGpsMode(this));
                toolbarSpinner.setSelection(position, false);
            }
        }

        // Plot
        if (plotSwitch != null && getMapFragment() != null) {
            boolean check = getMapFragment().isPlotMode();
            plotSwitch.setChecked(check);
        }

        // AutoSave
        if (autoSaveCheckbox != null) {
            // Reloaded on each resume so a change to the auto-save setting made while this screen
            // was away is shown on the checkbox.
            boolean checked = AppSettings.isAutoSave(this);
            autoSaveCheckbox.setChecked(checked);
        }
    }

    @Override
    protected void onResumeFragments() {
        Log.i(TAG, "--> onResumeFragments");
        super.onResumeFragments();
        // The flag is cleared before the dialog is shown, so it appears once; the tag lookup stops
        // a second copy when one is already on screen.
        if(showPermissionDialog){
            showPermissionDialog = false;
            FragmentManager fragmentManager = getSupportFragmentManager();
            if(fragmentManager.findFragmentByTag("dialog_message") == null) {
                MessageDialogFragment.newInstance(
                        getString(R.string.message_dialog_title_permission),
                        getString(R.string.message_dialog_message_permission))
                        .show(fragmentManager, "dialog_message");
            }
        }
        if(showDataListOnResume){
            showDataListOnResume = false;
            // showHistoryDialog checks the storage permission again before it opens anything.
            showHistoryDialog();
        }
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "--> onPause");
        // The ad is paused before super.onPause, mirroring the resume in onResume.
        if(adView != null){
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.i(TAG, "--> onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "--> onDestroy");
        if(adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onCenterChanged(double lat, double lng){
        // Allocated once and then updated in place on each centre change.
        if(lastLocation == null){
            lastLocation = new Location("");
        }
        lastLocation.setLatitude(lat);
        lastLocation.setLongitude(lng);
    }

    @Override
    public void onRecordAdded(double lat, double lng, double accuracy, Date date, int gpsMode){
        logEvent("GPS", "button_click_gps");
        // The accuracy snackbar appears only for a positive accuracy; zero or a negative value is
        // treated as unknown.
        if(accuracy > 0){
            showAccuracy(accuracy);
        }
        createCard(lat, lng, accuracy, date, gpsMode);
    }

    @Override
    public void onInfoWindowClicked() {
        // Uses the currentCard field rather than getCurrentCard, and shows the card again without
        // a new geocode request.
        if(currentCard != null){
            if(currentCard.getAccuracy() > 0){
                showAccuracy(currentCard.getAccuracy());
            }
            showCard(currentCard, false);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Stored so that onRequestPermissionsResult can resume the same action after a storage
        // grant.
        lastActionId = item.getItemId();
        switch (lastActionId){

            case R.id.nav_data_list:
                // Show Data List (File:GpsRecordsDialogFragment)
                showHistoryDialog();
                break;

            case R.id.nav_clear:
                // DELETE ALL (Using Dialog)
                if(getSupportFragmentManager().findFragmentByTag("dialog_alert") == null) {
                    AlertDialogFragment.newInstance(
                            20,
                            getString(R.string.alert_dialog_title_delete_all_from_db),
                            getString(R.string.alert_dialog_message_delete_all_from_db),
                            -1)
                            .show(getSupportFragmentManager(), "dialog_alert");
                }
                break;

            case R.id.nav_settings:
                // Show Setting Activity
                Intent settingIntent = new Intent(this, SettingsActivity.class);
                // resolveActivity guards the call so an intent without a matching activity is
                // skipped instead of throwing.
                if(settingIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(settingIntent);
                }
                break;

            case R.id.nav_rate:
                // Link: Play Store
                Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                // The data URI is the app_market string followed by this app's package name.
                rateIntent.setData(Uri.parse(getString(R.string.app_market) + getPackageName()));
                if(rateIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(rateIntent);
                }
                break;

        }

        // The drawer is closed after any item, and returning true marks the item as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null) {
            drawer.closeDrawer(Gravity.START);
        }
        return true;
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // searchView becomes non-null only once the menu is inflated, which is why showProgress
        // and hideProgress null-check it.
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        // NO_SUGGESTIONS with a text class turns off keyboard suggestions for the query field.
        searchView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
                InputType.TYPE_CLASS_TEXT);
        searchView.setOnQueryTextListener(new SearchQueryListener(this));
        searchView.setOnSearchClickListener(new EmptyClickListener(this));
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the navigation icon to open or close the drawer; other items
        // fall through to the default handling.
        if(drawerToggle.onOptionsItemSelected(item)){
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the drawer icon follows the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after the restore so the navigation icon matches whether the drawer was left open
        // or closed.
        drawerToggle.syncState();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "--> onActivityResult");
        // This local shadows the currentCard field; the photo branch reads the list through
        // getCurrentCard.
        SavedLocation currentCard;
        switch (requestCode){
            // Code 1 matches startResolutionForResult in onResult; RESULT_OK means the user
            // accepted the settings change, so GPS can start.
            case 1: // location settings request
                switch (resultCode){
                    case Activity.RESULT_OK:
                        // All GPS are On...
                        if(getMapFragment() != null) {
                            getMapFragment().startGps();
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        // Show Preference(Dialog)
                        showPermissionDialog = true;
                        break;
                    default:
                        break;
                }
                break;
            // Code 2 comes from launchCamera.
            case 2: // take photo request
                // A null photoFile means no capture target was prepared, so the result is ignored.
                if(resultCode == Activity.RESULT_OK && photoFile != null){
                    currentCard = getCurrentCard();
                    if(currentCard != null){
                        currentCard.setPhotoImagePath(photoFile.getAbsolutePath());
                        currentCard.setIsNew(false);
                        // The screen is refreshed, the database path is updated, and then the
                        // gallery scan runs; the scan reads photoFile, so it must come before the
                        // field is cleared.
                        cardAdapter.notifyDataSetChanged();
                        LocationDao.getInstance(this).updateImagePath(currentCard);
                        // Add it to the photo gallery
                        scanMediaFile();
                    }
                    // Cleared only after a successful capture; on cancel the path stays set until
                    // launchCamera replaces it.
                    photoFile = null;
                }
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 6 is the fine-location request; after a grant, the map fragment runs its own
        // permission check again to continue.
        if (requestCode == 6) {
            if (PermissionHelper.isPermissionGranted(permissions, grantResults,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Permission was granted, yay! Do the task you need to do.
                if (getMapFragment() != null) {
                    getMapFragment().checkLocationPermission();
                }
            }
        } else if (requestCode == 7) {
            if (PermissionHelper.isPermissionGranted(permissions, grantResults,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Code 7 is the storage request, and lastActionId selects which blocked action to
                // resume; the data list is deferred to onResumeFragments because a dialog cannot
                // be shown from this callback.
                switch (lastActionId) {
                    case R.id.nav_plot_switch:
                        togglePlot();
                        break;
                    case R.id.nav_data_list:
                        showDataListOnResume = true;
                        break;
                    case R.id.info_card_camera_button:
                        launchCamera();
                        break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null) {
            if (drawer.isDrawerOpen(Gravity.START)) {
                drawer.closeDrawer(Gravity.START);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "-->OnSaveInstanceState");

        // Keys written here match the ones onCreate reads: requested_geocode, address_item,
        // current_uid and photo_file.
        outState.putBoolean("requested_geocode", geocodeRequested);

        SavedLocation currentCard = getCurrentCard();
        if (currentCard != null) {
            outState.putParcelable("address_item", currentCard);
        }
        if (currentCardId != null) {
            outState.putParcelable("current_uid", new ParcelUuid(currentCardId));
        }
        if (photoFile != null) {
            outState.putString("photo_file", photoFile.getAbsolutePath());
        }

        // super is called last so all custom entries are in the Bundle before the framework stores
        // it.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onUserInteraction() {
        Log.i(TAG, "--> onUserInteraction");
        super.onUserInteraction();
        userInteracted = true;
    }

    @Override
    public void onResult(LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        // SUCCESS means every required location setting is already on, so GPS starts at once.
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                // ALL GPS are on
                if (getMapFragment() != null) {
                    getMapFragment().startGps();
                }
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                // Location settings are not satisfied. But could be fixed by showing the user
                // a dialog.
                try {
                    // Show the dialog by calling startResolutionForResult(),
                    // and check the result in onActivityResult().
                    status.startResolutionForResult(this, 1);
                } catch (IntentSender.SendIntentException e) {
                    // A failed resolution is only logged; GPS is not started in that case.
                    Log.i(TAG, "PendingIntent unable to execute request.");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRecordSelected(LocationData locationData) {
        double lat = locationData.getLat();
        double lng = locationData.getLon();
        double accuracy = locationData.getAccuracy();
        if (getMapFragment() != null) {
            // The camera moves first, then the fragment updates the accuracy display and
            // highlights the chosen record.
            getMapFragment().moveCamera(lat, lng);
            getMapFragment().updateLocation(lat, lng, accuracy);
            getMapFragment().highlightItem(locationData);
        }
        showAccuracy(accuracy);
        SavedLocation newItem = SavedLocation.newInstance(locationData);
        // setGeocode is true, so showCard asks for an address only when the record's geocoder
        // result code is still 2.
        showCard(newItem, true);

    }

    @Override
    public void onRecordDeleted(UUID uuid) {
        if (uuid != null) {
            // The map location is cleared only when the deleted record is the one on the card; the
            // plot is refreshed for any non-null id.
            if(currentCardId != null && currentCardId.equals(uuid)){
                if (getMapFragment() != null) {
                    getMapFragment().clearLocation();
                }
            }
            if(getMapFragment() != null) {
                getMapFragment().refreshPlot();
            }
        }
    }

    @Override
    public void onAlertDialogResult(int code, boolean isOk) {
        SavedLocation currentCard;
        switch (code) {
            // Code 10 confirms deletion of the shown record; on cancel, notifyDataSetChanged
            // redraws the card that the swipe removed from view.
            case 10: // delete the selected record
                if (isOk) {
                    currentCard = getCurrentCard();
                    if (currentCard != null) {
                        // The record is removed from the database before the card list and the map
                        // are cleared.
                        LocationDao.getInstance(this).delete(currentCard);
                        clearCards();
                        if (getMapFragment() != null) {
                            getMapFragment().clearLocation();
                            getMapFragment().refreshPlot();
                        }
                    }
                } else {
                    // restore the swiped card
                    currentCard = getCurrentCard();
                    if(currentCard != null) {
                        cardAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 20: // delete all records
                if(isOk){
                    // Cards are cleared first, then every record is deleted through
                    // LocationDao.deleteAll, and the map is reset.
                    clearCards();
                    LocationDao.getInstance(this).deleteAll();
                    if (getMapFragment() != null) {
                        getMapFragment().clearLocation();
                        getMapFragment().refreshPlot();
                    }
                }
                break;
        }
    }

    @Override
    public void onDeleteRequested(UUID uuid) {
        // Find Record from DB (New LocationData)
        LocationData locData = LocationDao.getInstance(this).findByUuid(uuid);
        if(locData != null){
            if(locData.getAccuracy() > 0){
                showAccuracy(locData.getAccuracy());
            }
            SavedLocation newItem = SavedLocation.newInstance(locData);
            showCard(newItem, true);
        }
    }

    @Override
    public void onCardButtonClick(View v){
        // Every card button is ignored while no card is shown.
        SavedLocation card = getCurrentCard();
        if (card != null) {
            // Stored so a storage-permission grant for the camera button can call launchCamera
            // later.
            lastActionId = v.getId();
            switch (v.getId()) {
                case R.id.info_card_thumbnail:
                    // The viewer opens only when a path is set and PhotoFiles reports that the
                    // file exists; any exception from the intent is logged.
                    if (!TextUtils.isEmpty(card.getPhotoImagePath()) &&
                            PhotoFiles.fileExists(card.getPhotoImagePath())) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(new File(card.getPhotoImagePath())), "image/*");
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Gallery Intent Not Show.", e);
                        }
                    }
                    break;
                case R.id.info_card_camera_button:
                    // If ensurePermission returns false, a later code-7 grant calls launchCamera
                    // through lastActionId; the analytics event is logged only on this direct
                    // path.
                    if (PermissionHelper.ensurePermission(this, 7)) {
                        launchCamera();
                        logEvent("CAMERA", "button_click_camera");
                    }
                    break;
                case R.id.info_card_star:
                    // The star is a CheckBox whose new checked state is copied to the card and
                    // saved through LocationDao.updateFavorite.
                    if(v instanceof CheckBox) {
                        boolean isChecked = ((CheckBox) v).isChecked();
                        card.setFavorite(isChecked);
                        LocationDao.getInstance(this).updateFavorite(card);
                    }
                    break;
                case R.id.info_card_search_button:
                    // appendQueryParameter URL-encodes the address text, so spaces and non-ASCII
                    // characters are sent correctly.
                    Uri uri = Uri.parse("https://www.google.com/search").buildUpon()
                            .appendQueryParameter("q", card.getAddressText())
                            .build();
                    Intent searchIntent = new Intent(Intent.ACTION_VIEW, uri);
                    if (searchIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(searchIntent);
                        logEvent("SEARCH", "button_click_search");
                    }
                    break;
                case R.id.info_card_share_button:
                    // The share intent also carries the current zoom and map type, or 17 and
                    // MAP_TYPE_NORMAL when no map fragment exists.
                    Intent shareIntent = ShareIntents.createShareIntent(this, getString(R.string.share_dialog_title),
                            card, getMapZoom(), getMapType());
                    if (shareIntent != null && shareIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(shareIntent);
                        logEvent("SHARE", "button_click_share");
                    }
                    break;
            }
        }
    }

    /* PRIVATE METHODS */


    private void showAccuracy(double accuracy) {
        // Formats to three decimals in the device locale: 12.3456 becomes " 12.346 m", or " 12,346
        // m" in a locale that uses a decimal comma, and it is appended to the label.
        String str = String.format(Locale.getDefault(), " %.3f m", accuracy);

        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.snack_bar_accuracy_label));
        sb.append(str);

        showSnackbar(sb.toString());
    }

    /**
     * Applies a reverse geocoding result to the current card.
     */
    void applyGeocodeResult(int resultCode, Address address, ParcelUuid parcelUUID) {
        SavedLocation currentCard = getCurrentCard();
        if (parcelUUID != null && currentCard != null) {
            if (currentCard.getId().equals(parcelUUID.getUuid())) {
                currentCard.setIsNew(false);
                currentCard.setGeoCoderResultCode(resultCode);
                String addressString = CoordinateFormat.formatAddress(address);
                currentCard.setAddressText(addressString);
                String localeString = CoordinateFormat.formatLocaleCode(address);
                currentCard.setLocaleString(localeString);
                cardAdapter.notifyDataSetChanged();

                // update to DB
                LocationDao.getInstance(this).updateAddressInfo(currentCard);

                // The new item is handed to the map only in auto-save mode.
                if (AppSettings.isAutoSave(this)) {
                    if (getMapFragment() != null) {
                        getMapFragment().showNewItem(currentCard);
                    }
                }
            }
        }
    }


    /**
     * Starts a search by address text.
     */
    void startAddressGeocode(final String query) {
        pendingAddress = query;

        Intent intent = createGeocodeIntent(1);
        intent.putExtra("jp.peltevik.apps.gpsonetime.extra_address_data", query);
        startService(intent);
        geocodeRequested = true;
    }

    /**
     * Starts reverse geocoding of a GPS location.
     */
    void startLocationGeocode(double lat, double lng, UUID uuid) {
        Intent intent = createGeocodeIntent(2);
        intent.putExtra("jp.peltevik.apps.gpsonetime.extra_card_id", new ParcelUuid(uuid));
        intent.putExtra("jp.peltevik.apps.gpsonetime.extra_location_data", new LatLng(lat, lng));
        startService(intent);
        geocodeRequested = true;
    }

    /**
     * Every geocode intent carries the shared receiver and a search type, 1 for an address search
     * and 2 for coordinates.
     */
    private Intent createGeocodeIntent(int searchType) {
        Intent intent = new Intent(this, GeoCoderIntentService.class);
        intent.putExtra("jp.peltevik.apps.gpsonetime.receiver", resultReceiver);
        intent.putExtra("jp.peltevik.apps.gpsonetime.extra_search_type", searchType);
        return intent;
    }

    /**
     * The progress view and the search field trade visibility so the toolbar shows one at a time.
     */
    final void showProgress() {
        if (getProgressView() != null) {
            getProgressView().setVisibility(View.VISIBLE);
        }
        if (searchView != null) {
            searchView.setVisibility(View.GONE);
        }
    }

    final void hideProgress() {
        if (getProgressView() != null) {
            getProgressView().setVisibility(View.GONE);
        }
        if (searchView != null) {
            searchView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looked up on every call, so it is null if the layout has no progress_toolbar.
     */
    private View getProgressView() {
        return findViewById(R.id.progress_toolbar);
    }

    /**
     * Show data list dialog
     */
    private void showHistoryDialog() {
        // Code 7 is the storage request; when the permission is missing, a grant can reopen this
        // dialog through onRequestPermissionsResult.
        if (PermissionHelper.ensurePermission(this, 7)) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // The tag lookup keeps the records dialog from opening twice.
            if(fragmentManager.findFragmentByTag("dialog_gps_records") == null) {
                GpsRecordsDialogFragment.newInstance(getString(R.string.history_dialog_title))
                        .show(getSupportFragmentManager(), "dialog_gps_records");
            }
        }
    }

    /**
     * Plot mode switch
     */
    final void togglePlot() {
        // Same storage gate as the history dialog, and a later grant reaches this method through
        // lastActionId.
        if (PermissionHelper.ensurePermission(this, 7)) {
            if (getMapFragment() != null) {
                getMapFragment().enablePlotMode();
            }
        }
    }

    /**
     * Scans the specified file to make it appear in the Gallery.
     */
    private void scanMediaFile() {
        // Broadcasts the file URI of photoFile so the media scanner adds it to the gallery;
        // photoFile must still be set when this runs.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(photoFile);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }


    /* GETTER and SETTER */

    /**
     * Returns the map fragment.
     */
    final MainMapsFragment getMapFragment() {
        // Null when no fragment is attached at R.id.map, which is why each caller checks it before
        // use.
        return (MainMapsFragment) getSupportFragmentManager().findFragmentById(R.id.map);
    }

    /**
     * Returns the zoom level of the map, or 17 without a map.
     */
    private int getMapZoom() {
        // 17 is the zoom level used when there is no map fragment; getMapType falls back to
        // MAP_TYPE_NORMAL in the same way.
        return getMapFragment() != null ? getMapFragment().getMapZoom() : 17;
    }

    /**
     * Falls back to MAP_TYPE_NORMAL when no map fragment is attached.
     */
    private int getMapType() {
        return getMapFragment() != null ?
                getMapFragment().getMapType() : GoogleMap.MAP_TYPE_NORMAL;
    }

    /**
     * The first list entry is the current card; an empty list gives null.
     */
    final SavedLocation getCurrentCard() {
        return cards != null && cards.size() > 0 ? cards.get(0) : null;
    }

    /**
     * The adapter is notified only when something was removed, and the map highlight is always
     * cleared; currentCard and currentCardId are left unchanged.
     */
    final void clearCards() {
        if (cards != null && cards.size() > 0) {
            cards.clear();
            cardAdapter.notifyDataSetChanged();
        }

        if (getMapFragment() != null) {
            getMapFragment().clearHighlight();
        }
    }


    /* INFO CARD */

    private void showCard(SavedLocation item, boolean setGeocode) {
        // Replaces the list with this single item and marks it new; a geocode is requested only
        // when setGeocode is true and the result code is 2, for example from onRecordSelected but
        // not from restore.
        currentCardId = item.getId();

        cards.clear();
        item.setIsNew(true);
        cards.add(item);
        currentCard = item;
        cardAdapter.notifyDataSetChanged();

        // request geocode if the address is still pending
        if (setGeocode && item.getGeoCoderResultCode() == 2) {
            // A fresh reverse geocode starts with the attempt counter at 0.
            geocodeAttempt = 0;
            startLocationGeocode(item.getLat(), item.getLon(), item.getId());
        } else {
            // Without a geocode request, a refresh is posted to the card view instead.
            scheduleCardRefresh();
        }
    }

    private void scheduleCardRefresh(){
        // post runs the refresh after the current layout pass; the view is used without a null
        // check, so it must exist.
        View view = findViewById(R.id.view_info_card_recycle);
        view.post(new ItemRefreshRunnable(this));
    }

    /**
     * Creates a card for a new GPS fix and requests its address.
     */
    private void createCard(double lat, double lng, double acc, Date date, int gpsMode) {
        // The card starts with the "searching" address text and geocoder result code 2, the same
        // pending code that showCard checks before geocoding.
        SavedLocation newItem = new SavedLocation(
                UUID.randomUUID(),
                lat,
                lng,
                getString(R.string.info_card_address_searching),
                "",
                gpsMode,
                acc,
                date,
                false, null, 2, true);
        // The card is inserted only when auto-save is on; otherwise it is marked as not saved.
        if (AppSettings.isAutoSave(this)) {
            LocationDao.getInstance(this).insert(newItem);
        } else {
            newItem.setDbSaved(false);
        }
        // The id is recorded before the request so applyGeocodeResult can match the reply to this
        // card.
        currentCardId = newItem.getId();

        cards.clear();
        cards.add(newItem);
        currentCard = newItem;
        cardAdapter.notifyDataSetChanged();

        geocodeAttempt = 0;
        // Unlike showCard, a new fix is always sent for reverse geocoding.
        startLocationGeocode(lat, lng, newItem.getId());
    }

    private void launchCamera() {
        Intent intent = null;

        try {
            // The target file is kept in a field because the camera result arrives later in
            // onActivityResult; any exception resets it to null.
            photoFile = PhotoFiles.getPhotoFile();

            Uri photoUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                photoUri = FileProvider.getUriForFile(this,
                        "jp.peltevik.apps.gpsonetime.fileprovider",
                        photoFile);
            } else {
                photoUri = Uri.fromFile(photoFile);
            }

            // Now that we are setup, let's create an intent
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // The output URI is attached only when a camera activity resolves; otherwise intent
            // becomes null and the toast below is shown.
            if (photoUri != null && intent.resolveActivity(getPackageManager()) != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            } else {
                intent = null;
            }

        } catch (Exception e) {
            // Intent could not be resolved,
            Log.e(TAG, "Photo Intent Not Show.", e);
            photoFile = null;
        }

        if (intent != null) {
            // Request code 2 sends the capture result to onActivityResult.
            startActivityForResult(intent, 2);
        } else {
            // The same toast covers every failure path, whether an exception was thrown or no
            // camera app resolved.
            Toast.makeText(this, getString(R.string.toast_inaccessible_storage), Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Show SnackBar.
     */
    void showSnackbar(String text) {
        // Anchored to main_content; the view is passed without a null check.
        Snackbar.make(findViewById(R.id.main_content), text, Snackbar.LENGTH_LONG).show();
    }

    private void logEvent(String id, String name) {
        try {
            if (analytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("button_name", id);
                // The id goes under the button_name parameter and name is the event name, so each
                // event type can group its clicks by button.
                analytics.logEvent(name, bundle);
            }
        } catch (Exception e) {
            Log.e(TAG, name + " failed notify to Firebase.", e);
        }
    }
}
