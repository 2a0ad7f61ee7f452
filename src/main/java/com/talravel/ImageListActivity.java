/*
 * Lists the photos of the ship whose MMSI arrives in the intent, and titles the screen with the
 * ship name and photo count. Tapping a row opens ImageGallery with the same MMSI and the tapped
 * position as the selected photo.
 */
package com.talravel;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class ImageListActivity extends ListActivity  {

	private String mmsi;
	private XmlShipDetails xmlphotos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The starting intent must carry the MMSI extra.
		mmsi = getIntent().getExtras().getString("com.talravel.mmsi");
		xmlphotos = PhotoAdapter.getPhotos(mmsi);
		this.setTitle(xmlphotos.shipname + " - " + xmlphotos.photoid.size() + " Photos");

		setContentView(R.layout.imagelist);
		setListAdapter(new ImageAdapter(xmlphotos, getApplicationContext()));

		ListView lv = getListView();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View item, int position, long id) {

				Intent i = new Intent(ImageListActivity.this, ImageGallery.class);
				i.putExtra("com.talravel.mmsi", mmsi);
				i.putExtra("com.talravel.selected", position);
				startActivity(i);

			}
		});
	}	

}
