/*
 * Checks DirectionsParser and PolylineDecoder without a running app. A two-leg Directions answer
 * is built as a JSON string and parsed into a Route. Its distance and duration are sums over the
 * legs, and its steps run in leg order with HTML tags removed. A step without instructions is
 * dropped, and an answer with no routes gives null lists and zero distance. A published encoded
 * line decodes to its three points.
 */
package english.bike.navi.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import english.bike.navi.place.GeoPoint2;
import english.bike.navi.utils.PolylineDecoder;

/** The rules the route screens rest on: reading a Directions answer and its encoded line. */
@RunWith(RobolectricTestRunner.class)
public class RouteParsingTest {

    /** Two legs, as for a route through a waypoint; secondStep ends the first. */
    private static String answer(String secondStep) {
        // Leg one has 1500 m, 360 s and two steps, the second of them given by the caller. Leg two
        // has 700 m, 170 s and one step. The overview line is the only line in the answer, and the
        // first test expects two points from it.
        return "{\"routes\":[{\"legs\":[{\"distance\":{\"text\":\"1.5 km\",\"value\":1500},"
                + "\"duration\":{\"text\":\"6 mins\",\"value\":360},\"steps\":["
                + "{\"start_location\":{\"lat\":38.5,\"lng\":-120.2},"
                + "\"html_instructions\":\"Head <b>north</b> on <b>Main St</b>\"}," + secondStep
                + "]},{\"distance\":{\"value\":700},\"duration\":{\"value\":170},\"steps\":["
                + "{\"start_location\":{\"lat\":43.252,\"lng\":-126.453},"
                + "\"html_instructions\":\"Turn <b>right</b>\"}"
                + "]}],\"overview_polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC\"}}],\"status\":\"OK\"}";
    }

    @Test
    public void legsGiveTotalsAndStepsInOrderWithLineAndPlainText() {
        Route route = DirectionsParser.parse(answer("{\"start_location\":{\"lat\":40.7,\"lng\":-120.95},"
                + "\"html_instructions\":\"Turn <b>left</b> onto <b>Oak Ave</b>\"}"));
        // Totals are summed over both legs: 1500 + 700 m here, and 360 + 170 s on the next line.
        assertEquals(2200, route.getDistance());
        assertEquals(530, route.getDuration());
        assertEquals(2, route.getPolyline().size());
        List<GeoPoint2> steps = route.getSteps();
        // Two steps come from the first leg and one from the second, flattened into one list in
        // leg order.
        assertEquals(3, steps.size());
        // The <b> tags are stripped and the words and spaces between them are kept as they were.
        assertEquals("Head north on Main St", steps.get(0).getAddress());
        assertEquals("Turn left onto Oak Ave", steps.get(1).getAddress());
        assertEquals(40.7, steps.get(1).getLatitude(), 0);
        assertEquals(-120.95, steps.get(1).getLongitude(), 0);
        assertEquals("Turn right", steps.get(2).getAddress());
    }

    @Test
    public void stepMissingAFieldIsSkipped() {
        // This second step has a location but no html_instructions, so it is left out and the
        // second leg's step moves up to index 1.
        Route route = DirectionsParser.parse(answer("{\"start_location\":{\"lat\":40.7,\"lng\":-120.95}}"));
        List<GeoPoint2> steps = route.getSteps();
        assertEquals(2, steps.size());
        assertEquals("Head north on Main St", steps.get(0).getAddress());
        assertEquals("Turn right", steps.get(1).getAddress());
    }

    @Test
    public void noRoutesGivesAnEmptyRoute() {
        Route route = DirectionsParser.parse("{\"routes\":[],\"status\":\"ZERO_RESULTS\"}");
        // With no route the lists stay null rather than empty, so code reading them has to handle
        // null.
        assertNull(route.getSteps());
        assertNull(route.getPolyline());
        assertEquals(0, route.getDistance());
    }

    @Test
    public void decodesGooglesDocumentedLine() {
        List<LatLng> points = PolylineDecoder.decode("_p~iF~ps|U_ulLnnqC_mqNvxq`@");
        double[][] expected = {{38.5, -120.2}, {40.7, -120.95}, {43.252, -126.453}};
        assertEquals(expected.length, points.size());
        for (int i = 0; i < expected.length; i++) {
            // Each coordinate must come out as the listed decimal to within 1e-9.
            assertEquals(expected[i][0], points.get(i).latitude, 1e-9);
            assertEquals(expected[i][1], points.get(i).longitude, 1e-9);
        }
    }
}
