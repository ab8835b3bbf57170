/*
 * Error screen shown after a crash. It reads the report path and email subject from the launching
 * intent and offers an exit button and a send button. Send is disabled when no path was passed or
 * the file is missing. Exit, send and the back key all pass through finish, which ends the whole
 * process.
 */
package com.zenrelor.maps5.error;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.util.UIUtils;

import java.io.File;

public final class CrashReportActivity extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Window window = getWindow();
		
		// Android requires requestFeature before setContentView. The left icon is set after the
		// content view, at setFeatureDrawableResource.
		window.requestFeature(Window.FEATURE_LEFT_ICON);
		setTitle(UIUtils.getResizedText(R.string.eStrAppName, R.fraction.r66_dialog_text_size_scale));
		
		final Intent intent = getIntent();
		crashReportFileName = intent.getStringExtra(EXTRA_CRASH_REPORT_FILE);
		emailSubject = intent.getStringExtra(EXTRA_EMAIL_SUBJECT);
		
		setContentView(R.layout.error_view);
		
		window.setFeatureDrawableResource (Window.FEATURE_LEFT_ICON, R.drawable.icon);
		
		final Button exitButton = (Button)findViewById(R.id.error_report_exit);
		// The null checks keep the screen working when the layout lacks either button.
		if(exitButton != null) {
			exitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					finish();
				}
			});
		}
		
		final Button sendButton = (Button)findViewById(R.id.error_report_send);
		if(sendButton != null) {
			final File crashReportFile =
					crashReportFileName == null
					? null
					: new File(crashReportFileName)
					;
			// When the crash handler could not write the report it passes no extras. The name is
			// then null and the send button stays disabled.
			if(crashReportFile == null || !crashReportFile.exists()) {
				sendButton.setEnabled(false);
			}
			else {
				// here we know that the crash report file exists
				sendButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// The chooser is started before finish ends this process.
						sendReportByMail();
						finish();
					}
				});
			}
		}
	}
	
	private final void sendReportByMail() {
		final String subject =
				emailSubject
				;
		// Body text is two line breaks followed by the subject.
		final String text =
				"\n\n" + emailSubject
				;
		
		final Intent sendIntent = new Intent(Intent.ACTION_SEND);
		
		sendIntent.setType("application/e-mail");
		sendIntent.putExtra(Intent.EXTRA_EMAIL, CRASH_REPORT_RECIPIENTS);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		
		final File crashReportFile =
				crashReportFileName == null
				? null
				: new File(crashReportFileName)
				;
		if(crashReportFile != null) {
			// The report is attached as a file URI through EXTRA_STREAM, and the receiving mail
			// app reads it from there.
			final Uri attachementUri = Uri.fromFile(crashReportFile);
			sendIntent.putExtra(Intent.EXTRA_STREAM, attachementUri);
		}
		
		startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.eStrSelect)));
	}
	
	@Override
	public void finish() {
		// System.exit(0) ends the whole process, not only this activity, so nothing of the crashed
		// app keeps running.
		super.finish();
		
		// terminate the whole process
		System.exit(0);
	}
	
	// private crash report file
	private String crashReportFileName; // filename of transfered crash report
	static public final String EXTRA_CRASH_REPORT_FILE = "EXTRA_CRASH_REPORT_FILE";
	
	// email subject
	private String emailSubject;
	static public final String EXTRA_EMAIL_SUBJECT = "EXTRA_EMAIL_SUBJECT";
	
	static private final String[] CRASH_REPORT_RECIPIENTS = {
		"crash-reports@maker.example"
	};
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back acts like the exit button and ends the process. Other keys keep their default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Pressing "BACK" button means "Exit" application
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
