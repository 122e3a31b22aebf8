/*
 * Turns a long press on a recent route row into a delete prompt for that row's start and end
 * place; returning true consumes the press, so the row's normal click does not also start route
 * choice.
 */
package english.bike.navi.navigation;

import android.view.View;
import android.widget.AdapterView;

import english.bike.navi.place.Place;

import java.util.ArrayList;

class RecentRouteLongClickListener implements AdapterView.OnItemLongClickListener {

    private final RecentRouteLoadTask task;
    private final ArrayList places;

    RecentRouteLongClickListener(RecentRouteLoadTask task, ArrayList places) {
        this.task = task;
        this.places = places;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        task.fragment.confirmDeleteRecent(
                ((Place) places.get(position)).getStartPlace(),
                ((Place) places.get(position)).getEndPlace());
        return true;
    }
}
