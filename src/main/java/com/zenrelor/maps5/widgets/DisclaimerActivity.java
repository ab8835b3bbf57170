/*
 * Shows a disclaimer screen and reports accept or deny to a listener. showDisclaimer puts the
 * title and text resource ids and a Serializable listener into the intent. onCreate requires the
 * listener, falls back to a default title, and finishes without wiring the buttons if the text id
 * is missing. Accept reports true, while deny and the back key report false, and each of these
 * also finishes the activity.
 */
package com.zenrelor.maps5.widgets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.logging.R66Log;

import java.io.Serializable;

public class DisclaimerActivity extends R66Activity implements View.OnClickListener
{

	public static final String DISCLAIMER_TITLE = "com.R66.android.widgets.disclaimer.title";
	public static final String DISCLAIMER_TEXT = "com.R66.android.widgets.disclaimer.text";
	public static final String DISCLAIMER_LISTENER = "com.R66.android.widgets.disclaimer.listener";

	private IDisclaimerResultListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		listener = (IDisclaimerResultListener) intent.getSerializableExtra(DISCLAIMER_LISTENER);
		// A missing listener throws at creation, since the button and back-key paths call it
		// without a null check.
		if (listener == null)
			throw new RuntimeException("IDisclaimerResultListener must be defined");
		setContentView(R.layout.disclaimer);
		int title = intent.getIntExtra(DISCLAIMER_TITLE, -1);
		if (title == -1)
			title = R.string.eStrDisclaimer;
		setTitle(title);
		int text = intent.getIntExtra(DISCLAIMER_TEXT, -1);
		// -1 means the extra is absent; without text the activity finishes and the listener is
		// never called.
		if (text == -1)
		{
			R66Log.error(this, "No text provided for the disclaimer");
			finish();
		}
		else
		{
			TextView txtDisclaimer = (TextView) findViewById(R.id.txtDisclaimer);
			txtDisclaimer.setText(text);
			findViewById(R.id.btnAccept).setOnClickListener(this);
			findViewById(R.id.btnDeny).setOnClickListener(this);			
		}
	}

	@Override
	public void onClick(View v)
	{
		// finish only schedules closing, so the listener is still called below during this same
		// click.
		finish();
		switch (v.getId()) {
		case R.id.btnAccept:
			listener.onDisclaimerResult(true);
			break;
		case R.id.btnDeny:
			listener.onDisclaimerResult(false);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			listener.onDisclaimerResult(false);
			finish();
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public static final void showDisclaimer(Activity activity, int titleID, int textID, IDisclaimerResultListener listener)
	{
		Intent intent = new Intent(activity, DisclaimerActivity.class);
		intent.putExtra(DisclaimerActivity.DISCLAIMER_TITLE, titleID);
		intent.putExtra(DisclaimerActivity.DISCLAIMER_TEXT, textID);
		intent.putExtra(DisclaimerActivity.DISCLAIMER_LISTENER, listener);
		activity.startActivity(intent);
	}

	public interface IDisclaimerResultListener extends Serializable
	{
		public void onDisclaimerResult(boolean accepted);
	}
}
