/*
 * Shows a form for sending an issue report. When the engine is initialized, onCreate builds an
 * UploadViewData from the view id in the intent extras, registers itself with it, and fills
 * labels, hints and preset name and email from it. The upload button copies the app's internal log
 * to a public file and passes name, email and description to the data object. onDestroy
 * unregisters, may notify the close, and always leaves the activity stack.
 */
package com.zenrelor.maps5.mvc;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.util.AppUtils;

public class UploadActivity extends R66GenericActivity {
	/**
	 * These stay null until onCreate looks them up; the click handler checks all three, so a
	 * layout missing any of them makes the button do nothing.
	 */
	EditText m_name, m_email, m_issueDescription;
	private UploadViewData m_data;

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without an initialized engine no layout is set and m_data stays null, so onDestroy only
		// removes the activity from the stack.
		if (R66Application.getInstance().isEngineInitialized()) {
			setContentView(R.layout.upload_view);

			// The intent must carry extras; getLong yields 0 when a key is absent.
			m_data = new UploadViewData(getIntent().getExtras().getLong("r66.viewId"));
			final long activityId = getIntent().getExtras().getLong("r66.activityId");
			addActivityToStack(activityId, this);
			m_data.registerUploadActivity(this);
			addTitleToActionBar(m_data.getTitle());

			Button uploadButton = (Button) findViewById(R.id.upload_button);
			if (uploadButton != null) {
				uploadButton.setText(m_data.getUploadString());
				// The listener is attached before m_name, m_email and m_issueDescription are
				// looked up, which works because it reads them only when clicked.
				uploadButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (m_data != null && m_name != null && m_email != null && m_issueDescription != null) {
							String appLogFileName = "phoneLog.txt";
							String issueDescription = m_issueDescription.getText() != null ? m_issueDescription.getText().toString() : "";
							String appLogAbsolutePath = AppUtils.getApplicationPublicFilesAbsolutePath(appLogFileName);
							String appInternalLogName = R66Application.getInstance().getLogFilePath();
							if (AppUtils.copyFile(appInternalLogName, appLogAbsolutePath)) {
								// Append the public log path to the issue description.
								issueDescription = issueDescription != null ? issueDescription : "";
								// No separator is added: a description of "Crash" becomes
								// "Crash### appLogPath = " followed by the public path. If the
								// copy fails, the description is sent unchanged.
								issueDescription += "### appLogPath = ";
								issueDescription += appLogAbsolutePath;
							}	
							m_data.didPushUploadButton(m_name.getText() != null ? m_name.getText().toString() : "",
													   m_email.getText() != null ? m_email.getText().toString() : "",
													   issueDescription);
						}
					}
				});
			}

			TextView uploadInfo = (TextView) findViewById(R.id.upload_info);
			if (uploadInfo != null) {
				uploadInfo.setText(m_data.getUploadInfo());
			}

			TextView nameString = (TextView) findViewById(R.id.upload_name_string);
			if (nameString != null) {
				nameString.setText(m_data.getNameString());
			}
			m_name = (EditText) findViewById(R.id.upload_name);
			if (m_name != null) {
				m_name.setText(m_data.getName());
				m_name.setHint(m_data.getNameHint());
			}

			TextView emailString = (TextView) findViewById(R.id.upload_email_string);
			if (emailString != null) {
				emailString.setText(m_data.getEmailString());
			}
			m_email = (EditText) findViewById(R.id.upload_email);
			if (m_email != null) {
				m_email.setText(m_data.getEmail());
				m_email.setHint(m_data.getEmailHint());
			}

			TextView emailExplanation = (TextView) findViewById(R.id.upload_email_explanation);
			if (emailExplanation != null) {
				emailExplanation.setText(m_data.getEmailExplanationString());
			}

			TextView issueDescriptionString = (TextView) findViewById(R.id.upload_issue_description_string);
			if (issueDescriptionString != null) {
				issueDescriptionString.setText(m_data.getIssueDescriptionString());
			}
			m_issueDescription = (EditText) findViewById(R.id.upload_issue_description);
			if (m_issueDescription != null) {
				m_issueDescription.setHint(m_data.getIssueDescriptionHint());
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (m_data != null) {
			m_data.unregisterUploadActivity(m_data.getViewId());
			// The inherited notifyCloseView() check decides whether the data object is told that
			// the view closed.
			if (notifyCloseView()) {
				m_data.notifyCloseView();
			}
		}
		removeActivityFromStack(this);
	}
}
