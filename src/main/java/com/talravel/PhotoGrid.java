/*
 * Shows photos as a grid filled by a PhotoAdapter built for the mmsi passed in the launching
 * intent; tapping a cell opens PhotoShow for that photo.
 */
package com.talravel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

public class PhotoGrid extends Activity {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photogrid);
        String mmsi = getIntent().getExtras().getString("com.talravel.mmsi");
        GridView gridview = (GridView) findViewById(R.id.gridview);
        gridview.setAdapter(new PhotoAdapter(this,mmsi));

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
			public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
                 Intent i = new Intent(parent.getContext(), PhotoShow.class);
                 // The grid's item id, as supplied by the adapter, is sent as the photo id string
                 // that PhotoShow reads.
                 i.putExtra("com.talravel.photoid", ""+id);
                 parent.getContext().startActivity(i);
            }
        });
    }
}
