/*
 * Every field is static, so all screens in the process read and write one shared plan; reset() is
 * the one method here that changes them.
 */
package english.bike.navi.history;

/**
 * The route being planned, shared by the planning and navigation screens. Coordinates are kept
 * as text. Places are null until the start/end screen first shows them and calls reset().
 */
public class RouteState {

    public static String startPlace, startLat, startLng;
    public static String endPlace, endLat, endLng;
    /** The points tapped on the route map, as text. */
    public static String waypoints = "";
    public static String travelMode, routeOptions;
    public static boolean isStartCurrentLocation, isEndCurrentLocation;
    /**
     * reset() does not touch these two flags, so they keep their values across a new plan.
     */
    public static boolean currentPositionHidden, currentPositionDisabled;

    /**
     * Back to a fresh plan: the route starts at the rider's position ("Your Location", whose
     * coordinates are filled from the fix later) and has no destination yet.
     */
    public static void reset() {
        startPlace = "Your Location";
        // The start coordinates become the text "0", while an empty string marks each end field as
        // unset.
        startLat = "0";
        startLng = "0";
        endPlace = "";
        endLat = "";
        endLng = "";
        waypoints = "";
        travelMode = null;
        routeOptions = null;
        isStartCurrentLocation = true;
        isEndCurrentLocation = false;
    }
}
