/*
 * Carries one place or route endpoint between the XML parser, the history loader and the history
 * list adapter.
 */
package english.bike.navi.place;

/**
 * Plain holder with every value kept as text. Search results fill name, address, lat and lng.
 * History rows fill startPlace, startLat and startLng, or endPlace, endLat and endLng; route rows
 * fill both. Unset fields stay null.
 */
public class Place {

    /**
     * name and address come from a search result's name and formatted_address tags.
     */
    private String name;
    private String address;
    /**
     * Coordinates stay as the text that was read; PlaceXmlParser fills absent ones with an empty
     * string rather than null, so callers may see either.
     */
    private String lat;
    private String lng;
    /**
     * startPlace is the row label in the history list and the value passed to the fragment's
     * start-delete confirmation.
     */
    private String startPlace;
    private String endPlace;
    /**
     * HistoryLoader copies startLat and startLng, still as text, into the fragment's latitude and
     * longitude when a history row is tapped.
     */
    private String startLat;
    private String startLng;
    private String endLat;
    private String endLng;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getStartPlace() {
        return startPlace;
    }

    public void setStartPlace(String startPlace) {
        this.startPlace = startPlace;
    }

    public String getEndPlace() {
        return endPlace;
    }

    public void setEndPlace(String endPlace) {
        this.endPlace = endPlace;
    }

    public String getStartLat() {
        return startLat;
    }

    public void setStartLat(String startLat) {
        this.startLat = startLat;
    }

    public String getStartLng() {
        return startLng;
    }

    public void setStartLng(String startLng) {
        this.startLng = startLng;
    }

    public String getEndLat() {
        return endLat;
    }

    public void setEndLat(String endLat) {
        this.endLat = endLat;
    }

    public String getEndLng() {
        return endLng;
    }

    public void setEndLng(String endLng) {
        this.endLng = endLng;
    }
}
