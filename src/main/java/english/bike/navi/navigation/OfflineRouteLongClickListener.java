/*
 * Turns a long press on an offline route row into a delete prompt for that row's start and end
 * place; returning true consumes the press, so the row's normal click does not also open the
 * route.
 */
package english.bike.navi.navigation;

import android.view.View;
import android.widget.AdapterView;

import english.bike.navi.place.Place;

import java.util.ArrayList;

class OfflineRouteLongClickListener implements AdapterView.OnItemLongClickListener {

    private final OfflineRouteLoadTask task;
    private final ArrayList places;

    OfflineRouteLongClickListener(OfflineRouteLoadTask task, ArrayList places) {
        this.task = task;
        this.places = places;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        task.fragment.confirmDeleteOffline(((Place) places.get(position)).getStartPlace(),
                ((Place) places.get(position)).getEndPlace());
        return true;
    }
}
