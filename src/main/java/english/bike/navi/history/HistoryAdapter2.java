/*
 * Builds each row of the history list by showing a Place's start name in the row's name text view;
 * the item list and inflater come from the ImageAdapter parent, which is given the same row
 * layout.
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

public class HistoryAdapter2 extends ImageAdapter {

    public HistoryAdapter2(Context context, ArrayList items) {
        super(context, R.layout.list_item_history, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {

        // A recycled row passed back by the list is reused as is, so inflation happens only for
        // new rows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_history, container, false);
        }

        TextView tv = (TextView) ViewFinder.findViewCached(convertView, R.id.name);
        tv.setText(((Place)items.get(position)).getStartPlace());

        return convertView;
    }
}
