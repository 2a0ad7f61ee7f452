// Stand-in for the Google Maps add-on that a device provides (com.google.android.maps): only the
// members this app calls. Web Mercator, 256 * 2^zoom pixels round the world, the view's centre at
// the map's centre.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
    private final MapView mapView;

    Projection(MapView mapView) {
        this.mapView = mapView;
    }

    private double worldSize() {
        return 256.0 * Math.pow(2, mapView.getZoomLevel());
    }

    private double worldX(int lonE6) {
        return (lonE6 / 1e6 + 180) / 360 * worldSize();
    }

    private double worldY(int latE6) {
        double lat = Math.toRadians(latE6 / 1e6);
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * worldSize();
    }

    public Point toPixels(GeoPoint in, Point out) {
        if (out == null)
            out = new Point();
        GeoPoint c = mapView.getMapCenter();
        out.x = (int) Math.round(worldX(in.getLongitudeE6()) - worldX(c.getLongitudeE6()) + mapView.getWidth() / 2.0);
        out.y = (int) Math.round(worldY(in.getLatitudeE6()) - worldY(c.getLatitudeE6()) + mapView.getHeight() / 2.0);
        return out;
    }

    public GeoPoint fromPixels(int x, int y) {
        GeoPoint c = mapView.getMapCenter();
        double wx = worldX(c.getLongitudeE6()) + x - mapView.getWidth() / 2.0;
        double wy = worldY(c.getLatitudeE6()) + y - mapView.getHeight() / 2.0;
        double lon = wx / worldSize() * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize()))));
        return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lon * 1e6));
    }
}
