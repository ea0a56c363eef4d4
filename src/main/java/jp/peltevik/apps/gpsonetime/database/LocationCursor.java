/*
 * Wraps a database cursor so the current row of the gps_location table can be turned into a
 * LocationData, reading each column by its name.
 */
package jp.peltevik.apps.gpsonetime.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.Date;
import java.util.UUID;

import jp.peltevik.apps.gpsonetime.model.LocationData;

public class LocationCursor extends CursorWrapper {

    public LocationCursor(Cursor cursor) {
        super(cursor);
    }

    public LocationData readLocation() {
        String uuidString = getString(getColumnIndex("uuid"));
        long date = getLong(getColumnIndex("date"));
        double lat = getDouble(getColumnIndex("lat"));
        double lon = getDouble(getColumnIndex("lon"));
        String addressText = getString(getColumnIndex("address"));
        String localeString = getString(getColumnIndex("locale"));
        int mode = getInt(getColumnIndex("mode"));
        double accuracy = getDouble(getColumnIndex("accuracy"));
        // Favorite is stored as an integer, and only 1 maps to true, so 0 or any other value reads
        // as false.
        boolean favorite = getInt(getColumnIndex("favorite")) == 1;
        String image = getString(getColumnIndex("image"));
        int code = getInt(getColumnIndex("code"));

        // The date column holds epoch milliseconds; a null or malformed uuid text makes
        // UUID.fromString throw.
        return new LocationData(UUID.fromString(uuidString), lat, lon, addressText, localeString,
                mode, accuracy, new Date(date), favorite, image, code);
    }
}
