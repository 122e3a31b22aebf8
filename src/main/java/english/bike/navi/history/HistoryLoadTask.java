/*
 * Loads saved destination places from the route database on a background thread and shows them,
 * newest first, in the search screen's list. doInBackground hands its parameters to
 * loadHistoryItems, which turns each cursor row into a Place. onPostExecute then passes that list
 * to showHistoryList on the UI thread, which binds it to the list view. A tap copies the place
 * into the owning fragment and closes the search; a long press asks whether to delete it.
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

class HistoryLoadTask extends AsyncTask {

    /**
     * The search screen whose activity, pending-choice fields and methods this task reads and
     * calls.
     */
    final SearchPlaceFragment fragment;

    HistoryLoadTask(SearchPlaceFragment frag) {
        super();
        fragment = frag;
    }

    protected ArrayList loadHistoryItems(Void... voids) {
        // Each row from getEndPlaces must carry the endPlace, endLat and endLng columns read
        // below.
        Cursor res =  new RouteDatabase(fragment.mActivity).getEndPlaces();
        ArrayList list = new ArrayList();
        // On an empty cursor moveToFirst leaves it after the last row, so the loop does not run
        // and an empty list is returned.
        res.moveToFirst();

        while(!res.isAfterLast()) {
            Place place = new Place();
            place.setEndPlace(res.getString(res.getColumnIndex("endPlace")));
            place.setEndLat(res.getString(res.getColumnIndex("endLat")));
            place.setEndLng(res.getString(res.getColumnIndex("endLng")));
            list.add(place);
            res.moveToNext();
        }
        // Reversing puts the last rows first: rows A, B, C are shown as C, B, A.
        Collections.reverse(list);
        res.close();
        return list;
    }

    protected void showHistoryList(final ArrayList list) {
        ListView listView;
        listView    = (ListView)fragment.mActivity.findViewById(R.id.list);
        // With an empty list the adapter and listeners already on the view stay as they were.
        if((listView!=null) && (list.size()!=0)) {
            listView.setAdapter(new HistoryAdapter(fragment.mActivity, list));

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The listener reads the same list that was given to the adapter, so position
                    // picks the tapped place.
                    fragment.latitude = ((Place) list.get(position)).getEndLat();
                    fragment.longitude = ((Place) list.get(position)).getEndLng();
                    fragment.placeName = ((Place) list.get(position)).getEndPlace();
                    fragment.savePlaceSelection();
                    fragment.closeSearch();
                }
            });

            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                    fragment.confirmEndDelete(((Place) list.get(position)).getEndPlace());
                    // Returning true consumes the long press, so no item click follows it.
                    return true;
                }
            });

        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadHistoryItems((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showHistoryList((ArrayList) result);
    }
}
