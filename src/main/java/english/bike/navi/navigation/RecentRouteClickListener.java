package english.bike.navi.navigation;

import android.view.View;
import android.widget.AdapterView;

import english.bike.navi.history.RouteState;
import english.bike.navi.place.Place;

import java.util.ArrayList;

/**
 * Copies the tapped recent route into RouteState and starts route choice. End coordinates come
 * from the country and postal-code fields, and the end name from city.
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
        RouteState.endLat =  ((Place) places.get(position)).getCountry();
        RouteState.endLng =  ((Place) places.get(position)).getPostalCode();
        RouteState.startPlace =  ((Place) places.get(position)).getStartPlace();
        RouteState.endPlace =  ((Place) places.get(position)).getCity();
        task.fragment.findRoute();
    }
}
