/*
 * Stand-in for Google Maps' MapView. a() is its low-memory call; this view keeps no tiles, so
 * there is nothing to free.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    public MapView(Context context) {
        super(context);
    }

    public void a() {
    }
}
