package com.talravel;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class AddToFleet {
	public static final String PREFS_NAME = "mtprefs";
	private String challengeStr;
	
	public AddToFleet(final String mmsi, final Context mContext){
		try{
			SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			challengeStr = settings.getString("challenge",null);
			if(challengeStr==null){
				LoginDialog dialog = new LoginDialog(mContext,new LoginDialog.ReadyListener() {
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
		
	private void AddVessel(String mmsi,Context mContext){
		try {
			URL loginurl = new URL("http://www.talravel.com/ais/myfleetitem.aspx?action=add&challenge="+challengeStr+"&mmsi="+mmsi);
			BufferedReader in = new BufferedReader(new InputStreamReader(loginurl.openStream()));
			String result = in.readLine();
			in.close();
			if(result!=null && result.startsWith("true")){
				Toast toast=Toast.makeText(mContext, "Vessel added to My Fleet", Toast.LENGTH_LONG);
				toast.show();
			}else{
				Toast toast=Toast.makeText(mContext, "Addition Failed", Toast.LENGTH_LONG);
				toast.show();
			}
		}catch (Exception e){
			Toast toast=Toast.makeText(mContext, "Error adding Vessel", Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
}
