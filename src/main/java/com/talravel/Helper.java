/*
 * Static helpers for location work. One chooses between two location fixes by age and accuracy.
 * The others format decimal latitude or longitude as a hemisphere letter followed by degrees,
 * minutes and seconds.
 */
package com.talravel;

import android.location.Location;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class Helper {
	 private static final int INTERVAL = 1000 * 60 * 5; // 5 minutes

	 /** Determines whether one Location reading is better than the current Location fix
	   * @param location  The new Location that you want to evaluate
	   * @param currentBestLocation  The current Location fix, to which you want to compare the new one
	   */
	 protected static boolean isBetterLocation(Location location, Location currentBestLocation) {
		 // Decision order: with no current fix, the new one wins. Otherwise an age difference
		 // beyond the interval decides outright, and only within the interval either way does
		 // accuracy count.
		 boolean betterLocation=false;
		 if (currentBestLocation == null) {
			 // A new location is always better than no location
			 betterLocation= true;
		 }else{
			 // Check whether the new location fix is newer or older
			 long timeDelta = location.getTime() - currentBestLocation.getTime();
			 boolean isSignificantlyNewer = timeDelta > INTERVAL;
			 boolean isSignificantlyOlder = timeDelta < -INTERVAL;
			 boolean isNewer = timeDelta > 0;
			 if (isSignificantlyNewer){
				 betterLocation= true;
			 }else if(isSignificantlyOlder){
				 betterLocation= false;
			 }else{
				 // Check whether the new location fix is more or less accurate
				 int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
				 boolean isLessAccurate = accuracyDelta > 0;
				 boolean isMoreAccurate = accuracyDelta < 0;
				 boolean isSignificantlyLessAccurate = accuracyDelta > 200;
				 // Determine location quality using a combination of timeliness and accuracy
				 if (isMoreAccurate) {
					 betterLocation= true;
				 } else if (isNewer && !isLessAccurate) {
					 betterLocation= true;
				 } else if (isNewer && !isSignificantlyLessAccurate) {
					 betterLocation= true;
				 }
			 }
		 }
		 return betterLocation;
	 }
	 
	 /**
	  * Example: -37.5125 gives S and 37 degrees; 0.5125*60 = 30.75 gives 30 minutes, and 0.75*60 =
	  * 45 gives 45.00 seconds. Degrees are padded to two digits.
	  */
	 static String LatToMinutes(Double lat){
		NumberFormat f1=new DecimalFormat("00");
		NumberFormat f2=new DecimalFormat("00.00");
		String s="N";
		if(lat<0){
			lat=-lat;
			s="S";
		}
		int lai = (int) Math.floor(lat);
		int lamin = (int) Math.floor((lat-lai)*60);
		double lasec =((lat-lai)*60-lamin)*60;
		return s+f1.format(lai) +"\u00B0 "+f1.format(lamin)+"' "+ f2.format(lasec) +"\"";
	}
		
	/**
	 * Splits the value the same way as LatToMinutes, but pads degrees to three digits because
	 * longitude reaches 180, and uses E or W. Both methods unbox their argument, so a null Double
	 * throws.
	 */
	static String LonToMinutes(Double lon){
		NumberFormat f0=new DecimalFormat("000");
		NumberFormat f1=new DecimalFormat("00");
		NumberFormat f2=new DecimalFormat("00.00");
		String w="E";
		if(lon<0){
			lon=-lon;
			w="W";
		}
		int loi = (int) Math.floor(lon);
		int lomin = (int) Math.floor((lon-loi)*60);
		double losec =((lon-loi)*60-lomin)*60;
		return w+f0.format(loi)+"\u00B0 "+ f1.format(lomin)+"' "+ f2.format(losec) +"\"";
	}
}
