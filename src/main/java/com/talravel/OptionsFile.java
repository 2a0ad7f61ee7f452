/*
 * Keeps fifteen option strings in memory and saves them as one semicolon-joined text file. The
 * file lives in the app's folder on external storage when that is mounted, and in private internal
 * storage otherwise; the constructor picks which by setting path. ReadFile fills the array from
 * the file or falls back to defaults, SaveFile writes it back, and the getters and setters work
 * only on the array in between.
 */
package com.talravel;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class OptionsFile {
	private static String FILENAME = "talravel.txt";
	private Context mContext=null;
	/**
	 * Empty means internal storage; otherwise it is the directory path with a trailing slash.
	 */
	private String path = "";

	private String[] settings = new String[15];
	
	public OptionsFile(Context mContext){
		this.mContext=mContext;

		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			path=Environment.getExternalStorageDirectory().toString()+"/Android/data/"+mContext.getPackageName()+"/files";
			File pathfile=new File(path);

			// The slash is added after pathfile is made, so the File names the folder while path
			// can be joined directly with FILENAME.
			path=path+"/";

			// Make sure it's available
			if (!pathfile.exists()) {
				try{
					pathfile.mkdirs();
				} catch (SecurityException e) {
					Log.e("OptionsFile", "Error creating \""+path+"\"" , e);
				}
			}
		}
	}

	public void setSetting(int i, String s){
		// Indexes at or past 15 are ignored, and getSetting returns an empty string for them.
		if(i<settings.length) settings[i]=s;
	}
	
	public String getSetting(int i){
		return (i<settings.length) ? settings[i] : "";
	}
	
    public void SaveFile(){
    	String string="";
    	
    	// convert array to string
    	for(int i=0;i<settings.length;i++){
    		// Each entry is followed by a semicolon, so 15 entries give 15 separators, and a null
    		// entry is written as the text null.
    		string+=settings[i]+";";
    	}
    	  
    	try {
    		FileOutputStream fos = (path.length()>0) ? new FileOutputStream(path + FILENAME) : mContext.openFileOutput(FILENAME, Context.MODE_PRIVATE);
    		    			   
    		fos.write(string.getBytes());
    		fos.close();
    	} catch (java.io.FileNotFoundException e) {
    		e.printStackTrace();
    	} catch (java.io.IOException e) {
    		e.printStackTrace();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    public void ReadFile(){
    	String readString="";
    	
    	try {
    		FileInputStream fIn = (path.length()>0) ? new FileInputStream(path + FILENAME) : mContext.openFileInput(FILENAME); 
    		InputStreamReader isr = new InputStreamReader(fIn); 
    		// A single read of at most 500 chars; buffer chars left unfilled stay NUL and end up
    		// after the last separator.
    		char[] inputBuffer = new char[500]; 
    		    				   
    		isr.read(inputBuffer); 
    		readString = new String(inputBuffer);
    		     
    		isr.close(); 
    		fIn.close(); 
    	} catch (java.io.FileNotFoundException e) {
    		setDefault();
    	} catch (java.io.IOException e) {
    		setDefault();
    	} catch (Exception e) {
    		setDefault();
    	}

    	// convert string to array
    	settings=readString.split(";");
    	// A failed read leaves readString empty, which splits into one element, so this check
    	// applies the defaults again after the catch.
    	if(settings.length<15)
    		setDefault();
    } 
    
    private void setDefault(){
    	// setup default 
    	settings= new String[15];
    	
    	// These defaults match the ones OptionsList uses for option0 to option14, with slot 2 left
    	// empty where OptionsList keeps the email.
    	settings[0]="false";
    	settings[1]="false";
    	settings[2]="";
    	settings[3]="false";
    	settings[4]="false";
    	settings[5]="true";
    	settings[6]="true";
    	settings[7]="true";
    	settings[8]="true";
    	settings[9]="true";
    	settings[10]="true";
    	settings[11]="true";
    	settings[12]="true";
    	settings[13]="true";
    	settings[14]="true";
    }
    
    public Boolean getBoolean(int i){
    	Boolean b=false;
    	
    	try{
    		// A null entry, an out-of-range index or any text other than true reads as false.
    		b=(settings[i]==null) ? false : settings[i].equals("true"); 
    	}catch(Exception ex){
    		b=false;
    	}
    	
    	return b;
    }
    
    public void setBoolean(int i, Boolean b){
    	try{
    		// A null b fails on unboxing and an out-of-range index throws; both are caught and
    		// leave the array unchanged.
    		if(b)
    			settings[i]="true";
    		else
    			settings[i]="false";
    	}catch(Exception ex){}
    }
    
}
