package english.bike.navi.navigation;

import java.util.ArrayList;
import java.util.List;

//this class represents a route traveling from one point to another
public class Route {
    // duration
    private int duration;
    // distance
    private int distance;
    //latitude and longitude of the key turning points
    private List polyline;
    //turn-by-turn steps
    private ArrayList steps;

    /**
     * Holder filled by DirectionsParser. Distance and duration stay 0 and the lists stay null if
     * parsing stops early.
     */
    public Route() {
    }

    public int getDuration() {
        return this.duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setPolyline(List polyline) {
        this.polyline = polyline;
    }

    public void setSteps(ArrayList steps) {
        this.steps = steps;
    }

    public int getDistance() {
        return this.distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public ArrayList getSteps() {
        return this.steps;
    }

    public List getPolyline() {
        return this.polyline;
    }

}
