// Stand-in for the Google Maps add-on that a device provides (com.google.android.maps): only the
// members this app calls. Moves and zooms its MapView.
package com.google.android.maps;

public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(GeoPoint point) {
        mapView.center = point;
        mapView.invalidate();
    }

    /** Zoom levels run from 1 (the world) to 21; the level set is returned. */
    public int setZoom(int zoomLevel) {
        mapView.zoom = Math.max(1, Math.min(21, zoomLevel));
        mapView.invalidate();
        return mapView.zoom;
    }

    /**
     * The map moves at once here, with no animation, unlike the real controller.
     */
    public void animateTo(GeoPoint point) {
        setCenter(point);
    }
}
