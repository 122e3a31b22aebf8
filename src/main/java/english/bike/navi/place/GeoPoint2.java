/*
 * Holds one location as boxed Double latitude and longitude plus an address; each field is null
 * until its setter runs, so callers should check for null before unboxing.
 */
package english.bike.navi.place;

public class GeoPoint2 {

    private Double latitude;
    private Double longitude;
    private String address;

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }
}
