/*
 * Stores and loads LocationData rows in the gps_location table through one writable SQLite
 * database opened in the constructor. Inserts go through toContentValues, and updates use small
 * per-column ContentValues maps. Every single-row read, delete and update matches rows by the uuid
 * text. Reads wrap the query cursor in LocationCursor and close it in a finally block, so a
 * failure while reading still releases the cursor.
 */
package jp.peltevik.apps.gpsonetime.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jp.peltevik.apps.gpsonetime.model.LocationData;

public class LocationDao {

    /**
     * Created lazily by getInstance; later calls reuse it and ignore the context they pass.
     */
    private static LocationDao mInstance = null;
    private SQLiteDatabase mDatabase;

    public LocationDao(final Context context) {
        // The helper is given the application context rather than the caller's context.
        LocationDbHelper databaseHelper = new LocationDbHelper(context.getApplicationContext());
        mDatabase = databaseHelper.getWritableDatabase();
    }

    public static LocationDao getInstance(final Context context) {
        if (mInstance == null) {
            mInstance = new LocationDao(context);
        }
        return mInstance;
    }

    /**
     * Maps every model field to its column; _id is left out so SQLite assigns it, and favorite
     * becomes 1 or 0 to match how LocationCursor reads it.
     */
    private static ContentValues toContentValues(LocationData data) {
        ContentValues values = new ContentValues();
        values.put("uuid", data.getId().toString());
        values.put("date", data.getDate().getTime());
        values.put("lat", data.getLat());
        values.put("lon", data.getLon());
        values.put("address", data.getAddressText());
        values.put("locale", data.getLocaleString());
        values.put("mode", data.getGpsMode());
        values.put("accuracy", data.getAccuracy());
        values.put("favorite", data.isFavorite() ? 1 : 0);
        values.put("image", data.getPhotoImagePath());
        values.put("code", data.getGeoCoderResultCode());
        return values;
    }

    /**
     * Passing null for both arguments selects every row; no order is requested, so rows come back
     * in whatever order SQLite returns them.
     */
    private Cursor query(final String whereClause, final String[] whereArgs) {
        return mDatabase.query(
                "gps_location",
                null, /* all columns */
                whereClause,
                whereArgs,
                null, /* group by */
                null, /* having */
                null /* order by */);
    }

    public List<LocationData> getAllLocations() {

        List<LocationData> all = new ArrayList<>();
        final Cursor cursor = query(null, null);
        final LocationCursor locCursor = new LocationCursor(cursor);
        try {
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // body never runs and an empty list is returned.
            locCursor.moveToFirst();
            while (!locCursor.isAfterLast()) {
                final LocationData data = locCursor.readLocation();
                all.add(data);
                locCursor.moveToNext();
            }
        } finally {
            locCursor.close();
            // Closing the wrapper already closes the wrapped cursor; the isClosed check stops this
            // second close from repeating it.
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }

        return all;
    }

    /**
     * Returns null for a null uuid or when no row matches; if several rows share the uuid, only
     * the first is read.
     */
    public LocationData findByUuid(final UUID uuid) {

        LocationData result = null;
        if (uuid != null) {

            final Cursor cursor = query("uuid = ?", new String[]{uuid.toString()});
            final LocationCursor locCursor = new LocationCursor(cursor);
            try {
                if (locCursor.getCount() != 0) {
                    locCursor.moveToFirst();
                    result = locCursor.readLocation();
                }
            } finally {
                locCursor.close();
                if (cursor != null && !cursor.isClosed()) cursor.close();
            }
        }

        return result;
    }

    public void insert(final LocationData data) {
        if (data != null) {
            final ContentValues values = toContentValues(data);
            // A null data is ignored; uuid uniqueness is not checked here, so inserting the same
            // data twice adds two rows.
            mDatabase.insert("gps_location", null, values);
        }
    }

    public void deleteAll() {
        mDatabase.delete("gps_location", null, null);
    }

    /**
     * Removes every row whose uuid equals the data's id; data must carry a non-null id.
     */
    public void delete(final LocationData data) {
        if (data != null) {
            final String uuid = data.getId().toString();
            mDatabase.delete("gps_location", "uuid = ?", new String[]{uuid});
        }
    }

    /**
     * Changes only address, locale and code in matching rows and leaves position, date, favorite
     * and image as stored; if no row matches, nothing changes.
     */
    public void updateAddressInfo(final LocationData data) {
        if (data != null) {
            final String uuid = data.getId().toString();
            final ContentValues values = new ContentValues();
            values.put("address", data.getAddressText());
            values.put("locale", data.getLocaleString());
            values.put("code", data.getGeoCoderResultCode());
            mDatabase.update("gps_location", values, "uuid = ?", new String[]{uuid});
        }
    }

    public void updateFavorite(final LocationData data) {
        if (data != null) {
            final String uuid = data.getId().toString();
            final ContentValues values = new ContentValues();
            values.put("favorite", data.isFavorite() ? 1 : 0);

            mDatabase.update("gps_location", values, "uuid = ?", new String[]{uuid});
        }
    }

    public void updateImagePath(final LocationData data) {
        if (data != null) {
            final String uuid = data.getId().toString();
            final ContentValues values = new ContentValues();
            values.put("image", data.getPhotoImagePath());

            mDatabase.update("gps_location", values, "uuid = ?", new String[]{uuid});
        }
    }
}
