// Stand-in for the Google Maps add-on that a device provides (com.google.android.maps): only the
// members this app calls. A layer that MapView draws in order and offers taps to.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }
}
