/*
 * Stand-in for Google Maps' MapView. This view keeps no tiles, so onLowMemory has nothing to
 * free.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    public MapView(Context context) {
        super(context);
    }

    public void onLowMemory() {
    }
}
