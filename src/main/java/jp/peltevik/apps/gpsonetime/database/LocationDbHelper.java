/*
 * Creates the gps_location SQLite file at version 2 and upgrades older files; onCreate builds the
 * full table for new installs.
 */
package jp.peltevik.apps.gpsonetime.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class LocationDbHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 2;

    public LocationDbHelper(final Context context) {
        super(context, "gps_location.db", null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("LocationDataDbHelper", "--> onCreate");

        // Only _id and favorite are typed, and the other columns use SQLite's dynamic typing; mode
        // is included here, so fresh tables need no upgrade.
        db.execSQL("create table gps_location( _id integer primary key autoincrement, uuid, date, lat, lon, address, locale, mode, accuracy, favorite integer default 0, image, code)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // 1 -> 2
        if (oldVersion == 1 && newVersion == 2) {
            // Runs only for a 1 to 2 step and adds the mode column with default 0 to existing
            // rows.
            db.execSQL("alter table gps_location add mode integer default 0");
        }
    }
}
