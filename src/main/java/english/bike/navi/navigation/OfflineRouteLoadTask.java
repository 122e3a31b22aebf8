/*
 * Loads the saved offline routes from RouteDatabase off the main thread and shows them in the
 * shared place list. doInBackground turns every cursor row into a Place; onPostExecute, on the UI
 * thread, binds the result to an adapter and to click and long-click listeners that hold the same
 * list, so a tapped position indexes the row shown there. The offline tab and each offline
 * deletion start a new instance, since an AsyncTask can be executed only once.
 */
package english.bike.navi.navigation;

import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.ListView;

import english.bike.navi.R;
import english.bike.navi.database.RouteDatabase;
import english.bike.navi.place.Place;

import java.util.ArrayList;
import java.util.Collections;

class OfflineRouteLoadTask extends AsyncTask<Void, Void, ArrayList> {

    final SetStartEndPlaceFragment fragment;

    OfflineRouteLoadTask(SetStartEndPlaceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected ArrayList doInBackground(Void... voids) {
        return loadOfflineRoutes();
    }

    @Override
    protected void onPostExecute(ArrayList places) {
        showOfflineRoutes(places);
    }

    /**
     * End place, latitude and longitude are stored in Place's endPlace, endLat and endLng
     * fields. The click listeners read them back from those same fields.
     */
    protected ArrayList loadOfflineRoutes() {
        final Cursor cursor = new RouteDatabase(fragment.mActivity).getOfflineRouteList();
        final ArrayList<Place> places = new ArrayList<>();
        // On an empty cursor isAfterLast is already true, so the loop is skipped and an empty list
        // is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Place place = new Place();
            place.setStartPlace(
                    cursor.getString(cursor.getColumnIndex("startPlace")));
            place.setStartLat(cursor.getString(cursor.getColumnIndex("startLat")));
            place.setStartLng(
                    cursor.getString(cursor.getColumnIndex("startLng")));
            place.setEndPlace(cursor.getString(cursor.getColumnIndex("endPlace")));
            place.setEndLat(cursor.getString(cursor.getColumnIndex("endLat")));
            place.setEndLng(cursor.getString(cursor.getColumnIndex("endLng")));
            places.add(place);
            cursor.moveToNext();
        }
        // Newest routes first
        Collections.reverse(places);
        cursor.close();
        return places;
    }

    protected void showOfflineRoutes(ArrayList places) {
        // Skips the UI update when the fragment is hidden or the list view cannot be found, since
        // the result may arrive after the screen changed.
        if (!fragment.isHidden()) {
            final ListView listPlace = fragment.mActivity.findViewById(R.id.list_place);
            if (listPlace != null) {
                // An empty result shows the no-offline-route message but still falls through to
                // set the adapter and both listeners.
                if (places.size() == 0) {
                    fragment.showNoData(fragment.mActivity.getString(R.string.no_offline_route));
                } else {
                    fragment.hideNoData();
                }
                listPlace.setAdapter(new HistoryAdapter(fragment.mActivity, places));
                listPlace.setOnItemClickListener(new OfflineRouteClickListener(this, places));
                listPlace.setOnItemLongClickListener(
                        new OfflineRouteLongClickListener(this, places));
            }
        }
    }
}
