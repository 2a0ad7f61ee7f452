/*
 * Opens a full-size photo gallery for one ship. It reads the MMSI and the chosen photo index from
 * the launching intent, fetches the ship's photo details, titles the screen with the ship name and
 * selects the chosen photo. Tapping a photo shows a toast with its position out of the total.
 */
package com.talravel;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.Toast;

public class ImageGallery extends MenuActivity {
	private XmlShipDetails xmlphotos;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        String mmsi=bundle.getString("com.talravel.mmsi");
        // getInt returns 0 when the extra is missing, so the gallery then opens on the first
        // photo.
        Integer selected=bundle.getInt("com.talravel.selected");
        
        xmlphotos=PhotoAdapter.getPhotos(mmsi);
        
        setTitle(xmlphotos.shipname+" Gallery");
        setContentView(R.layout.gallery);
        Gallery g = (Gallery) findViewById(R.id.gallery);
	        g.setAdapter(new ImageLargeAdapter(xmlphotos, selected));
        g.setDrawingCacheEnabled(false);
        g.setWillNotCacheDrawing(true);
        // With more than ten photos, any index past 5 is clamped to 5 before setSelection. For
        // example, 12 photos with index 8 selects 5. The adapter was built with the unclamped
        // index.
        if(xmlphotos.photoid.size()>10 && selected>5) selected=5;
        g.setSelection(selected);
        g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView parent, View v, int position, long id) {
	        	// position is zero-based, hence the +1: the third of 12 photos reads "Photo 3 from
	        	// 12".
	        	Toast.makeText(ImageGallery.this,"Photo "+ (position+1) + " from "+xmlphotos.photoid.size()+" of\n" + xmlphotos.shipname,Toast.LENGTH_SHORT).show();
	    	}
        });   	    
    }
}
