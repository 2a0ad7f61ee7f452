package com.talravel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class ImageAdapter extends BaseAdapter {
	/**
	 * Static, so it is shared by every instance and replaced each time a new adapter is
	 * constructed.
	 */
	private static String[] URLS;
    Context mContext;
    XmlShipDetails xml;
    private final ImageDownloader imageDownloader = new ImageDownloader();

    public ImageAdapter(XmlShipDetails xml,Context mContext) {
    	this.xml=xml;
    	this.mContext=mContext;
    	URLS=new String[xml.photoid.size()];
    	// Ids are zero-padded to seven digits, and the first three digits name a folder. For
    	// example, id 12345 becomes 0012345, giving folder 001 and file 0012345_150.jpg.
    	NumberFormat f=new DecimalFormat("0000000");
    	for(int i=0;i<xml.photoid.size();i++){
    		String idstr=f.format(xml.photoid.get(i));
    		URLS[i]="http://photos.talravel.com/photos/"+idstr.substring(0, 3)+"/thumb/"+idstr+"_150.jpg";
    	}
    }

    public int getCount() {
        return URLS.length;
    }

    public String getItem(int position) {
        return URLS[position];
    }

    public long getItemId(int position) {
        // The id is the URL's hash code, so entries with the same URL get the same id.
        return getItem(position).hashCode();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View ImageItem = inflater.inflate(R.layout.imagelistitem, null);
    	final ImageView photo = (ImageView)ImageItem.findViewById(R.id.image);
    	TextView copyright = (TextView)ImageItem.findViewById(R.id.text);
    	ImageView stars = (ImageView) ImageItem.findViewById(R.id.stars);
    	TextView votes= (TextView)ImageItem.findViewById(R.id.votes);
    	
    	String ImageInfo="\u00A9 "+xml.copyright.get(position)+"\nPlace: "+xml.place.get(position)+"\nDate: "+xml.date_taken.get(position);
		copyright.setText(ImageInfo);
		// Stars are set only when the average is above zero. The drawable is looked up by the name
		// star followed by the average's string form.
		if(xml.vote_average.get(position)>0){
			int resID=mContext.getResources().getIdentifier("com.talravel:drawable/star"+String.valueOf(xml.vote_average.get(position)), null, null);
			Drawable staricon=mContext.getResources().getDrawable(resID);
			stars.setImageDrawable(staricon);
			votes.setText(" ("+String.valueOf(xml.vote_counter.get(position))+" votes)");
		}
		
		// All loads go through this one downloader instance, which getImageDownloader exposes to
		// callers.
		imageDownloader.download(URLS[position], photo,1);
		return ImageItem;
    }
    
    public ImageDownloader getImageDownloader() {
        return imageDownloader;
    }

}
