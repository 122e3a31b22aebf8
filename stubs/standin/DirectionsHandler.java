/*
 * Stand-in for Google's Directions API (JSON): answers ?origin=lat,lng&destination=lat,lng
 * [&waypoints=lat,lng|lat,lng][&mode=...] with one plain route it computes through the given
 * points: each leg goes along the meridian first and then along the parallel, so a leg has a
 * "Head ..." step and, where it bends, a "Turn <b>left</b>"/"Turn <b>right</b>" step worked out
 * from the geometry. Distances are great-circle metres, durations metres over a speed for the
 * mode (driving when no mode is given), and the overview polyline is in the encoded-polyline
 * format. Coordinates that are not numbers in range give ZERO_RESULTS and no route; an unknown
 * mode gives INVALID_REQUEST. The shape is what DirectionsParser reads. Each query string received
 * is kept in queries. A request other than GET gets 405 Method Not Allowed.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DirectionsHandler implements HttpHandler {
    /** Raw query strings received, oldest first. */
    public static final List<String> queries = Collections.synchronizedList(new ArrayList<>());

    private static final Map<String, Double> SPEEDS = Map.of("driving", 11.1, "bicycling", 4.2,
            "walking", 1.4, "transit", 8.3);

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) { // the service takes GET only
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        String query = exchange.getRequestURI().getRawQuery();
        queries.add(query);
        Map<String, String> params = new HashMap<>();
        for (String param : query == null ? new String[0] : query.split("&")) {
            int eq = param.indexOf('=');
            if (eq > 0) {
                // Every parameter but origin, destination, waypoints and mode is ignored, key
                // included; Google refuses a request without a valid key with REQUEST_DENIED.
                params.put(param.substring(0, eq), URLDecoder.decode(param.substring(eq + 1), "UTF-8"));
            }
        }
        List<double[]> stops = new ArrayList<>();
        // Only "lat,lng" numbers are taken, so an address or place name, which Google geocodes,
        // gives ZERO_RESULTS here.
        boolean usable = addStop(stops, params.get("origin"));
        String waypoints = params.getOrDefault("waypoints", "");
        // A waypoint with a prefix Google accepts, such as via: or optimize:true, fails to parse
        // here and turns the whole answer into ZERO_RESULTS.
        for (String waypoint : waypoints.isEmpty() ? new String[0] : waypoints.split("\\|")) {
            usable &= addStop(stops, waypoint);
        }
        usable &= addStop(stops, params.get("destination"));
        Double speed = SPEEDS.get(params.getOrDefault("mode", "driving"));
        String status = speed == null ? "INVALID_REQUEST" : usable ? "OK" : "ZERO_RESULTS";
        // At most one route is given even with alternatives=true, where Google may return several.
        String routes = "OK".equals(status) ? route(stops, speed) : "";
        byte[] body = ("{\"routes\":[" + routes + "],\"status\":\"" + status + "\"}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Adds "lat,lng" to stops; false when it is not a usable coordinate. */
    private static boolean addStop(List<double[]> stops, String text) {
        String[] parts = text == null ? new String[0] : text.split(",");
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            stops.add(new double[]{lat, lng});
            return parts.length == 2 && Math.abs(lat) <= 90 && Math.abs(lng) <= 180;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static String route(List<double[]> stops, double speed) {
        StringBuilder legs = new StringBuilder();
        List<double[]> line = new ArrayList<>();
        for (int i = 0; i + 1 < stops.size(); i++) {
            double[] from = stops.get(i), to = stops.get(i + 1);
            List<double[]> path = new ArrayList<>();
            for (double[] p : new double[][]{from, {to[0], from[1]}, to}) {
                if (path.isEmpty() || !same(path.get(path.size() - 1), p)) {
                    path.add(p);
                }
            }
            StringBuilder steps = new StringBuilder();
            double legMetres = 0;
            for (int j = 0; j == 0 || j + 1 < path.size(); j++) {
                double[] start = path.get(j), end = path.get(Math.min(j + 1, path.size() - 1));
                double metres = metres(start, end);
                legMetres += metres;
                String instruction = j == 0 ? "Head <b>" + heading(start, end) + "</b>"
                        : turn(path.get(j - 1), start, end);
                // Steps carry no polyline or travel_mode field, both of which Google's steps have.
                steps.append(j == 0 ? "" : ",").append("{\"distance\":{\"value\":")
                        .append(Math.round(metres)).append("},\"duration\":{\"value\":")
                        .append(Math.round(metres / speed)).append("},\"start_location\":")
                        .append(location(start)).append(",\"end_location\":").append(location(end))
                        .append(",\"html_instructions\":\"").append(instruction).append("\"}");
            }
            line.addAll(line.isEmpty() ? path : path.subList(1, path.size()));
            legs.append(i == 0 ? "" : ",").append("{\"distance\":{\"value\":")
                    .append(Math.round(legMetres)).append("},\"duration\":{\"value\":")
                    .append(Math.round(legMetres / speed)).append("},\"start_location\":")
                    .append(location(from)).append(",\"end_location\":").append(location(to))
                    .append(",\"steps\":[").append(steps).append("]}");
        }
        return "{\"legs\":[" + legs + "],\"overview_polyline\":{\"points\":\""
                + encode(line).replace("\\", "\\\\") + "\"},\"summary\":\"\"}";
    }

    private static boolean same(double[] a, double[] b) {
        return a[0] == b[0] && a[1] == b[1];
    }

    private static String location(double[] p) {
        return "{\"lat\":" + p[0] + ",\"lng\":" + p[1] + "}";
    }

    /** Great-circle distance in metres. */
    private static double metres(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0]))
                * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** East and north components of the way from a to b, in local flat units. */
    private static double[] vector(double[] a, double[] b) {
        return new double[]{(b[1] - a[1]) * Math.cos(Math.toRadians(a[0])), b[0] - a[0]};
    }

    private static String heading(double[] a, double[] b) {
        double[] v = vector(a, b);
        return Math.abs(v[1]) >= Math.abs(v[0]) ? (v[1] >= 0 ? "north" : "south")
                : (v[0] > 0 ? "east" : "west");
    }

    /** The turn from the way before to the way after corner, by the sign of their cross product. */
    private static String turn(double[] before, double[] corner, double[] after) {
        double[] in = vector(before, corner), out = vector(corner, after);
        double cross = in[0] * out[1] - in[1] * out[0];
        return cross > 0 ? "Turn <b>left</b>" : cross < 0 ? "Turn <b>right</b>" : "Continue straight";
    }

    /** Encoded-polyline format: deltas in 1e-5 degrees, zig-zag signed, 5-bit chunks plus 63. */
    private static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long delta : new long[]{lat - lastLat, lng - lastLng}) {
                long v = delta < 0 ? ~(delta << 1) : delta << 1;
                for (; v >= 0x20; v >>= 5) {
                    out.append((char) ((0x20 | (v & 0x1f)) + 63));
                }
                out.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }
}
