/*
 * Stand-in for osmbonuspack's Marker (not on Maven Central): an icon at a position on an osmdroid 4
 * MapView, placed by its anchor and turned by its rotation. Only the members the app calls.
 */
package org.osmdroid.bonuspack.overlays;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class Marker extends Overlay {
    /** Anchors as fractions of the icon's width and height. */
    public static final float ANCHOR_CENTER = 0.5f, ANCHOR_BOTTOM = 1.0f;

    private GeoPoint position;
    private float anchorU = ANCHOR_CENTER, anchorV = ANCHOR_BOTTOM;
    private String title;
    private Drawable icon;
    private float rotation;

    /**
     * No default icon is set, so a marker without setIcon draws nothing, unlike osmbonuspack,
     * which gives it one.
     */
    public Marker(MapView mapView) {
        super(mapView.getContext());
    }

    public void setPosition(GeoPoint position) {
        this.position = position;
    }

    public void setAnchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
    }

    public void setTitle(String title) {
        // The title is only stored; no info window shows it on a tap.
        this.title = title;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /** Degrees clockwise. */
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    @Override
    protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow || icon == null || position == null) {
            return;
        }
        Point point = mapView.getProjection().toPixels(position, null);
        int width = icon.getIntrinsicWidth(), height = icon.getIntrinsicHeight();
        int left = -Math.round(anchorU * width), top = -Math.round(anchorV * height);
        icon.setBounds(left, top, left + width, top + height);
        drawAt(canvas, icon, point.x, point.y, false, -rotation);
    }
}
