// Stand-in for the Google Maps add-on that a device provides (com.google.android.maps): only the
// members this app calls. No tiles: a plain sea colour under the overlays, drawn in order. A drag
// pans the map, a tap goes to the overlays from the top until one takes it.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;
import android.widget.ZoomButtonsController;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    GeoPoint center = new GeoPoint(0, 0);
    int zoom = 1;
    private boolean satellite;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final Projection projection = new Projection(this);
    private ZoomButtonsController zoomButtons;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapController getController() {
        return controller;
    }

    public Projection getProjection() {
        return projection;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoom;
    }

    public int getLatitudeSpan() {
        return Math.abs(projection.fromPixels(0, 0).getLatitudeE6()
                - projection.fromPixels(0, getHeight()).getLatitudeE6());
    }

    public int getLongitudeSpan() {
        return (int) Math.round(getWidth() * 360e6 / (256.0 * Math.pow(2, zoom)));
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    /** The zoom buttons are made here; their listener zooms. */
    public void setBuiltInZoomControls(boolean on) {
        // This only creates the controller and never makes it visible; the real MapView shows its
        // zoom buttons when the map is touched.
        if (on)
            getZoomButtonsController();
    }

    public ZoomButtonsController getZoomButtonsController() {
        if (zoomButtons == null)
            zoomButtons = new ZoomButtonsController(this);
        return zoomButtons;
    }

    public void setSatellite(boolean on) {
        // Only the background colour changes here; the real map switches to satellite tiles.
        satellite = on;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(satellite ? Color.rgb(40, 60, 90) : Color.rgb(170, 205, 240));
        // Each overlay is drawn once, with shadow false; the real MapView first draws every
        // overlay with shadow true for the shadow layer.
        for (Overlay overlay : new ArrayList<Overlay>(overlays))
            overlay.draw(canvas, this, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.hypot(event.getX() - downX, event.getY() - downY) > slop)
                    dragging = true;
                if (dragging) {
                    center = projection.fromPixels(Math.round(getWidth() / 2f - event.getX() + lastX),
                            Math.round(getHeight() / 2f - event.getY() + lastY));
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    GeoPoint p = projection.fromPixels(Math.round(event.getX()), Math.round(event.getY()));
                    for (int i = overlays.size() - 1; i >= 0; i--)
                        if (overlays.get(i).onTap(p, this))
                            break;
                }
                return true;
        }
        return false;
    }
}
