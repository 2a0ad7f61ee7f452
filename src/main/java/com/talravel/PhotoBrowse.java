/*
 * Shows a set of photos one page at a time. onCreate reads the mmsi extra, fetches the photo
 * record, and wires up previous/next arrows and a tap-to-open image. Every navigation step moves
 * the shared index photocount and then calls SetContent. SetContent refreshes the counter, loads
 * the thumbnail off the UI thread and rebuilds the legend from the record's parallel lists.
 * Tapping the image hands the current photo id to PhotoShow.
 */
package com.talravel;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class PhotoBrowse extends MenuActivity {
	TextView counter;
	TextView text;	
	ImageView imageView;
	/**
	 * Zero-based index into every list of xmlphotos. It is read by the listeners and by the
	 * thumbnail thread's callback.
	 */
	Integer photocount = 0;	
	private XmlShipDetails xmlphotos;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.photobrowse);
			setTitleColor(Color.WHITE);
			String mmsi = getIntent().getExtras().getString("com.talravel.mmsi");
			xmlphotos = PhotoAdapter.getPhotos(mmsi);
			setTitle("Photos of "+xmlphotos.shipname);
			imageView = (ImageView) findViewById(R.id.image);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE );
			imageView.setPadding(4, 4, 4, 4);
			imageView.setOnClickListener(ImageListener);
			text = (TextView) findViewById(R.id.legend);
			counter = (TextView) findViewById(R.id.counter);
			
			// With no photos the arrows get no listeners and SetContent is never called, since it
			// would index into empty lists.
			if (xmlphotos.photoid.size()==0) {
				text.setText(Html.fromHtml("<big>No photos found</big>"));
			} else {
				ImageView previous = (ImageView) findViewById(R.id.previous);
				previous.setImageResource(R.drawable.previous);
				previous.setOnClickListener(PreviousListener);
				ImageView next = (ImageView) findViewById(R.id.next);
				next.setImageResource(R.drawable.next);
				next.setOnClickListener(NextListener);
				SetContent();
			}
		} catch (Exception e) {
			Toast.makeText(this,"Error: "+e.getMessage(),Toast.LENGTH_LONG).show();
		}
	}
	
	private View.OnClickListener NextListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Wraps forward: with 3 photos, index 2 goes back to 0.
			if (photocount<(xmlphotos.photoid.size()-1)) {
				photocount++;
			} else if (photocount == (xmlphotos.photoid.size()-1)) {
				photocount = 0;
			}
			SetContent();
		}
	};	
	
	private View.OnClickListener PreviousListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Wraps backward: with 3 photos, index 0 becomes 2.
			if (photocount>0) {
				photocount--;
			} else if (photocount == 0) {
				photocount = xmlphotos.photoid.size()-1;
			}
			SetContent();
		}
	};
	
	private View.OnClickListener ImageListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Highlights the tapped image; SetContent resets the background to transparent on the
			// next page change.
			v.setBackgroundColor(Color.rgb(0,0,180));
			Intent i = new Intent(PhotoBrowse.this, PhotoShow.class);
			i.putExtra("com.talravel.photoid",String.valueOf(xmlphotos.photoid.get(photocount)));
			startActivity(i);
		}
	};			
	
	private void SetContent() {
			// The counter is one-based: index 0 of 3 photos shows " 1/3 ".
			counter.setText(" "+(photocount+1)+"/"+xmlphotos.photoid.size()+" ");
			// The index is copied so the callback can tell whether the user paged on before the
			// download finished. A late image for an old page is dropped rather than replacing the
			// current one.
			final int shown = photocount;
			new Thread(new Runnable() {
				public void run() {
					final Drawable d = PhotoAdapter.LoadImageFromURL("http://photos.shipview.example/ais/showphoto.aspx?size=thumb&photoid="+String.valueOf(xmlphotos.photoid.get(shown)));
					imageView.post(new Runnable() {
						public void run() {
							if (shown == photocount) imageView.setImageDrawable(d);
						}
					});
				}
			}).start();
			imageView.setBackgroundColor(Color.TRANSPARENT);
			// Fields are HTML-encoded before being wrapped in tags, so their text shows literally.
			// Every list is read at photocount, so each must be at least as long as photoid. The
			// date taken is shown when present, otherwise the upload timestamp.
			String content = "<b>&copy;</b> "+TextUtils.htmlEncode(String.valueOf(xmlphotos.copyright.get(photocount)))+"<br/>";
			if (xmlphotos.place.get(photocount).length()>0) content += "<b>Place:</b> "+TextUtils.htmlEncode(xmlphotos.place.get(photocount))+"<br/>";
			if (xmlphotos.date_taken.get(photocount).length()>0) {
				content += "<b>Date:</b> "+TextUtils.htmlEncode(xmlphotos.date_taken.get(photocount))+"<br/>";
			} else {
				content += "<b>Uploaded:</b> "+TextUtils.htmlEncode(String.valueOf(xmlphotos.timestamp.get(photocount)))+"<br/>";
			}
			if (xmlphotos.comment.get(photocount).length()>0) content += "<small><b>Comment:</b> "+TextUtils.htmlEncode(xmlphotos.comment.get(photocount))+"</small></br>";
			text.setText(Html.fromHtml(content));
	}
	
}
