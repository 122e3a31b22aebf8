/*
 * Stand-in for Google Maps' map-tap listener (obfuscated name e): a(point) gets the tapped point.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public interface e {
    void a(LatLng point);
}
