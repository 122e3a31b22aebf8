/*
 * Checks PlaceXmlParser and RouteDatabase against small inputs. Two results built from one XML
 * template must come back in order, with name, address and location coordinates as strings and
 * entities decoded. Truncated XML must give null. The database test saves a route whose start and
 * end names repeat an earlier one, and expects it to replace that row.
 */
package english.bike.navi.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import english.bike.navi.database.RouteDatabase;
import english.bike.navi.place.Place;
import english.bike.navi.place.PlaceXmlParser;

/** The rules the planning screens rest on: reading Places answers and keeping history. */
@RunWith(RobolectricTestRunner.class)
public class PlanningRulesTest {

    /**
     * Each result also carries a viewport corner with its own lat and lng, so the parser must take
     * the location's pair, not these.
     */
    private static final String RESULT = "<result><name>%s</name><formatted_address>%s</formatted_address>"
            + "<geometry><location><lat>%s</lat><lng>%s</lng></location>"
            + "<viewport><southwest><lat>1</lat><lng>2</lng></southwest></viewport></geometry></result>";

    @Test
    public void parserKeepsEachResultWithItsFirstLocation() {
        String xml = "<PlaceSearchResponse><status>OK</status>"
                + String.format(RESULT, "Coit Tower", "1 Telegraph Hill Blvd", "37.802395", "-122.405822")
                + String.format(RESULT, "Fish &amp; Chips", "Pier 39", "37.808", "-122.4098")
                + "</PlaceSearchResponse>";
        ArrayList places = parse(xml);
        assertEquals(2, places.size());
        Place tower = (Place) places.get(0);
        assertEquals("Coit Tower", tower.getName());
        assertEquals("1 Telegraph Hill Blvd", tower.getAddress());
        assertEquals("37.802395", tower.getLat());
        // Coordinates stay strings exactly as written, with no parsing or reformatting.
        assertEquals("-122.405822", tower.getLng());
        // The "&amp;" in the XML comes back as a plain ampersand.
        assertEquals("Fish & Chips", ((Place) places.get(1)).getName());
        assertEquals("-122.4098", ((Place) places.get(1)).getLng());
    }

    @Test
    public void brokenXmlGivesNoList() {
        // The name element is never closed, so parsing fails and the parser returns null instead
        // of a partial list or an exception.
        assertNull(parse("<PlaceSearchResponse><result><name>Coit Tower</result>"));
    }

    @Test
    public void savingARouteAgainReplacesItAsTheNewest() {
        RouteDatabase db = new RouteDatabase(RuntimeEnvironment.getApplication());
        db.saveRoute("Home", "1", "2", "Park", "3", "4");
        db.saveRoute("Work", "5", "6", "Park", "3", "4");
        db.saveRoute("Home", "1.5", "2.5", "Park", "3.5", "4.5");
        Cursor routes = db.getRoutes();
        // Three saves leave two rows: the third save shares start "Home" and end "Park" with the
        // first and replaces it.
        assertEquals(2, routes.getCount());
        // The test expects getRoutes to return the resaved route last, after the route saved
        // before it.
        routes.moveToLast();
        assertEquals("Home", routes.getString(routes.getColumnIndex("startPlace")));
        // An endLat of 3.5 shows the row holds the latest coordinates, not the first ones.
        assertEquals("3.5", routes.getString(routes.getColumnIndex("endLat")));
        routes.close();
    }

    private static ArrayList parse(String xml) {
        // The XML is passed to the parser as a UTF-8 byte stream.
        return new PlaceXmlParser().parsePlaces(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }
}
