/*
 * Draws a ship name as map text next to a geographic point, converted to screen pixels on every
 * draw so the label follows panning and zooming. The text gets a contrasting outline so it stays
 * readable on any map background. The negative flag swaps the colours of outline and text.
 */
package com.talravel;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

public class ShipNameOverlay extends Overlay
{
    private Paint boxPaint = null;
    private GeoPoint point;
    private String shipname;
    private int textsize;
    private Boolean negative;
    
    public ShipNameOverlay(GeoPoint point, String shipname, int textsize, Boolean negative)
    {
        this.point = point;
        this.shipname = shipname;
        this.textsize = textsize;
        this.negative = negative;
        boxPaint = new Paint();
    }

    @Override
    public void draw(Canvas canvas, MapView mView, boolean shadow)
    {
        super.draw(canvas, mView, false);

        boxPaint.setAntiAlias(true);
        
        Projection projection = mView.getProjection();
        Point outPoint = projection.toPixels(point, null);
        
        if (negative) boxPaint.setARGB(255, 0, 0, 0);
        else boxPaint.setARGB(255, 255, 255, 255);
        boxPaint.setStyle(Paint.Style.FILL);
        boxPaint.setTextSize(textsize);
        // Two copies are drawn one pixel to either side of the final position, at (x+8, y+1) and
        // (x+6, y-1), in the outline colour. The main text is drawn last at (x+7, y). With
        // negative false, this gives black text with a white halo.
        canvas.drawText(shipname, outPoint.x+8, outPoint.y+1, boxPaint);
        canvas.drawText(shipname, outPoint.x+6, outPoint.y-1, boxPaint);
        
        if (negative) boxPaint.setARGB(255, 255, 255, 255);
        else boxPaint.setARGB(255, 0, 0, 0);
        canvas.drawText(shipname, outPoint.x+7, outPoint.y, boxPaint);
    }
}
