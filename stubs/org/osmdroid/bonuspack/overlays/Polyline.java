/*
 * Stand-in for osmbonuspack's Polyline (not on Maven Central): a line through points on an
 * osmdroid 4 MapView, drawn by osmdroid's PathOverlay. Only the members the app calls.
 */
package org.osmdroid.bonuspack.overlays;

import android.content.Context;
import android.graphics.Color;

import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.PathOverlay;

public class Polyline extends PathOverlay {
    private boolean geodesic;

    public Polyline(Context context) {
        super(Color.BLACK, context);
    }

    public void setWidth(float width) {
        mPaint.setStrokeWidth(width);
    }

    /** Takes effect at the next setPoints. */
    public void setGeodesic(boolean geodesic) {
        this.geodesic = geodesic;
    }

    /** Geodesic lines get a great-circle point every 100 km of each leg. */
    public void setPoints(List<GeoPoint> points) {
        clearPath();
        for (int i = 0; i < points.size(); i++) {
            if (geodesic && i > 0) {
                GeoPoint from = points.get(i - 1);
                addGreatCircle(from, points.get(i), Math.max(1, from.distanceTo(points.get(i)) / 100000));
            } else {
                addPoint(points.get(i));
            }
        }
    }
}
