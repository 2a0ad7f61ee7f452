/*
 * Backs a grid of one vessel's photo thumbnails. The constructor fetches the vessel's details
 * once, and every count, item and id query afterwards reads the photoid list of that one result.
 * getView reuses a recycled ImageView or builds a cropped, padded one. It then has the shared
 * ImageDownloader fill the view in the background from a thumbnail URL built from the photo id.
 * LoadImageFromURL is the blocking fetch that the downloader runs off the UI thread.
 */
package com.talravel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * The thumbnails of a vessel's photos for a grid; an item's id is its photo id.
 */
public class PhotoAdapter extends BaseAdapter {
    private Context mContext;
    private XmlShipDetails xml;
    private final ImageDownloader imageDownloader = new ImageDownloader();

    public PhotoAdapter(Context c, String mmsi) {
        mContext = c;
        // getPhotos never returns null, so xml is always set once construction ends.
        xml = getPhotos(mmsi);
    }

    public int getCount() {
        return xml.photoid.size();
    }

    public Object getItem(int position) {
        return xml.photoid.get(position);
    }

    public long getItemId(int position) {
        return xml.photoid.get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is a view this adapter returned earlier, so the cast holds; only a new view
        // needs the scale type and padding.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(4, 4, 4, 4);
        }
        // A recycled view keeps showing its previous image until this download's result is set.
        imageDownloader.download("http://photos.shipview.example/ais/showphoto.aspx?size=thumb&photoid=" + xml.photoid.get(position), imageView, 1);
        return imageView;
    }

    /** The vessel's details with its photos; empty when they can't be had. */
    public static XmlShipDetails getPhotos(String mmsi) {
        XmlShipDetails xml = ShipDetails.getShips(mmsi);
        // A null from getShips becomes an empty details object rather than reaching the adapter.
        return (xml == null) ? new XmlShipDetails() : xml;
    }

    /** The image at url, or null when it can't be had. */
    public static Drawable LoadImageFromURL(String url) {
        try {
            InputStream is = new URL(url).openStream();
            Drawable d = Drawable.createFromStream(is, "src");
            is.close();
            return d;
        } catch (Exception e) {
            return null;
        }
    }
}
