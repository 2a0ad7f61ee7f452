/*
 * Turns a ship's photo ids into a window of image URLs around a selected photo and serves them as
 * ImageViews. The constructor fills the URL array, and getView reuses or builds a view and passes
 * its URL to the ImageDownloader to load.
 */
package com.talravel;

import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class ImageLargeAdapter extends BaseAdapter {

	private final ImageDownloader imageDownloader = new ImageDownloader();
	XmlShipDetails xml;

	/**
	 * Static, so every instance reads the array filled by the latest constructor.
	 */
	private static String[] URLS;
	int mGalleryItemBackground;

	public ImageLargeAdapter(XmlShipDetails mxml, Integer selected) {
		xml = mxml;

		try {
			int startvalue=0;
			int endvalue=xml.photoid.size()-1;
			// With more than ten photos, keeps five either side of selected; e.g. 20 photos with
			// selected 12 gives indexes 7 to 17, eleven URLs. With ten or fewer, all photos are
			// used.
			if (endvalue>9 && selected>5)
				startvalue=selected-5;
			if (endvalue>9 && selected<endvalue-5)
				endvalue=selected+5;
			
			URLS=new String[endvalue-startvalue+1];
			NumberFormat formatter = new DecimalFormat("0000000");
			for (int i = startvalue ; i <= endvalue ; i++) {
				// Pads the id to seven digits, e.g. 12345 becomes 0012345, and its first three
				// digits form the folder.
				String idstr = formatter.format(xml.photoid.get(i));
				URLS[i-startvalue] = "http://photos.shiptracker.example/photos/"+idstr.substring(0,3)+"/small/"+idstr+"_800.jpg";
			}
		} catch (Exception e) {
			Log.e("Image Gallery", String.valueOf(e.getMessage()));
		}
	}

	public int getCount() {				
		return URLS.length;
	}

	public String getItem(int position) {
		return URLS[position];
	}

	public long getItemId(int position) {
		return URLS[position].hashCode();
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = (ImageView) convertView;

		try {
			if (convertView==null) {
				iv = new ImageView(parent.getContext());
				iv.setPadding(12,0,12,0);
				iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				iv.setMinimumWidth(parent.getWidth());
			} 

			// A reused view still holds the last photo's bitmap, which is recycled before the next
			// download.
			BitmapDrawable bmp = (BitmapDrawable) iv.getDrawable();
			if (bmp != null) {
				bmp.getBitmap().recycle();
			}
			imageDownloader.download(URLS[position], iv, 2);

		} catch (Exception e) {
			Log.e("Image Gallery", String.valueOf(e.getMessage()));
		}
		
		return iv;
	}

	public ImageDownloader getImageDownloader() {
		return imageDownloader;
	}

}
