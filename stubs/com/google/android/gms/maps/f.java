/*
 * Stand-in for Google Maps' map long-tap listener (obfuscated name f): a(point) gets the point.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public interface f {
    void a(LatLng point);
}
