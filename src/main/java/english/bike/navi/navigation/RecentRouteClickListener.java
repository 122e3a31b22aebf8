package english.bike.navi.navigation;

import android.view.View;
import android.widget.AdapterView;

import english.bike.navi.history.RouteState;
import english.bike.navi.place.Place;

import java.util.ArrayList;

/**
 * Copies the tapped recent route into RouteState and starts route choice. End coordinates come
 * from the endLat and endLng fields, and the end name from endPlace.
 */
class RecentRouteClickListener implements AdapterView.OnItemClickListener {

    private final RecentRouteLoadTask task;
    private final ArrayList places;

    RecentRouteClickListener(RecentRouteLoadTask task, ArrayList places) {
        this.task = task;
        this.places = places;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RouteState.startLat =  ((Place) places.get(position)).getStartLat();
        RouteState.startLng =  ((Place) places.get(position)).getStartLng();
        RouteState.endLat =  ((Place) places.get(position)).getEndLat();
        RouteState.endLng =  ((Place) places.get(position)).getEndLng();
        RouteState.startPlace =  ((Place) places.get(position)).getStartPlace();
        RouteState.endPlace =  ((Place) places.get(position)).getEndPlace();
        task.fragment.findRoute();
    }
}
