/*
 * Draws a track on a map as one connected line through a list of geographic points, rebuilt from
 * scratch on every map draw.
 */
package com.talravel;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.ArrayList;

public class PolylineOverlay extends Overlay {
	private ArrayList<GeoPoint> polyline;
	private Paint pathPaint = null;

	public PolylineOverlay(ArrayList<GeoPoint> polyline) {
		super();
		// The list is kept by reference, so points the caller adds later appear on the next draw.
		this.polyline=polyline;
		pathPaint = new Paint();
		pathPaint.setAntiAlias(true);
	}
	
	@Override
	public void draw(Canvas canvas, MapView mView, boolean shadow) {
		super.draw(canvas, mView, shadow);
		pathPaint.setStrokeWidth(3);
		pathPaint.setARGB(100, 90, 90, 255);
		pathPaint.setStyle(Paint.Style.STROKE);	
		Projection projection = mView.getProjection();
		// The path is rebuilt on every draw because pixel positions change whenever the map pans
		// or zooms. The first point opens the path, and an empty list draws nothing.
		Path pathTrail = new Path();	
		for (GeoPoint inPoint : polyline) {
				Point outPoint = projection.toPixels(inPoint, null);
				if (pathTrail.isEmpty()) {
				        pathTrail.moveTo(outPoint.x, outPoint.y);
				}
				pathTrail.lineTo(outPoint.x, outPoint.y);        
		}
		canvas.drawPath(pathTrail, pathPaint);
	}
}
