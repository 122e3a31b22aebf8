/*
 * Builds list rows for place search results, showing each place's name and address. getView reuses
 * a recycled row when one is passed and inflates the search row layout otherwise; both text fields
 * are then overwritten, so no stale text carries over from a reused row.
 */
package english.bike.navi.history;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdavex.adapter.ImageAdapter;
import com.evdavex.utils.ViewFinder;

import english.bike.navi.R;
import english.bike.navi.place.Place;

import java.util.ArrayList;

public class SearchAdapter extends ImageAdapter {

    public SearchAdapter(Context context, ArrayList list) {
        super(context, R.layout.list_item_search, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_search, parent, false);
        }

        TextView name = (TextView) ViewFinder.findViewCached(convertView, R.id.name);
        // The cast requires every list item to be a Place, or a ClassCastException is thrown while
        // drawing the row.
        name.setText(((Place) items.get(position)).getName());

        TextView address = (TextView) ViewFinder.findViewCached(convertView, R.id.address);
        address.setText(((Place) items.get(position)).getAddress());

        return convertView;
    }

}
