/*
 * Marks one geographic point with a red circle outline, re-projected on every draw so it stays on
 * the point as the map moves.
 */
package com.talravel;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

public class CircleOverlay extends Overlay{
	private GeoPoint point;
	private Paint boxPaint = null;
	
	public CircleOverlay(GeoPoint point){
		super();
		this.point=point;
		boxPaint = new Paint();
	}
	
	@Override
    public void draw(Canvas canvas, MapView mView, boolean shadow) {
        super.draw(canvas, mView, false);
        boxPaint.setAntiAlias(true);
        boxPaint.setStrokeWidth(2f);
        boxPaint.setARGB(255, 255, 90, 90);
        boxPaint.setStyle(Paint.Style.STROKE);

        Projection projection = mView.getProjection();

        Point outPoint = projection.toPixels(point, null);
        // The radius of 14 is in screen pixels, so the circle keeps the same size at every zoom
        // level.
        canvas.drawCircle(outPoint.x,outPoint.y,14f,boxPaint);
    }
}
