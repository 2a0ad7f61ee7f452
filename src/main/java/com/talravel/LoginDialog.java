/*
 * Builds and shows a login dialog as soon as it is constructed, prefilling the email from the
 * shared "mtprefs" preferences. Pressing Ok sends the email and password to the login page on a
 * background task and reads the first line of the reply. A reply starting with "true" stores the
 * email and challenge in the preferences and calls the ReadyListener. Any other reply clears both
 * keys, and an error leaves them as they are. Cancel only closes the dialog.
 */
package com.talravel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

public class LoginDialog extends AlertDialog.Builder {

	private Context mContext;
	/**
	 * Called only after a successful login; on failure or error the caller hears nothing.
	 */
	private final LoginDialog.ReadyListener readyListener;

	private String resultEmail=null;
	private String resultChallenge=null;

	public static final String PREFS_NAME = "mtprefs";

	protected LoginDialog(Context context, LoginDialog.ReadyListener listener) {
		super(context);
		mContext = context;
		readyListener = listener;
		
		setTitle("ShipTracker Login");

		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View LoginView = inflater.inflate(R.layout.logindialog, null);
		
		final EditText email = (EditText) LoginView.findViewById(R.id.email);
		final EditText password = (EditText) LoginView.findViewById(R.id.password);
		
		TextView  reg = (TextView) LoginView.findViewById(R.id.register);		
		reg.setText(Html.fromHtml("Free Registration at<br/><a href=\"http://www.shiptracker.example/ais/alerts.aspx\">www.shiptracker.example/ais/alerts.aspx</a>"));
		
		this.setView(LoginView);
		
		final SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		// Prefills the last saved email, or leaves the field empty.
		email.setText(settings.getString("email", ""));
		
		this.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				
				// Read on the UI thread before the task starts, because views must not be touched
				// from doInBackground.
				final String emailstr = email.getText().toString();
				final String passwordstr = password.getText().toString();
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						try {
							URL loginurl = new URL("http://www.shiptracker.example/ais/loginxml.aspx?email="+ URLEncoder.encode(emailstr,"utf-8") + 
									"&password="+ URLEncoder.encode(passwordstr,"utf-8"));				
							BufferedReader in = new BufferedReader(new InputStreamReader(loginurl.openStream()));
							try {
								// Only the first line of the reply is used; an empty reply yields
								// null and is reported as an error.
								return in.readLine();
							} finally {
								in.close();
							}
						}
						catch (Exception e) {
							return null;
						}
					}

					@Override
					protected void onPostExecute(String result) {
						if (result==null) {
							Toast.makeText(mContext, "Login Error", Toast.LENGTH_LONG ).show();
						}
						else if (result.startsWith("true")) {
							Toast.makeText(mContext, "Successful Login\n" + emailstr, Toast.LENGTH_LONG ).show();
							resultEmail = emailstr;
							// The challenge is the text after the first semicolon, e.g. "true;abc"
							// gives "abc". With no semicolon, indexOf is -1 and the whole reply is
							// kept.
							resultChallenge = result.substring(result.indexOf(';')+1);

							SharedPreferences.Editor editor = settings.edit();
							editor.putString("email", resultEmail);
							editor.putString("challenge", resultChallenge);
							editor.commit();
							
							readyListener.ready(resultEmail, resultChallenge);						
						}
						else {						
							Toast.makeText(mContext, "Login Failed", Toast.LENGTH_LONG ).show();
							resultEmail = null;

							SharedPreferences.Editor editor = settings.edit();
							// Storing null removes the key, so MyFleetList will ask for a login
							// again next time.
							editor.putString("email", null);
							editor.putString("challenge", null);
							editor.commit();
						}				
					}
				}.execute((Void[])null);
			}
		});


		this.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		// The builder shows itself, so callers need only construct it.
		show();
	}

	/**
	 * Null until a login succeeds, and set back to null after a failed one.
	 */
	public String getResult() {
		return resultEmail;
	}

	public interface ReadyListener {
		public void ready(String email, String challenge);
	}
}
