package english.bike.navi.navigation;

import android.view.View;
import android.widget.AdapterView;

import english.bike.navi.history.RouteState;
import english.bike.navi.place.Place;

import java.util.ArrayList;

/**
 * Copies the tapped offline route into RouteState and opens it on the offline route map. End
 * coordinates come from the endLat and endLng fields, and the end name from endPlace.
 */
class OfflineRouteClickListener implements AdapterView.OnItemClickListener {

    private final OfflineRouteLoadTask task;
    private final ArrayList places;

    OfflineRouteClickListener(OfflineRouteLoadTask task, ArrayList places) {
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
        task.fragment.openRouteMap();
    }
}
