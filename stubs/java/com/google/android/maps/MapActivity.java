// Stand-in for the Google Maps add-on that a device provides (com.google.android.maps): only the
// members this app calls. The activity that holds a MapView.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
    protected abstract boolean isRouteDisplayed();
}
