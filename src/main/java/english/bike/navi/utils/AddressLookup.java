/*
 * Turns a coordinate pair given as decimal strings into a street name for display, and falls back
 * to the coordinates' own text.
 */
package english.bike.navi.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;

/**
 * Street names of points, through the platform Geocoder.
 */
public class AddressLookup {

    /**
     * The street of the first address found at the point. When the lookup fails or finds no
     * street, the coordinates themselves are returned as "lat, lng".
     */
    public static String getStreetName(Context context, String lat, String lng) {
        try {
            // Asks for at most one result; the strings are parsed here, so they must hold decimal
            // numbers.
            List<Address> addresses = new Geocoder(context)
                    .getFromLocation(Double.parseDouble(lat), Double.parseDouble(lng), 1);
            if (addresses != null && !addresses.isEmpty()
                    && addresses.get(0).getThoroughfare() != null) {
                return addresses.get(0).getThoroughfare();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached on a geocoder IOException, an empty result or an address without a thoroughfare;
        // e.g. "37.5" and "127.0" give "37.5, 127.0".
        return lat + ", " + lng;
    }
}
