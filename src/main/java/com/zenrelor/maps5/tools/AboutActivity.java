/*
 * Shows the about screen. It inflates the about layout and puts the application's display name,
 * followed by a fixed build string, in the app-name line. It sets the route description text and
 * shows the device identification after its label.
 */
package com.zenrelor.maps5.tools;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.app.R66Application;

public class AboutActivity extends R66Activity
{
	private TextView aboutTextNavteq;
	private TextView aboutTextR66;
	private ImageView navteqLogo;
	private ImageView route66Logo;
	private TextView appName;
	private TextView deviceId;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_view);
		setTitle(R.string.eStrAbout);

		appName = (TextView) findViewById(R.id.about_text_AppName);
		String strAppVersion = R66Application.getInstance().getDisplayName() + " 5.12.50.ACCCE06.E8C3AA0"; 
		appName.setText(strAppVersion);
		
		
		aboutTextR66 = (TextView) findViewById(R.id.about_text_R66);
		aboutTextR66.setText(R.string.eStrAboutText_ROUTE66);	
		route66Logo = (ImageView) findViewById(R.id.route66_logo);
		
		deviceId = (TextView) findViewById(R.id.about_text_deviceId);
		// The label comes from resources and the identification is appended directly, so any
		// separator has to be part of the label string.
		deviceId.setText(getText(R.string.eNStrDeviceID) + R66Application.getInstance().getDeviceIdentification());
	}
	
}
