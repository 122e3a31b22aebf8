/*
 * Adds a single wide dark polyline through the given points to the map; the caller must draw the
 * coloured line after it.
 */
package english.bike.navi.utils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

/**
 * Draws the dark outline of a route. It goes on the map before the coloured route line, which
 * is narrower, so the outline shows along both sides of it.
 */
public class RouteDrawer {

    public static void drawRoute(GoogleMap map, List latLngs) {
        // The 45-pixel width must be greater than the route line's width for the outline to show
        // on both sides.
        PolylineOptions outline = new PolylineOptions().width(45f).color(0xFF263238);
        outline.addAll(latLngs);
        map.addPolyline(outline);
    }
}
