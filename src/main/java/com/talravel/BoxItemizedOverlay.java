/*
 * Holds map items whose markers are BoxDrawables, one per area box. Items are added through
 * addOverlay and become visible only after populateNow calls populate. Tapping an item centres the
 * map on it at zoom 7, then asks the main activity to fetch positions and show ships.
 */
package com.talravel;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class BoxItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private MapView mView;
	private talravel mt;
	
	public BoxItemizedOverlay(Drawable defaultMarker,talravel mt) {
		super(boundCenter(defaultMarker));
		this.mt=mt;
		this.mView=mt.mapView;
	}

	protected OverlayItem createItem(int i) {
		return(mOverlays.get(i));
	}

	public int size() {
		return(mOverlays.size());
	}

	public void addOverlay(OverlayItem overlay) {
	  mOverlays.add(overlay);
	}
	
	public void addOverlay(OverlayItem overlay, GeoPoint sw,GeoPoint ne, int shipcount){
		Drawable box= new BoxDrawable(sw,ne,shipcount,mView);
		// Bounds come from the intrinsic size, and boundCenter then re-centres them. The box that
		// is actually drawn is sized from the map projection at draw time.
		box.setBounds(0,0,box.getIntrinsicWidth(),box.getIntrinsicHeight());
		overlay.setMarker(boundCenter(box));
		mOverlays.add(overlay);
	}
	
	public void populateNow() {
	  populate();
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Refreshing mView on each draw keeps onTap working on the view that is currently drawing.
		// Shadow is always passed as false, so no marker shadows are drawn.
		this.mView=mapView;
		super.draw(canvas, mapView, false);
	}
	
	protected boolean onTap(int index) {
		mView.getController().setCenter(mOverlays.get(index).getPoint());
		mView.getController().setZoom(7);
		mt.FetchPositions();
		mt.showShips();
		// Returning true marks the tap as handled by this overlay.
		return true;
	}
}
