/*
 * Defines the schema for pbn.db and rebuilds it from scratch whenever the stored version differs
 * from DATABASE_VERSION. SQLiteOpenHelper calls onCreate on first open and calls onUpgrade or
 * onDowngrade on a version mismatch. Both mismatch paths end in the same drop-and-recreate.
 */
package english.bike.navi.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RouteDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "pbn.db";
    /**
     * Changing this number in either direction drops all five tables on the next open, so every
     * saved place, route and offline route is lost.
     */
    private static final int DATABASE_VERSION = 4;

    public RouteDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every table gets an _id integer key, which Cursor-based list adapters require. Place and
        // coordinate columns are all TEXT, and no column is unique, so RouteDatabase's
        // delete-before-insert is what keeps duplicates out.
        db.execSQL("CREATE TABLE table_route " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "startPlace TEXT," +
                "startLat TEXT," +
                "startLng TEXT," +
                "endPlace TEXT," +
                "endLat TEXT," +
                "endLng TEXT )");
        db.execSQL("CREATE TABLE table_start_place " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "startPlace TEXT," +
                "startLat TEXT," +
                "startLng TEXT )");
        db.execSQL("CREATE TABLE table_end_place " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "endPlace TEXT," +
                "endLat TEXT," +
                "endLng TEXT )");
        db.execSQL("CREATE TABLE table_offline_route " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "placeKey TEXT," +
                "geofenceModels TEXT," +
                "latlngModels TEXT," +
                "totalDistance TEXT," +
                "totalTime TEXT )");
        db.execSQL("CREATE TABLE table_offline_route_list " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "startPlace TEXT," +
                "startLat TEXT," +
                "startLng TEXT," +
                "endPlace TEXT," +
                "endLat TEXT," +
                "endLng TEXT )");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Sending downgrades through onUpgrade resets the schema, where the base class would throw
        // when an older build opens a newer database.
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS table_route");
        db.execSQL("DROP TABLE IF EXISTS table_start_place");
        db.execSQL("DROP TABLE IF EXISTS table_end_place");
        db.execSQL("DROP TABLE IF EXISTS table_offline_route_list");
        db.execSQL("DROP TABLE IF EXISTS table_offline_route");
        onCreate(db);
    }
}
