/*
 * Loads saved start places from RouteDatabase on a background thread, then binds them to the
 * activity's list on the UI thread: doInBackground calls loadHistory, and onPostExecute hands its
 * list to showHistory. Tapping a row copies that place's start name and coordinates into the
 * fragment, saves the choice and closes the search. A long press asks the fragment to confirm
 * deleting that start place.
 */
package english.bike.navi.history;

import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import english.bike.navi.R;
import english.bike.navi.database.RouteDatabase;
import english.bike.navi.place.Place;

import java.util.ArrayList;
import java.util.Collections;

class HistoryLoader extends AsyncTask {

    final SearchPlaceFragment fragment;

    HistoryLoader(SearchPlaceFragment fragment) {
        this.fragment = fragment;
    }

    protected ArrayList loadHistory(final Void ... params) {

        Cursor c = new RouteDatabase(fragment.mActivity).getStartPlaces();
        ArrayList places = new ArrayList();
        // An empty cursor is after the last row at once, so the loop is skipped and an empty list
        // is returned.
        c.moveToFirst();
        while (!c.isAfterLast()) {

            Place place = new Place();
            place.setStartPlace(c.getString(c.getColumnIndex("startPlace")));
            place.setStartLat(c.getString(c.getColumnIndex("startLat")));
            place.setStartLng(c.getString(c.getColumnIndex("startLng")));

            places.add(place);
            c.moveToNext();
        }
        // Reversing puts the last cursor row first, so rows A, B, C are shown as C, B, A.
        Collections.reverse(places);

        c.close();
        return places;
    }

    protected void showHistory(final ArrayList places) {
        ListView listView = (ListView) fragment.mActivity.findViewById(R.id.list);
        // With no rows, this early return leaves any adapter already on the list in place.
        if (listView == null || places.size() == 0)
            return;

        listView.setAdapter(new HistoryAdapter2(fragment.mActivity, places));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                fragment.latitude = ((Place) places.get(position)).getStartLat();
                fragment.longitude = ((Place) places.get(position)).getStartLng();
                fragment.placeName = ((Place) places.get(position)).getStartPlace();
                // The fields are set first so that savePlaceSelection sees the tapped place before
                // closeSearch runs.
                fragment.savePlaceSelection();
                fragment.closeSearch();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
                fragment.confirmStartDelete(((Place) places.get(position)).getStartPlace());
                // Returning true consumes the long press, so the tap listener does not also fire.
                return true;
            }
        });
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadHistory((Void[])params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showHistory((ArrayList<Place>) result);
    }
}
