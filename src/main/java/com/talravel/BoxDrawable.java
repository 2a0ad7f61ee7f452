/*
 * Draws one translucent rectangle with a ship count inside it, used as a map marker. The
 * rectangle's size comes from projecting its south-west and north-east corners to screen pixels on
 * every draw, so it scales with the current zoom. The rectangle is centred on the canvas origin,
 * which the item overlay places at the marker's point.
 */
package com.talravel;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Projection;

public class BoxDrawable extends ShapeDrawable{
	private GeoPoint sw;
	private GeoPoint ne;
	private int shipcount;
	private MapView mView;
	
	public BoxDrawable(GeoPoint sw,GeoPoint ne,int shipcount,MapView mView) {
        super(new RectShape());
        this.sw=sw;
        this.ne=ne;
        this.shipcount=shipcount;
        this.mView=mView;
	}
	
	@Override
	public void onDraw(Shape shape, Canvas canvas, Paint boxPaint) {
		boxPaint.setAntiAlias(true);
		boxPaint.setStrokeWidth(1f);
		boxPaint.setARGB(70, 90, 255, 90);
		boxPaint.setStyle(Paint.Style.FILL);
		
		Projection projection = mView.getProjection();

		Rect box= new Rect();
		Point outPointsw = projection.toPixels(sw, null);
		Point outPointne = projection.toPixels(ne, null);
		// Half the projected width and height give a box symmetric around the origin. Screen y
		// grows downward, so the north-east corner has the smaller y. For corners sw (100,300) and
		// ne (180,260): left is -40, right 40, bottom 20 and top -20.
		box.left=-(outPointne.x - outPointsw.x)/2;
		box.bottom=-(outPointne.y - outPointsw.y)/2;
		box.right=-box.left;
		box.top=-box.bottom;
		
		// One Paint serves the fill, the outline and the text; each pass resets colour and style,
		// ending as black fill for the count.
		canvas.drawRect(box, boxPaint);
		boxPaint.setARGB(150, 200, 90, 90);
        boxPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(box, boxPaint);
        boxPaint.setARGB(255, 0, 0, 0);
        boxPaint.setStyle(Paint.Style.FILL);
        
        // The count is drawn only at zoom 4 and above. From zoom 5 the text is larger and is inset
        // further from the lower-left corner.
        if(mView.getZoomLevel()>=5){
        	boxPaint.setTextSize(14f);
        	canvas.drawText(""+this.shipcount,box.left+5,box.bottom-5,boxPaint);
        }else if(mView.getZoomLevel()>=4){
        	boxPaint.setTextSize(10f);
        	canvas.drawText(""+this.shipcount,box.left+2,box.bottom-2,boxPaint);
        }
	}
}
