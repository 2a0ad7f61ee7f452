/*
 * Displays a single photo: it reads the photo id that PhotoBrowse or PhotoGrid sends and has
 * ImageDownloader fetch that image into a fit-centered, padded view.
 */
package com.talravel;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

public class PhotoShow extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoshow);
		setTitle("Photos...");
		setTitleColor(Color.WHITE);
		// The id arrives as a string and is appended to the request unchanged.
		String photoid = getIntent().getExtras().getString("com.talravel.photoid");
		ImageView imageView = (ImageView) findViewById(R.id.image);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setPadding(4, 4, 4, 4);
		new ImageDownloader().download("http://photos.shipview.example/ais/showphoto.aspx?size=small&photoid="+photoid, imageView, 2);
	}
}
