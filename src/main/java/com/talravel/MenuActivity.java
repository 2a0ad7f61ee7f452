package com.talravel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

public class MenuActivity extends Activity {
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {  
		getMenuInflater().inflate(R.menu.mainmenu, menu);  
		return true;  
	}  	
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	try {
    		switch (item.getItemId()) {    	
    			case (R.id.nearme):
    				Intent i0 = new Intent(this, NearMeList.class);    			
    				startActivity(i0);
    				return true;    	
    			case (R.id.ports):
    				Intent i1 = new Intent(this, PortList.class);
    				i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    				startActivity(i1);
    				return true;
    			case (R.id.vessels):
    				Intent i2 = new Intent(this, ShipSearch.class);
    				i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    				startActivity(i2);
    				return true;
    			case (R.id.options):
    				Intent i3 = new Intent(this, OptionsList.class);    			
    				startActivity(i3);
    				return true;
    			case (R.id.areas):
    				Intent i4 = new Intent(this, AreaList.class);    			
    				startActivity(i4);
    				return true;
    					
    			case (R.id.more):    				
    				final CharSequence[] items = {"About", "My Fleet", "World Map"};
    				AlertDialog.Builder builder = new AlertDialog.Builder(this);
    				builder.setTitle("More Actions");
    				builder.setItems(items, new DialogInterface.OnClickListener() {
    				    public void onClick(DialogInterface dialog, int item) {
    				    	if (item==0) {
    				    		Intent i = new Intent(MenuActivity.this, About.class);    			
    				    		startActivity(i);
    				    	}
    				    	else if (item==1) {
    				    		Intent i4 = new Intent(MenuActivity.this, MyFleetList.class);    			
    				    		startActivity(i4);
    				    	}
    				    	else if (item==2) {
    				    		Intent i = new Intent(MenuActivity.this, talravel.class);    			
    				    		i.putExtra("com.talravel.zoom", 3);
    				    		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		    				startActivity(i);
    				    	}
    				    }
    				});
    				AlertDialog alert = builder.create();    				
    				alert.show();
    				return true;    				
    			default:
    				return super.onOptionsItemSelected(item);    			
    		}
    	} catch (Exception e) {
    		return super.onOptionsItemSelected(item);
    	}
    }	
}
