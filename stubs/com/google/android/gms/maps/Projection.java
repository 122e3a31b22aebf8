/*
 * Stand-in for Google Maps' Projection: screen pixels of a point on the map view, computed in Web
 * Mercator (a world 256 dp wide at zoom 0, doubling with each zoom level) around the camera
 * target at the view's centre, north up.
 */
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class Projection {
    private final CameraPosition camera;
    private final View view;

    Projection(CameraPosition camera, View view) {
        this.camera = camera;
        this.view = view;
    }

    public Point toScreenLocation(LatLng point) {
        double worldSize = 256 * view.getResources().getDisplayMetrics().density
                * Math.pow(2, camera.zoom);
        double x = (worldX(point) - worldX(camera.target)) * worldSize + view.getWidth() / 2.0;
        double y = (worldY(point) - worldY(camera.target)) * worldSize + view.getHeight() / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    private static double worldX(LatLng point) {
        return point.longitude / 360 + 0.5;
    }

    private static double worldY(LatLng point) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
