// Stand-in for the Google Maps add-on that a device provides (com.google.android.maps): only the
// members this app calls. Draws each item's marker at its point and hands a tap on a marker to
// onTap(int).
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    /** Half the side of the smallest square round an item's point that a tap hits. */
    private static final int TOUCH_HALF = 24;

    private final Drawable defaultMarker;
    private ArrayList<Item> items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    /** Centres the drawable's bounds on (0,0), from its intrinsic size. */
    protected static Drawable boundCenter(Drawable d) {
        int w = Math.max(d.getIntrinsicWidth(), 0);
        int h = Math.max(d.getIntrinsicHeight(), 0);
        d.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
        return d;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    protected final void populate() {
        ArrayList<Item> list = new ArrayList<Item>();
        for (int i = 0; i < size(); i++)
            list.add(createItem(i));
        items = list;
    }

    private Drawable markerOf(Item item) {
        Drawable marker = item.getMarker(0);
        return marker != null ? marker : defaultMarker;
    }

    /**
     * The shadow argument is ignored, so each marker is drawn once as it is; the real overlay
     * draws a skewed shadow of the marker when shadow is true.
     */
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        Point p = new Point();
        for (Item item : items) {
            mapView.getProjection().toPixels(item.getPoint(), p);
            int saved = canvas.save();
            canvas.translate(p.x, p.y);
            markerOf(item).draw(canvas);
            canvas.restoreToCount(saved);
        }
    }

    @Override
    public boolean onTap(GeoPoint tap, MapView mapView) {
        Point t = mapView.getProjection().toPixels(tap, null);
        Point p = new Point();
        for (int i = items.size() - 1; i >= 0; i--) {
            mapView.getProjection().toPixels(items.get(i).getPoint(), p);
            Rect hit = new Rect(markerOf(items.get(i)).getBounds());
            // This widens the hit area to at least a 48-pixel square round the point; the real
            // default hit test uses the marker's bounds alone.
            hit.union(-TOUCH_HALF, -TOUCH_HALF, TOUCH_HALF, TOUCH_HALF);
            if (hit.contains(t.x - p.x, t.y - p.y))
                return onTap(i);
        }
        return false;
    }

    protected boolean onTap(int index) {
        return false;
    }
}
