/*
 * Walks the string once and decodes a latitude delta, then a longitude delta, for each point. The
 * deltas are added to running totals, so each point depends on all the points before it.
 */
package english.bike.navi.utils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes the encoded-polyline format of the Directions API: each coordinate is the difference
 * from the previous one in 1e-5 degrees, zig-zag signed and written in 5-bit chunks of
 * characters offset by 63, latitude before longitude.
 */
public class PolylineDecoder {

    public static List decode(String encoded) {
        List points = new ArrayList();
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int k = 0; k < 2; k++) {
                int shift = 0, result = 0, b;
                do {
                    // Each character carries 5 bits; a value of 32 or more after subtracting 63
                    // means another chunk follows.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // Undoes the zig-zag sign: an odd result is negative, e.g. 3 gives ~1 = -2, and 4
                // gives 2.
                delta[k] = (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            }
            lat += delta[0];
            lng += delta[1];
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }
}
