// Stand-in for the Google Maps add-on that a device provides (com.google.android.maps): only the
// members this app calls. One marker of an ItemizedOverlay.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {
    private final GeoPoint point;
    private final String title;
    private final String snippet;
    private Drawable marker;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
    }

    /** The marker set on this item, or null when none was set (the overlay's default is used). */
    public Drawable getMarker(int stateBitset) {
        // The stateBitset argument is ignored here; the real item applies it to the marker
        // drawable's state.
        return marker;
    }
}
