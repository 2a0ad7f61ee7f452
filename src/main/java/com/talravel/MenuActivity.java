/*
 * Supplies the app's options menu: it inflates the main menu and maps each item to the activity it
 * opens. The More item opens a dialog with three further actions, and the choice is matched by
 * list position. Any exception while handling an item falls back to the default Activity handling.
 */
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
    			case R.id.nearme:
    				Intent nearMeIntent = new Intent(this, NearMeList.class);    			
    				startActivity(nearMeIntent);
    				return true;    	
    			case R.id.ports:
    				Intent portsIntent = new Intent(this, PortList.class);
    				// Ports and vessel search are started with the new-task flag, unlike the other
    				// screens.
    				portsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    				startActivity(portsIntent);
    				return true;
    			case R.id.vessels:
    				Intent vesselsIntent = new Intent(this, ShipSearch.class);
    				vesselsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    				startActivity(vesselsIntent);
    				return true;
    			case R.id.options:
    				Intent optionsIntent = new Intent(this, OptionsList.class);    			
    				startActivity(optionsIntent);
    				return true;
    			case R.id.areas:
    				Intent areasIntent = new Intent(this, AreaList.class);    			
    				startActivity(areasIntent);
    				return true;
    					
    			case R.id.more:    				
    				// The click handler below matches choices by index, so any reordering of this
    				// array must be mirrored there.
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
    				    		Intent fleetIntent = new Intent(MenuActivity.this, MyFleetList.class);    			
    				    		startActivity(fleetIntent);
    				    	}
    				    	else if (item==2) {
    				    		Intent i = new Intent(MenuActivity.this, talravel.class);    			
    				    		// Opens the map at zoom 3. If a map activity is already in the
    				    		// task, CLEAR_TOP closes the activities above it rather than
    				    		// stacking another map on top.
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
    		// Falls back to default handling, e.g. when the target activity cannot be started.
    		return super.onOptionsItemSelected(item);
    	}
    }	
}
