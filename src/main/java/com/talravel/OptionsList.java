/*
 * Shows the option rows as a checklist and stores each checkbox in SharedPreferences under option
 * plus the row position. onCreate reads the stored values with their defaults and builds one
 * Planet per row in a fixed order. It hands them to PlanetArrayAdapter, which draws each row and
 * tags it with a PlanetViewHolder. A click toggles the row's Planet and its checkbox and stages
 * the new value in a shared editor, which onPause and onStop commit. The row at position 2 has no
 * checkbox and opens the login dialog instead.
 */
package com.talravel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class OptionsList extends Activity {
	private ListView mainListView;
	private ArrayAdapter<Planet> listAdapter;
	
    final static public String PREFS_NAME = "mtprefs";
    private String resultemail=null;
    SharedPreferences  settings=null;
    /**
     * One editor serves the whole screen: clicks stage changes in it, and nothing is saved until
     * commit.
     */
    SharedPreferences.Editor editor=null;
    OptionsFile optionsFile=null;


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.optionslistmain);

		setTitle("TalraVel - Options");
		// Restore preferences	
		settings=getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor=settings.edit();

		mainListView = (ListView) findViewById( R.id.mainListView );
		mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View item, int position,
					long id) {
				// show login panel
				if(position==2){
					showLogin((PlanetViewHolder) item.getTag());
				}
				else{
					Planet planet = listAdapter.getItem(position);
					// The Planet is toggled as well as the checkbox, because getView rebuilds
					// every row from the Planet's state.
					planet.toggleChecked();
					PlanetViewHolder viewHolder = (PlanetViewHolder) item.getTag();
					viewHolder.getCheckBox().setChecked(planet.isChecked());

					// The key uses the list position, so rows must stay in the same order as the
					// keys read below; position 3, for example, is option3.
					editor.putBoolean("option" + position, planet.isChecked());
				}
			}
		});

		// These defaults apply when a key is missing: the display toggles start off, and the
		// vessel-type and status filters start on.
		boolean shownames=settings.getBoolean("option0", false);
		boolean myfleet=settings.getBoolean("option1", false);
		String email=settings.getString("email", null);
		boolean satellite=settings.getBoolean("option3", false);
		boolean mylocation=settings.getBoolean("option4", false);

		boolean show_passenger=settings.getBoolean("option5", true);
		boolean show_cargo=settings.getBoolean("option6", true);
		boolean show_tanker=settings.getBoolean("option7", true);
		boolean show_highspeed=settings.getBoolean("option8", true);
		boolean show_tug=settings.getBoolean("option9", true);
		boolean show_yacht=settings.getBoolean("option10", true);
		boolean show_navaid=settings.getBoolean("option11", true);
		boolean show_unspecified=settings.getBoolean("option12", true);
		boolean show_underway=settings.getBoolean("option13", true);
		boolean show_anchored=settings.getBoolean("option14", true);

		// Order matters: each row's position is also its preference key, with index 2 taken by the
		// login row.
		ArrayList<Planet> planetList = new ArrayList<Planet>();
		planetList.add(new Planet("Show Ship Names", shownames));
		planetList.add(new Planet("My Fleet Only", myfleet));
		// Shows the stored email in small text under the label when one exists.
		planetList.add(new Planet("Login Details<br/><small>" + ((email==null) ? "" : "(" + email + ")</small>")));

		planetList.add(new Planet("Satellite Map", satellite));
		planetList.add(new Planet("Show My Location", mylocation));

		planetList.add(new Planet(R.drawable.blue1_l_60, "Passenger Vessels", show_passenger));
		planetList.add(new Planet(R.drawable.lightgreen1_l_60, "Cargo Vessels", show_cargo));
		planetList.add(new Planet(R.drawable.red1_l_60, "Tankers", show_tanker));
		planetList.add(new Planet(R.drawable.yellow1_l_60, "High Speed Craft", show_highspeed));
		planetList.add(new Planet(R.drawable.cyan1_l_60, "Tug, Pilot, etc.", show_tug));
		planetList.add(new Planet(R.drawable.magenta1_l_60, "Yachts & Others", show_yacht));
		planetList.add(new Planet(R.drawable.pink0, "Navigation Aids", show_navaid));
        planetList.add(new Planet(R.drawable.lightgray1_l_60, "Unspecified Vessels", show_unspecified));

        planetList.add(new Planet(R.drawable.white1_90, "Ships Underway", show_underway));
        planetList.add(new Planet(R.drawable.white0, "Anchored/Moored", show_anchored));

		listAdapter = new PlanetArrayAdapter(this, planetList);
		mainListView.setAdapter( listAdapter );

	}
	
	@Override
	public void onPause() {	
		// commit changes
		editor.commit();
		
		super.onPause();
	}
	
	@Override
	public void onStop(){
		// commit changes
		editor.commit();
		
		super.onStop();
	}

	private void showLogin(final PlanetViewHolder item){
		 // Only the row's label is updated with the returned email; the challenge is not used
		 // here.
		 new LoginDialog(this, new LoginDialog.ReadyListener() {
			     public void ready(String email, String challenge) {
			    	item.getTextView().setText(Html.fromHtml("Login Details<br/><small>(" + email + ")</small>")); 
			     }
		});
	}
	
	/**
	 * Row model: name is rendered as HTML, icon 0 means no image, and hascheck false marks a row
	 * that opens a dialog instead of toggling.
	 */
	private static class Planet {
		private String name = "";
		private boolean checked = false;
		private boolean hascheck = true;
		private int icon = 0;

		public Planet() {
		}

		public Planet(int iconid, String name, boolean checked) {
			this.name = name;
			this.checked = checked;
			this.hascheck = true;
			this.icon = iconid;
		}
		
		/**
		 * Used for the login row; checked stays false and no checkbox is shown.
		 */
		public Planet(String name) {
			this.name = name;
			this.hascheck = false;
		}

		public Planet(String name, boolean checked) {
			this.name = name;
			this.checked = checked;
			this.hascheck = true;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
		
		public int getIcon() {
			return icon;
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}

		public String toString() {
			return name;
		}

		public void toggleChecked() {
			checked = !checked;
		}

	}
	
	private static class PlanetArrayAdapter extends ArrayAdapter<Planet> {

		private Context mContext;
		private LayoutInflater inflater;

		public PlanetArrayAdapter(Context context, List<Planet> planetList) {
			super(context, R.layout.optionslist, R.id.rowTextView, planetList);
			this.mContext = context;
			inflater=LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Planet planet = getItem(position);
			
			// A fresh row is inflated on every call and convertView is not reused, so every row
			// reflects its Planet's current state.
			View view = inflater.inflate(R.layout.optionslist, null);
			
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			TextView textView = (TextView) view.findViewById(R.id.rowTextView);
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.CheckBox01);
			ImageView dialogIcon = (ImageView) view.findViewById(R.id.dialogicon);
			
			// The holder on the row view is what the click listener reads to reach this row's
			// checkbox and text.
			view.setTag(new PlanetViewHolder(textView, checkBox));
			checkBox.setTag(planet);
			checkBox.setChecked(planet.isChecked());
			textView.setText(Html.fromHtml(planet.getName()));
			// Resource id 0 is treated as no icon, so the image view is left as the layout defines
			// it.
			if (planet.getIcon()>0) icon.setImageDrawable(mContext.getResources().getDrawable(planet.getIcon()));
			// Rows without a checkbox show the dialog icon in its place; INVISIBLE keeps both
			// views in the layout.
			if(!planet.hascheck){
				checkBox.setVisibility(View.INVISIBLE);
				dialogIcon.setVisibility(View.VISIBLE);
			}else{
				checkBox.setVisibility(View.VISIBLE);
				dialogIcon.setVisibility(View.INVISIBLE);
			}
			return view;
		}
	}

	/**
	 * Holds a row's checkbox and text view so the click handlers can update them without searching
	 * the layout.
	 */
	private static class PlanetViewHolder {

		
		private CheckBox checkBox;

		private TextView textView;

		public PlanetViewHolder() {
		}

		public PlanetViewHolder(TextView textView, CheckBox checkBox) {
			this.checkBox = checkBox;
			this.textView = textView;
		}

		public CheckBox getCheckBox() {
			return checkBox;
		}

		public void setCheckBox(CheckBox checkBox) {
			this.checkBox = checkBox;
		}

		public TextView getTextView() {
			return textView;
		}

		public void setTextView(TextView textView) {
			this.textView = textView;
		}

	}
}
