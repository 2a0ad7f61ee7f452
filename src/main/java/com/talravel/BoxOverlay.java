/*
 * Draws a translucent green rectangle between two geographic corners as a plain map overlay, with
 * a ship count near its lower-left corner. Unlike the itemized box marker, it draws the rectangle
 * at the corners' real projected pixel positions. These are recomputed on every draw, so the
 * rectangle follows panning and zooming.
 */
package com.talravel;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

public class BoxOverlay extends Overlay{
	private GeoPoint sw;
	private GeoPoint ne;
	private int shipcount;
	private Paint boxPaint = null;
	
	public BoxOverlay(GeoPoint sw,GeoPoint ne,int shipcount){
		super();
		this.sw=sw;
		this.ne=ne;
		this.shipcount=shipcount;
		boxPaint = new Paint();
	}
	
	@Override
    public void draw(Canvas canvas, MapView mView, boolean shadow) {
        super.draw(canvas, mView, false);
        
        boxPaint.setAntiAlias(true);
        boxPaint.setStrokeWidth(1f);
        boxPaint.setARGB(80, 90, 255, 90);
        boxPaint.setStyle(Paint.Style.FILL);
        
        Projection projection = mView.getProjection();

        Rect box= new Rect();
        // The sw pixel sets left and bottom, and ne sets right and top. Because screen y grows
        // downward, top is normally smaller than bottom.
        Point outPoint = projection.toPixels(sw, null);
        box.left=outPoint.x;
        box.bottom=outPoint.y;
        // Passing outPoint in reuses that Point for the second projection; left and bottom were
        // already copied out, so overwriting it loses nothing.
        outPoint = projection.toPixels(ne, outPoint);
        box.right=outPoint.x;
        box.top=outPoint.y;
        canvas.drawRect(box, boxPaint);
        boxPaint.setARGB(255, 90, 200, 90);
        boxPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(box, boxPaint);
        boxPaint.setARGB(255, 0, 0, 0);
        boxPaint.setStyle(Paint.Style.FILL);
        
        // Text sizes and insets match the itemized box marker: size 14 with a 5-pixel inset from
        // zoom 5, size 10 with 2 pixels at zoom 4, and no text below zoom 4.
        if(mView.getZoomLevel()>=5){
        	boxPaint.setTextSize(14f);
        	canvas.drawText(""+this.shipcount,box.left+5,box.bottom-5,boxPaint);
        }else if(mView.getZoomLevel()>=4){
        	boxPaint.setTextSize(10f);
        	canvas.drawText(""+this.shipcount,box.left+2,box.bottom-2,boxPaint);
        }
    }

}
