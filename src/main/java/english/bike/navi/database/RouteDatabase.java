/*
 * Stores a cyclist's saved places and routes in five SQLite tables through one writable handle
 * that the constructor opens and close() releases. Each save method follows the same sequence: it
 * queries for rows with the same key, deletes them, then inserts a fresh row. The tables therefore
 * act as keyed upserts, with at most one row per start place, end place, start/end pair or place
 * key. Read methods return live Cursors over a whole table or one key, and the private has and
 * delete helpers serve both the save and remove calls.
 */
package english.bike.navi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class RouteDatabase {
    /**
     * Opened once in the constructor and shared by every method; all queries and returned Cursors
     * depend on it staying open until close().
     */
    private SQLiteDatabase database;

    public RouteDatabase(Context context) {
        // getWritableDatabase opens or creates pbn.db on the calling thread, and also runs the
        // helper's create or upgrade step when the stored schema version differs.
        database = new RouteDbHelper(context).getWritableDatabase();
    }

    private void deleteRoute(String startPlace, String endPlace) {
        database.delete("table_route", "startPlace=? AND endPlace=?", new String[]{startPlace, endPlace});
    }

    private void deleteOfflineRoute(String placeKey) {
        database.delete("table_offline_route", "placeKey=?", new String[]{placeKey});
    }

    private void deleteOfflineRouteList(String startPlace, String endPlace) {
        database.delete("table_offline_route_list", "startPlace=? AND endPlace=?", new String[]{startPlace, endPlace});
    }

    private void deleteStartPlace(String startPlace) {
        database.delete("table_start_place", "startPlace=?", new String[]{startPlace});
    }

    private boolean hasRoute(String startPlace, String endPlace) {
        // Only the row count is used, and the cursor is closed before returning so no handle is
        // left open.
        Cursor cursor = database.rawQuery("SELECT * FROM table_route WHERE startPlace=? AND endPlace=?", new String[]{startPlace, endPlace});
        boolean success = false;
        if (cursor.getCount() != 0)
            success = true;
        cursor.close();
        return success;
    }

    private boolean hasStartPlace(String startPlace) {
        Cursor cursor = database.rawQuery("SELECT * FROM table_start_place WHERE startPlace=?", new String[]{startPlace});
        boolean success = false;
        if (cursor.getCount() != 0)
            success = true;
        cursor.close();
        return success;
    }

    private void deleteEndPlace(String endPlace) {
        database.delete("table_end_place", "endPlace=?", new String[]{endPlace});
    }

    private boolean hasEndPlace(String endPlace) {
        Cursor cursor = database.rawQuery("SELECT * FROM table_end_place WHERE endPlace=?", new String[]{endPlace});
        boolean success = false;
        if (cursor.getCount() != 0)
            success = true;
        cursor.close();
        return success;
    }

    /**
     * The caller owns the returned Cursor and must close it; it reads the rows for this placeKey
     * and stops working once close() has shut the database.
     */
    public Cursor getOfflineRoute(String placeKey) {
        return database.rawQuery("SELECT * FROM table_offline_route WHERE placeKey=?", new String[]{placeKey});
    }

    /**
     * After this, every method on this instance fails, including reads from Cursors already handed
     * out; a new RouteDatabase must be built to use the tables again.
     */
    public void close() {
        database.close();
    }

    public void saveStartPlace(String startPlace, String startLat, String startLng) {
        // Delete-then-insert keeps one row per startPlace: saving "Park" twice with different
        // coordinates leaves a single row with the second coordinates and a new _id, because the
        // table itself has no unique constraint.
        if (hasStartPlace(startPlace)) {
            deleteStartPlace(startPlace);
        }

        ContentValues values = new ContentValues();
        values.put("startPlace", startPlace);
        values.put("startLat", startLat);
        values.put("startLng", startLng);
        database.insert("table_start_place", null, values);
    }

    public void saveOfflineRoute(String placeKey, String geofenceModels, String latlngModels, String distance, String time) {
        // Replaces any earlier offline route with this placeKey; the distance and time strings are
        // stored in the totalDistance and totalTime columns.
        if (hasOfflineRoute(placeKey)) {
            deleteOfflineRoute(placeKey);
        }

        ContentValues values = new ContentValues();
        values.put("placeKey", placeKey);
        values.put("geofenceModels", geofenceModels);
        values.put("latlngModels", latlngModels);
        values.put("totalDistance", distance);
        values.put("totalTime", time);
        database.insert("table_offline_route", null, values);
    }

    public void saveRoute(String startPlace, String startLat, String startLng, String endPlace, String endLat, String endLng) {
        // A route is keyed by the startPlace and endPlace pair, so A→B and B→A are kept as
        // separate rows, while saving A→B again replaces the old coordinates.
        if (hasRoute(startPlace, endPlace)) {
            deleteRoute(startPlace, endPlace);
        }

        ContentValues values = new ContentValues();
        values.put("startPlace", startPlace);
        values.put("startLat", startLat);
        values.put("startLng", startLng);

        values.put("endPlace", endPlace);
        values.put("endLat", endLat);
        values.put("endLng", endLng);
        database.insert("table_route", null, values);
    }

    /**
     * Recent routes and places are always wiped; the two offline tables are emptied only when
     * clearOffline is true, so clearAll(false) keeps downloaded routes.
     */
    public void clearAll(boolean clearOffline) {
        database.delete("table_route", null, null);
        database.delete("table_start_place", null, null);
        database.delete("table_end_place", null, null);
        if (clearOffline) {
            database.delete("table_offline_route", null, null);
            database.delete("table_offline_route_list", null, null);
        }
    }

    public boolean hasOfflineRouteList(String startPlace, String endPlace) {
        Cursor cursor = database.rawQuery("SELECT * FROM table_offline_route_list WHERE startPlace=? AND endPlace=?", new String[]{startPlace, endPlace});
        boolean success = false;
        if (cursor.getCount() != 0)
            success = true;
        cursor.close();
        return success;
    }

    /**
     * Returns every saved route with all columns, including _id; the caller must close the Cursor.
     */
    public Cursor getRoutes() {
        return database.rawQuery("SELECT * FROM table_route", null);
    }

    /**
     * Deleting a pair that was never saved matches no rows and does nothing.
     */
    public void removeRoute(String start, String destination) {
        deleteRoute(start, destination);
    }

    public void saveEndPlace(String endPlace, String endLat, String endLng) {
        if (hasEndPlace(endPlace)) {
            deleteEndPlace(endPlace);
        }

        ContentValues values = new ContentValues();
        values.put("endPlace", endPlace);
        values.put("endLat", endLat);
        values.put("endLng", endLng);
        database.insert("table_end_place", null, values);
    }

    public void saveOfflineRouteList(String startPlace, String startLat, String startLng, String endPlace, String endLat, String endLng) {
        // Uses the same pair-keyed replace as saveRoute, but in the offline list table, so one
        // route can appear in both tables independently.
        if (hasOfflineRouteList(startPlace, endPlace)) {
            deleteOfflineRouteList(startPlace, endPlace);
        }

        ContentValues values = new ContentValues();
        values.put("startPlace", startPlace);
        values.put("startLat", startLat);
        values.put("startLng", startLng);
        values.put("endPlace", endPlace);
        values.put("endLat", endLat);
        values.put("endLng", endLng);
        database.insert("table_offline_route_list", null, values);
    }

    public boolean hasOfflineRoute(String placeKey) {
        Cursor cursor = database.rawQuery("SELECT * FROM table_offline_route WHERE placeKey=?", new String[]{placeKey});
        boolean success = false;
        if (cursor.getCount() != 0)
            success = true;
        cursor.close();
        return success;
    }

    public Cursor getOfflineRouteList() {
        return database.rawQuery("SELECT * FROM table_offline_route_list", null);
    }

    public void removeEndPlace(String dest) {
        deleteEndPlace(dest);
    }

    public void removeOfflineRouteList(String start, String destination) {
        deleteOfflineRouteList(start, destination);
    }

    public Cursor getStartPlaces() {
        return database.rawQuery("SELECT * FROM table_start_place", null);
    }

    public void removeStartPlace(String startPlace) {
        deleteStartPlace(startPlace);
    }

    public Cursor getEndPlaces() {
        return database.rawQuery("SELECT * FROM table_end_place", null);
    }
}
