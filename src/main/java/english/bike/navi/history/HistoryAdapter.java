/*
 * Supplies list rows for past places. getView reuses a recycled row when one is passed and
 * inflates the history row layout only when none is, then writes the place's end place into its
 * single name field.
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

/**
 * List rows of past places, showing only each entry's end place.
 */
public class HistoryAdapter extends ImageAdapter {

    public HistoryAdapter(Context context, ArrayList list) {
        super(context, R.layout.list_item_history, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_history, parent, false);
        }

        TextView name = (TextView) ViewFinder.findViewCached(convertView, R.id.name);
        // Items are cast to Place, so the list must hold only Place objects or this throws
        // ClassCastException.
        name.setText(((Place) items.get(position)).getEndPlace());

        return convertView;
    }

}
