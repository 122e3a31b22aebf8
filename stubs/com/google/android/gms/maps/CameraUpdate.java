/*
 * Stand-in for Google Maps' CameraUpdate: a camera position to move to, which may keep the
 * current bearing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    private final CameraPosition position;
    private final boolean keepsBearing;

    CameraUpdate(CameraPosition position, boolean keepsBearing) {
        this.position = position;
        this.keepsBearing = keepsBearing;
    }

    CameraPosition apply(CameraPosition current) {
        return keepsBearing
                ? new CameraPosition(position.target, position.zoom, current.bearing) : position;
    }
}
