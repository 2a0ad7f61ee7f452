package com.talravel;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

public class About extends MenuActivity {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // setContentView must run before the findViewById calls below; otherwise the lookups find
        // no views and the setText calls throw.
        setContentView(R.layout.about);
        
        TextView version= (TextView)findViewById(R.id.version);
        try{
        	// Flags value 0 asks for the basic PackageInfo only. If the lookup throws, the version
        	// view keeps whatever text the layout gives it.
        	PackageInfo packageInfo=getPackageManager().getPackageInfo(getPackageName(), 0);
        	version.setText("Version: "+packageInfo.versionName);
        }catch(Exception e){}
        
        TextView copyright = (TextView)findViewById(R.id.copyright);
        copyright.setText("\u00A9 John Smith, TalraVel.com.\n" + 
        		"All Rights Reserved. No part of TalraVel may be copied, reproduced or retransmitted in any material and form or by any other means, without the prior written permission of the Scientific Head of the TalraVel project.");
        
        TextView disclaimer= (TextView)findViewById(R.id.disclaimer);
        // Html.fromHtml turns the bold tag and the break into styled text, so the heading shows in
        // bold on its own line. The remaining literals are joined into one paragraph, so the
        // spacing between sentences depends on the spaces inside each literal.
        disclaimer.setText(Html.fromHtml("<b>Disclaimer:</b><br/>"+ 
        		"Vessel positions may be up to one hour old or incomplete. Data is provided for informational reasons only and is not related by any means to the safety of navigation." +
        		"TalraVel.com and its operators provide the information presented in this site 'as is' and they do not warrant its completeness or accuracy" +
        		" nor they commit to ensuring that the service remains available or that the material on the website is kept up-to-date." +
        		" We will not be liable for any direct or indirect loss or damage arising under these terms and conditions or in connection with the information provided by our website and the notifications sent" +
        		" and we will not be liable for any loss of profit, contracts, business, goodwill, data, income, revenue or anticipated savings arising under terms and conditions or in connection with our service," +
        		" whether direct or indirect, and whether arising in tort, contract, or otherwise." +
        		" The accuracy of the information presented is not guaranteed and may depend on weather conditions, may be affected by changes in vessels itineraries and seaway conditions," +
				" by malfunctions of the relevant equipment, by missing data or by other factors that affect Radio-Frequency signal reception."));
    }
	
}
