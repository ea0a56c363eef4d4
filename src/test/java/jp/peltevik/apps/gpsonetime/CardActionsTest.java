/*
 * Exercises the info card below the map in MainActivity: its star, camera, thumbnail, search and
 * share buttons, and its swipe gestures. Most tests first create a record by clicking the GPS
 * button in MANUAL mode, with FakeGeocoder giving it the address Kyoto. They then act on the card
 * and check the result in LocationDao, on the map, or in the intents Robolectric records. Outside
 * apps are faked by register, which adds a package-manager activity with a matching intent filter
 * so that implicit intents resolve.
 */
package jp.peltevik.apps.gpsonetime;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.UUID;

import jp.peltevik.apps.gpsonetime.database.LocationDao;
import jp.peltevik.apps.gpsonetime.model.LocationData;
import jp.peltevik.apps.gpsonetime.preferences.AppSettings;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static jp.peltevik.apps.gpsonetime.TestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The info card's buttons and swipes, on a card of a recorded position or a selected record. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.FakeGeocoder.class)
public class CardActionsTest {

    private Application app;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Manual GPS mode lets one click on the GPS button record one position. External storage
        // is set up through TestSupport before the activity is built.
        TestSupport.resetDatabase();
        app = RuntimeEnvironment.getApplication();
        AppSettings.setGpsMode(app, "MANUAL");
        TestSupport.externalStorage();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    @Test
    public void starStoresFavourite() {
        LocationData record = record();
        // The star writes through to the database, so the check reads the record back by id
        // instead of looking at the returned object.
        view(R.id.info_card_star).performClick();
        assertTrue(stored(record).isFavorite());
    }

    @Test
    public void cameraAsksStorageThenAttachesPhotoThumbnailOpens() throws Exception {
        LocationData record = record();
        register("cam", "android.media.action.IMAGE_CAPTURE", null, null);
        view(R.id.info_card_camera_button).performClick();
        // Without storage permission, the camera button first asks for it with request code 7, and
        // no camera starts yet.
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Clearing the queue makes the next started activity the camera that the permission result
        // launches.
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Delivering the grant with code 7 lets the activity go on with the camera launch.
        activity.onRequestPermissionsResult(7, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{0});
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // The camera is started for result with request code 2. Its output extra is a content Uri
        // whose last segment names the photo file under Pictures/GpsOneTime.
        assertEquals(2, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra("output");
        assertEquals("content", output.getScheme());
        File photo = new File(Environment.getExternalStoragePublicDirectory("Pictures"),
                "GpsOneTime/" + output.getLastPathSegment());
        // The test creates the file itself, as the picture the camera would have written.
        assertTrue(photo.createNewFile());

        // -1 is Activity.RESULT_OK. On it the activity stores the file path on the record and
        // broadcasts a media scan of that file.
        shadowOf(activity).receiveResult(camera.intent, -1, null);
        assertEquals(photo.getPath(), stored(record).getPhotoImagePath());
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE" + Uri.fromFile(photo),
                scan.getAction() + scan.getData());
        idle();
        // A record that has a photo hides the camera button, until retaking is allowed in the
        // settings and the card is bound again.
        assertEquals(View.INVISIBLE, view(R.id.info_card_camera_button).getVisibility());
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.settings_key_allow_retake_photo), true).apply();
        activity.onRecordSelected(stored(record));
        idle();
        assertEquals(View.VISIBLE, view(R.id.info_card_camera_button).getVisibility());

        register("gallery", Intent.ACTION_VIEW, "file", "image/*");
        view(R.id.info_card_thumbnail).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + Uri.fromFile(photo) + "image/*",
                viewer.getAction() + viewer.getData() + viewer.getType());

        // With storage in an unknown state, the camera button only shows the inaccessible-storage
        // toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        view(R.id.info_card_camera_button).performClick();
        assertEquals(app.getString(R.string.toast_inaccessible_storage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraWithoutCameraAppShowsToastInsteadOfStarting() {
        record();
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        shadowOf(app).checkActivities(true); // an unresolved start throws, as on a device
        view(R.id.info_card_camera_button).performClick();
        // Permission is already granted, so the click goes straight to the camera. The unresolved
        // start ends in the same inaccessible-storage toast, with no activity started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(app.getString(R.string.toast_inaccessible_storage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newCardWithoutAddressDropsTheAddressOfTheCardBefore() {
        record();
        // The first card carries the geocoded address.
        assertEquals("Kyoto", ((TextView) view(R.id.info_card_address)).getText().toString());
        activity.onRecordSelected(new LocationData(UUID.randomUUID(), 36.0, 136.0, null, "", 0, 5.0,
                new Date(), false, null, 2)); // its address is still pending
        idle();
        // Showing a record whose address is null empties the address text rather than keeping the
        // previous card's Kyoto.
        assertEquals("", ((TextView) view(R.id.info_card_address)).getText().toString());
    }

    @Test
    public void searchButtonSearchesAddressOnceKnown() throws Exception {
        register("browser", Intent.ACTION_VIEW, "https", null);
        // Right after the GPS click the address is still unknown, so the search button stays
        // hidden until the geocode result arrives.
        view(R.id.fab_gps).performClick();
        idle();
        assertEquals(View.GONE, view(R.id.info_card_search_button).getVisibility());
        // The address is queued only now, after the click, and the service run delivers it to the
        // card.
        TestSupport.FakeGeocoder.addresses.add(TestSupport.address(0, 0, "Kyoto"));
        TestSupport.runGeocodeService();
        view(R.id.info_card_search_button).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        // The search opens an https page whose q parameter is the address text.
        assertEquals(Intent.ACTION_VIEW + "Kyoto", search.getAction() + search.getData().getQueryParameter("q"));
    }

    @Test
    public void shareStartsChooserOfMailAndTextTargets() throws Exception {
        // The record is inserted directly, not through the GPS button, and shown with
        // onRecordSelected as if it had been tapped in the records list.
        LocationData data = new LocationData(UUID.randomUUID(), 35.0, 135.75, "Kyoto", "JP",
                0, 8.5, new Date(), false, null, 0);
        LocationDao.getInstance(activity).insert(data);
        activity.onRecordSelected(data); // chosen in the records list
        idle();
        // The handlers are one mailto sender, two plain-text senders and a chooser. The chooser's
        // main intent targets host.notes, and the mail intent comes first among its initial
        // intents.
        register("mail", Intent.ACTION_SENDTO, "mailto", null);
        register("chat", Intent.ACTION_SEND, null, "text/plain");
        register("notes", Intent.ACTION_SEND, null, "text/plain");
        register("chooser", Intent.ACTION_CHOOSER, null, null);
        view(R.id.info_card_share_button).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("host.notes", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getPackage());
        Intent mail = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        // The subject is the degree-minute-second form: 135.75 gives exactly 45′, and 35.0 gives
        // 0′ 0.0″.
        assertEquals("35° 0′ 0.0″N 135° 45′ 0.0″E", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body is checked piece by piece: the medium-format date, both coordinates with five
        // decimals and in DMS, the accuracy in metres, the address, a maps link with six-decimal
        // coordinates, and the app credit string.
        for (String part : new String[]{android.text.format.DateFormat.getMediumDateFormat(app).format(data.getDate()),
                "Latitude: 35.00000 ( 35° 0′ 0.0″N )", "Longitude: 135.75000 ( 135° 45′ 0.0″E )",
                "Accuracy: 8.5 m", "Address: Kyoto", "maps?q=35.000000,135.750000&z=",
                app.getString(R.string.send_body_text_app_credit)}) {
            assertTrue(part, body.contains(part));
        }
    }

    @Test
    public void swipeLeftAsksThenDeletesAndSwipeRightClears() throws Exception {
        LocationData record = record();
        RecyclerView cards = (RecyclerView) view(R.id.view_info_card_recycle);
        // ItemTouchHelper sits as the card list's first item decoration. Its callback is private,
        // so reflection reads mCallback in order to call onSwiped directly.
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback"); // as MainActivity attached it
        field.setAccessible(true);
        ItemTouchHelper.Callback swipe = (ItemTouchHelper.Callback) field.get(cards.getItemDecorationAt(0));

        // A left swipe does not delete at once; it opens the dialog_alert confirmation with type
        // 10.
        swipe.onSwiped(cards.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_alert");
        assertEquals(10, dialog.getArguments().getInt("alert_dialog_type"));
        // A negative result for type 10 leaves the record stored.
        activity.onAlertDialogResult(10, false);
        assertNotNull(stored(record));

        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only the positive button deletes: the record leaves the database, the card list and the
        // map.
        idle();
        assertNull(stored(record));
        assertEquals(0, cards.getChildCount());
        assertEquals(0, TestSupport.map(activity).getMarkers().size());

        record = record();
        // A right swipe on a fresh record only dismisses the card, and the record stays in the
        // database.
        swipe.onSwiped(cards.findViewHolderForAdapterPosition(0), ItemTouchHelper.RIGHT);
        idle();
        assertEquals(0, cards.getChildCount());
        assertNotNull(stored(record));
    }

    /** The GPS button's record (manual mode), its address found. */
    private LocationData record() {
        // The address is queued before the click, so the service run right after it gives the new
        // record Kyoto. Because setUp resets the database, that record is the only one, and it is
        // read back at index 0.
        TestSupport.FakeGeocoder.addresses.add(TestSupport.address(0, 0, "Kyoto"));
        view(R.id.fab_gps).performClick();
        TestSupport.runGeocodeService();
        return LocationDao.getInstance(activity).getAllLocations().get(0);
    }

    private LocationData stored(LocationData record) {
        // Returns the currently stored copy by id, or null once it has been deleted, as the delete
        // checks rely on.
        return LocationDao.getInstance(activity).findByUuid(record.getId());
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Fakes an installed app. It adds an activity under package host.<name> with a
     * DEFAULT-category filter for the action, plus the data scheme and MIME type when they are
     * given, so that implicit starts resolve to it.
     */
    private void register(String name, String action, String scheme, String type) throws Exception {
        ComponentName host = new ComponentName("host." + name, "host." + name + ".Main");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) filter.addDataScheme(scheme);
        if (type != null) filter.addDataType(type);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(host);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(host, filter);
    }
}
