// Stand-in for the ad network's view: talravel declares a field of this type and nothing more.
package com.admob.android.ads;

public class AdView {
}
