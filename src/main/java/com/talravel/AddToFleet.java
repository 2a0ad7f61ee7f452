/*
 * Adds a vessel, identified by MMSI, to the user's fleet on the server. The constructor reads a
 * stored challenge from shared preferences. If none is stored, it opens a login dialog and sends
 * the request only after the dialog reports a challenge; otherwise it sends at once. The request
 * runs on a background task, and its one-line reply becomes a toast.
 */
package com.talravel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class AddToFleet {
	public static final String PREFS_NAME = "mtprefs";
	/**
	 * Set either from preferences or from the login callback before AddVessel runs, and read
	 * inside the background task to build the request.
	 */
	private String challengeStr;
	
	public AddToFleet(final String mmsi, final Context mContext){
		try{
			SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			challengeStr = settings.getString("challenge",null);
			if(challengeStr==null){
				new LoginDialog(mContext,new LoginDialog.ReadyListener() {
					@Override
		    		public void ready(String email, String challenge) {
		    			challengeStr = challenge;
						AddVessel(mmsi,mContext);
					}

		    	});
			}else{
				AddVessel(mmsi,mContext);
			}
		}catch(Exception e){}
	}
		
	private void AddVessel(final String mmsi,final Context mContext){
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					URL loginurl = new URL("http://www.talravel.com/ais/myfleetitem.aspx?action=add&challenge="+challengeStr+"&mmsi="+mmsi);
					BufferedReader in = new BufferedReader(new InputStreamReader(loginurl.openStream()));
					try {
						String result = in.readLine();
						// Only a first reply line starting with "true" counts as success. A null
						// line or any other text gives the failure message, and any exception
						// gives the error message.
						return (result!=null && result.startsWith("true")) ? "Vessel added to My Fleet" : "Addition Failed";
					} finally {
						in.close();
					}
				}catch (Exception e){
					return "Error adding Vessel";
				}
			}

			@Override
			protected void onPostExecute(String message) {
				// onPostExecute runs on the UI thread, which is why the toast is shown here and
				// not in doInBackground.
				Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
			}
		}.execute((Void[])null);
	}
	
}
