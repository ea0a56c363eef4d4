/*
 * Exercises MainActivity's navigation drawer: the records list dialog, the map plot switch, delete
 * all, the settings screen and the rate item. Records are inserted straight into LocationDao on
 * chosen days and hours. The list dialog is read back after a forced layout pass, as rows of
 * header dates and record times. Storage permission gates both the list and the plot, so tests
 * grant it with request code 7 before or after the drawer action. Markers come from a clustering
 * thread, so marker checks poll until the expected count appears.
 */
package jp.peltevik.apps.gpsonetime;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import jp.peltevik.apps.gpsonetime.database.LocationDao;
import jp.peltevik.apps.gpsonetime.fragments.SettingsFragment;
import jp.peltevik.apps.gpsonetime.model.LocationData;
import jp.peltevik.apps.gpsonetime.preferences.AppSettings;
import jp.peltevik.apps.gpsonetime.utils.CoordinateFormat;
import jp.peltevik.apps.gpsonetime.views.GpsRecordAdapter;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's items: records list, plot switch, delete all, settings and rate. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        // The controller is kept so that tests can pause, resume and recreate the activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        TestSupport.idle();
    }

    @Test
    public void recordsListAsksStorageThenShowsRecordsByDateAndSelectsATappedOne() {
        LocationData a = record(3, 8, 35.1, "Alpha");
        record(3, 12, 35.2, null);
        LocationData c = record(5, 9, 36.1, "Gamma");
        // Without storage permission, the list item asks for it with code 7 and opens no dialog.
        drawer(R.id.nav_data_list);
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(dialog("dialog_gps_records"));
        // The grant arrives between pause and resume, as it does around a system permission
        // prompt, and the dialog shows after resume.
        controller.pause();
        grantStorage();
        controller.resume();

        // Dates run newest first and, by default, times within a date also run newest first: the
        // 5th's 09:00, then the 3rd's 12:00 and 08:00.
        assertEquals(asList(day(c), "09:00:00", day(a), "12:00:00", "08:00:00"), rows());
        // Row 4 is Alpha's 08:00, and row 3 is the 12:00 record without an address.
        View rowA = list().getChildAt(4), rowB = list().getChildAt(3);
        assertEquals("Alpha", text(rowA, R.id.view_history_item_child_text_address));
        // A record without an address shows its coordinates instead. The helper stores longitude
        // as latitude + 100, so this one shows 135.2.
        assertEquals(CoordinateFormat.formatLatLon(35.2, 135.2, Locale.getDefault()),
                text(rowB, R.id.view_history_item_child_text_address));
        // The star follows the favourite flag, which record sets only when an address is given.
        assertEquals(View.VISIBLE, rowA.findViewById(R.id.view_history_item_child_star).getVisibility());
        assertEquals(View.INVISIBLE, rowB.findViewById(R.id.view_history_item_child_star).getVisibility());

        // Tapping a record selects it. The camera moves to it, one marker and one circle are
        // drawn, the card shows its address, and the dialog closes.
        rowA.findViewById(R.id.view_history_item_child_group).performClick();
        TestSupport.idle();
        GoogleMap map = TestSupport.map(activity);
        assertEquals(35.1, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(1, map.getMarkers().size());
        assertEquals(1, map.getCircles().size());
        assertEquals("Alpha", text(activity.getWindow().getDecorView(), R.id.info_card_address));
        assertNull(dialog("dialog_gps_records"));
    }

    @Test
    public void swipeLeftAsksThenDeletesRecordWithItsLastHeaderAndMarker() throws Exception {
        grantStorage();
        LocationData a = record(3, 8, 35.1, "Alpha");
        record(5, 9, 37.1, "Beta");
        plotSwitch().setChecked(true);
        // Both records are plotted, as two markers.
        assertEquals(2, markers(2).size());
        drawer(R.id.nav_data_list);

        // Row 0 is a date header, which does not swipe, so no dialog opens.
        swipeLeft(0);
        assertNull(dialog("alert_dialog_time_item"));
        // Row 1 is Beta's 09:00. A negative answer keeps all four rows and slides the row back to
        // translation 0.
        swipeLeft(1);
        answer("alert_dialog_time_item", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(4, rows().size());
        assertEquals(0f, list().getChildAt(1).getTranslationX(), 0f);
        swipeLeft(1);
        // The positive answer removes Beta from the list and the database, drops the 5th's header
        // that would be left empty, and leaves one marker.
        answer("alert_dialog_time_item", DialogInterface.BUTTON_POSITIVE);

        assertEquals(asList(day(a), "08:00:00"), rows());
        assertEquals(asList(a), LocationDao.getInstance(activity).getAllLocations());
        assertEquals(1, markers(1).size());
    }

    @Test
    public void recordsGroupNewestDateFirstOrderBySettingAndLoseEmptyHeaders() {
        grantStorage();
        // Five records over three days are inserted out of order, so the test checks the sort and
        // not the insertion order.
        LocationData noon = record(3, 12, 35.1, "a");
        LocationData d5 = record(5, 9, 35.2, "b");
        LocationData d3 = record(3, 8, 35.3, "c");
        LocationData d1 = record(1, 23, 35.4, "d");
        record(3, 21, 35.5, "e");
        drawer(R.id.nav_data_list);
        assertEquals(asList(day(d5), "09:00:00", day(d3), "21:00:00", "12:00:00", "08:00:00",
                day(d1), "23:00:00"), rows());
        // A row that showed a photo shows none once it is bound again to a record without one.
        RecyclerView shown = list();
        ((ImageView) shown.getChildAt(1).findViewById(R.id.view_history_item_child_thumbnail))
                .setImageResource(R.drawable.ic_star);
        // Rebinding every row must clear the thumbnail set by hand above, since none of these
        // records has a photo.
        shown.getAdapter().notifyDataSetChanged();
        shown = list();
        for (int i = 0; i < shown.getChildCount(); i++) {
            ImageView thumbnail = shown.getChildAt(i).findViewById(R.id.view_history_item_child_thumbnail);
            assertTrue(thumbnail == null || thumbnail.getDrawable() == null);
        }

        // The dialog is closed before the setting changes, so the next drawer action builds the
        // list again.
        answer("dialog_gps_records", DialogInterface.BUTTON_NEGATIVE);
        // With time_history_order on, times within a date run oldest first, while dates stay
        // newest first.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(activity.getString(R.string.settings_key_time_history_order), true).commit();
        drawer(R.id.nav_data_list);
        assertEquals(asList(day(d5), "09:00:00", day(d3), "08:00:00", "12:00:00", "21:00:00",
                day(d1), "23:00:00"), rows());

        // removeRecord takes an adapter row position and returns the removed record's id. Position
        // 4 is noon's 12:00. After it goes, the 3rd's 21:00 moves to 4, the 1st's header to 5 and
        // its 23:00 to 6. So position 6 removes d1, and with it the header that is now empty.
        GpsRecordAdapter adapter = (GpsRecordAdapter) list().getAdapter();
        assertEquals(noon.getId(), adapter.removeRecord(4));
        assertEquals(d1.getId(), adapter.removeRecord(6));
        assertEquals(asList(day(d5), "09:00:00", day(d3), "08:00:00", "21:00:00"), rows());
        // removeRecord deletes from the database as well.
        LocationDao dao = LocationDao.getInstance(activity);
        assertNull(dao.findByUuid(noon.getId()));
        assertNull(dao.findByUuid(d1.getId()));
    }

    @Test
    public void plotSwitchAsksStorageThenDrawsRecordsAndHighlightsATappedOne() throws Exception {
        record(3, 8, 35.1, "Alpha");
        record(5, 9, 37.1, "Beta");
        plotSwitch().setChecked(true);
        // Checking the plot switch without storage permission first asks for it with code 7.
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
        grantStorage();
        // Plotted records use the orange dot. A clicked marker turns yellow, and its record fills
        // the card.
        Marker alpha = marker(35.1);
        assertEquals(BitmapDescriptorFactory.fromResource(R.drawable.orange_dot), alpha.getIcon());
        TestSupport.map(activity).clickMarker(alpha);
        TestSupport.idle();
        assertEquals(BitmapDescriptorFactory.fromResource(R.drawable.yellow_dot), alpha.getIcon());
        assertEquals("Alpha", text(activity.getWindow().getDecorView(), R.id.info_card_address));

        // After recreation the markers are drawn anew. 500 ms of looper time lets the restored
        // selection turn Alpha yellow again, and the switch stays checked.
        controller.recreate();
        activity = controller.get();
        alpha = marker(35.1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(BitmapDescriptorFactory.fromResource(R.drawable.yellow_dot), alpha.getIcon());
        assertTrue(plotSwitch().isChecked());
        // Unchecking the switch removes every marker.
        plotSwitch().setChecked(false);
        assertEquals(0, markers(0).size());
    }

    @Test
    public void deleteAllAsksThenEmptiesDatabaseCardAndMarkers() throws Exception {
        grantStorage();
        record(3, 8, 35.1, "Alpha");
        record(5, 9, 37.1, "Beta");
        plotSwitch().setChecked(true);
        // Clicking a marker puts one card on screen, so the later check can see delete all empty
        // the card list.
        TestSupport.map(activity).clickMarker(markers(2).get(0));
        RecyclerView cards = activity.findViewById(R.id.view_info_card_recycle);
        assertEquals(1, cards.getAdapter().getItemCount());

        // Delete all goes through the dialog_alert confirmation; its positive button empties the
        // database, the cards and the markers.
        drawer(R.id.nav_clear);
        answer("dialog_alert", DialogInterface.BUTTON_POSITIVE);
        assertTrue(LocationDao.getInstance(activity).getAllLocations().isEmpty());
        assertEquals(0, cards.getAdapter().getItemCount());
        assertEquals(0, markers(0).size());
    }

    @Test
    public void settingsScreenShowsEveryPreferenceAndItsChangesAreRead() {
        drawer(R.id.nav_settings);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class, started).setup();
        SettingsFragment settings = (SettingsFragment) screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The settings list shows 10 rows.
        assertEquals(10, settings.getListView().getAdapter().getItemCount());
        // A recreation keeps the restored screen and its place in the list.
        settings.getListView().scrollToPosition(9);
        TestSupport.idle();
        int shownFirst = ((LinearLayoutManager) settings.getListView().getLayoutManager()).findFirstVisibleItemPosition();
        // The scroll must move the first visible row off 0, or the check after recreation would
        // prove nothing.
        assertTrue(shownFirst > 0);
        screen.recreate();
        TestSupport.idle();
        // Recreation builds a new fragment, so it is looked up again.
        settings = (SettingsFragment) screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(shownFirst, ((LinearLayoutManager) settings.getListView().getLayoutManager()).findFirstVisibleItemPosition());
        assertEquals("1.0.11", settings.findPreference(activity.getString(R.string.settings_key_version)).getSummary());

        ((ListPreference) settings.findPreference(activity.getString(R.string.settings_key_gps_mode))).setValue("OUTDOOR");
        ((CheckBoxPreference) settings.findPreference(activity.getString(R.string.settings_key_time_history_order))).setChecked(true);
        // Values set through the preference objects are the ones AppSettings reads.
        assertEquals("OUTDOOR", AppSettings.getGpsMode(activity));
        assertTrue(AppSettings.isTimeHistoryOrder(activity));
    }

    @Test
    public void rateOpensTheAppsMarketPage() throws Exception {
        // A market handler is registered so that the rate item's VIEW intent resolves.
        ComponentName market = new ComponentName("com.example.market", "com.example.market.Details");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.addActivityIfNotPresent(market);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        packages.addIntentFilterForActivity(market, filter);

        drawer(R.id.nav_rate);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The target is the market details page for the app's package name.
        assertEquals("market://details?id=jp.peltevik.apps.gpsonetime", started.getDataString());
    }

    private LocationData record(int dayOfMay, int hour, double lat, String address) {
        // Every date falls in the same month and year; only the day and hour vary. Longitude is
        // latitude + 100. The record is a favourite exactly when an address is given, and the last
        // value is 0 with an address and 2 without.
        Date date = new GregorianCalendar(2024, Calendar.MAY, dayOfMay, hour, 0).getTime();
        LocationData data = new LocationData(UUID.randomUUID(), lat, lat + 100, address, "en,US", 0, 5,
                date, address != null, null, address != null ? 0 : 2);
        LocationDao.getInstance(activity).insert(data);
        return data;
    }

    private String day(LocationData data) {
        // Uses the same medium date format that the headers show.
        return android.text.format.DateFormat.getMediumDateFormat(activity).format(data.getDate());
    }

    private void drawer(int id) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Runs the menu item's action as a tap would, then lets the work that follows run.
        nav.getMenu().performIdentifierAction(id, 0);
        TestSupport.idle();
    }

    private SwitchCompat plotSwitch() {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The plot switch is the action view of the nav_plot item.
        return (SwitchCompat) nav.getMenu().findItem(R.id.nav_plot).getActionView();
    }

    private void grantStorage() {
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // Grants the permission in Robolectric and hands the activity the matching result with
        // request code 7, as the system would after its prompt.
        activity.onRequestPermissionsResult(7, new String[]{storage}, new int[]{PackageManager.PERMISSION_GRANTED});
        TestSupport.idle();
    }

    private DialogFragment dialog(String tag) {
        // Idling first lets pending fragment transactions commit, so a dialog that was just shown
        // can be found by its tag.
        TestSupport.idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void answer(String tag, int button) {
        ((AlertDialog) dialog(tag).getDialog()).getButton(button).performClick();
        TestSupport.idle();
    }

    /** The records list after a layout pass of its dialog. */
    private RecyclerView list() {
        // Measuring, laying out and drawing the decor at 1080 × 1920 makes the RecyclerView bind
        // and place its rows before they are read.
        View decor = dialog("dialog_gps_records").getDialog().getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        decor.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        TestSupport.idle();
        return decor.findViewById(R.id.fragment_history_recycle_view);
    }

    /** Each row's first text: the date of a header, the time of a record. */
    private List<String> rows() {
        RecyclerView list = list();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Header rows hold the parent date view. Record rows lack it and give their time text
            // instead.
            TextView date = row.findViewById(R.id.view_history_item_parent_text_date);
            rows.add(date != null ? date.getText().toString() : text(row, R.id.view_history_item_child_text_time));
        }
        return rows;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A finger drawn from the right edge of a row to past the left edge of the list. */
    private void swipeLeft(int row) {
        RecyclerView list = list();
        View view = list.getChildAt(row);
        // The finger starts 10 px inside the right edge, at the row's vertical middle. Each of the
        // 10 moves goes x/9 further left, 20 ms apart, so the last point, x − 10x/9 = −x/9, lies
        // past the list's left edge.
        float y = view.getTop() + view.getHeight() / 2f, x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x - i * x / 9, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x - 10 * x / 9, y, 0));
        // One second of looper time lets the swipe animation run and any dialog it opens appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The map's markers once the clustering thread has drawn the expected number. */
    private List<Marker> markers(int expected) throws InterruptedException {
        GoogleMap map = TestSupport.map(activity);
        // Polls at most 200 times, 50 ms apart, about 10 s in all, while clustering draws on its
        // own thread. The sleep lets that thread progress between idles.
        for (int i = 0; i < 200 && map.getMarkers().size() != expected; i++) {
            TestSupport.idle();
            Thread.sleep(50);
        }
        TestSupport.idle();
        return map.getMarkers();
    }

    private Marker marker(double lat) throws InterruptedException {
        // Matches by latitude within 1e-9 among the two plotted markers, and fails the test when
        // none matches.
        for (Marker marker : markers(2)) {
            if (Math.abs(marker.getPosition().latitude - lat) < 1e-9) {
                return marker;
            }
        }
        throw new AssertionError("no marker at " + lat);
    }
}
