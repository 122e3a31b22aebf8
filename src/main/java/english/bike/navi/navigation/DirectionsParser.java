package english.bike.navi.navigation;

import android.text.Html;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import english.bike.navi.place.GeoPoint2;
import english.bike.navi.utils.PolylineDecoder;

//class for parsing json response from google direction api
public class DirectionsParser {
    //parse a raw json string
    public static Route parse(String json) {
        // Always returns a Route. On a JSONException, fields set before the failure are kept and
        // the rest stay default.
        Route route = new Route();
        try {
            //construct json object
            JSONObject jsonObject = new JSONObject(json);
            // take the first route from json object
            JSONArray jsonRoutes = jsonObject.getJSONArray("routes");
            // Only the first route is read. An empty array throws JSONException, which is caught
            // below.
            JSONObject jsonRoute = (JSONObject) jsonRoutes.get(0);
            // every leg of the route, one per stretch between stops (waypoints): distance and
            // duration are their sums, and the steps are those of every leg in order
            JSONArray legs = jsonRoute.getJSONArray("legs");
            int distance = 0;
            int duration = 0;
            ArrayList steps = new ArrayList();
            for (int i = 0; i < legs.length(); i++) {
                JSONObject leg = (JSONObject)legs.get(i);
                JSONObject distJson = leg.getJSONObject("distance");
                // In the Directions API, distance is in meters and duration in seconds, e.g. 1500
                // and 360.
                distance += distJson.getInt("value");
                JSONObject durationJson = leg.getJSONObject("duration");
                duration += durationJson.getInt("value");
                //save turn-by-turn steps
                JSONArray stepsArray = leg.getJSONArray("steps");
                steps.addAll(parseSteps(stepsArray));
            }
            route.setDistance(distance);
            route.setDuration(duration);
            //save key turning point on the route
            JSONObject overviewPolylineJson = jsonRoute.getJSONObject("overview_polyline");
            String polyline = overviewPolylineJson.getString("points");
            // overview_polyline holds one encoded point string for the whole route.
            route.setPolyline(PolylineDecoder.decode(polyline));
            route.setSteps(steps);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return route;
    }
    //parse turn-by-turn steps
    private static ArrayList parseSteps(JSONArray jsonSteps) {
        //new a list of steps
        ArrayList steps = new ArrayList();
        //traversing all steps on the route
        for(int j=0;j< jsonSteps.length();j++){
            GeoPoint2 step = new GeoPoint2();
            // Instruction HTML becomes plain text, e.g. "Turn <b>left</b>" becomes "Turn left".
            try {
                //set step
                JSONObject stepJson = (JSONObject) jsonSteps.get(j);
                //set step start location
                JSONObject stepStartLocation = stepJson.getJSONObject("start_location");
                double stepLat = stepStartLocation.getDouble("lat");
                double stepLng = stepStartLocation.getDouble("lng");
                //set turning point html_instructions
                String htmlInstruction = stepJson.getString("html_instructions");
                //set latitude
                step.setLatitude(stepLat);
                //set longitude
                step.setLongitude(stepLng);
                //set address
                step.setAddress(Html.fromHtml(htmlInstruction).toString());
            } catch (JSONException e) {
                // A step missing any field is skipped, so the list can be shorter than the JSON
                // array.
                continue;
            }
            //add step
            steps.add(step);
        }
        return steps;
    }
}
