/*
 * Sends an error report to a report server as a URL-encoded form POST on a background thread,
 * while the hosting activity shows a progress dialog. The caller sets the report text with
 * setFeedbackMessage before execute. onPreExecute sets up and shows the dialog, doInBackground
 * builds and sends the form, and onPostExecute hides the dialog and shows a sent or not-sent
 * message. Cancelling the dialog aborts the shared HttpPost and cancels the task. The hosting
 * Activity must implement IDlgProgressControl, because both UI callbacks cast to it.
 */
package com.zenrelor.maps5.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.AppUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * The aim of this task is to post information to the backend server in case some error happens.
 */
public class SendErrorBackHomeTask extends AsyncTask<Void, Void, Boolean> {

	/**
	 * Hosting activity, used for resources and default preferences and, cast to
	 * IDlgProgressControl, for the progress dialog.
	 */
	private Activity context;

	/**
	 * Created once in the constructor and shared by two threads: doInBackground fills and sends
	 * it, and the cancel listener aborts it from the UI thread.
	 */
	private HttpPost postRequest;
	
	/**
	 * Sent as the "content" form field; it stays empty unless setFeedbackMessage is called before
	 * the task runs.
	 */
	private String feedbackMessage = "";

	public static final String SEPARATOR = "_";
	public static final String URL = "http://reports.example/error/error.php";
	public static final String CONTENT_TYPE = "application/x-www-form-urlencoded";
	public static final String TARGET = "ROUTE66Android";
	/** Setting (default preferences) naming another report server; URL when not set. */
	public static final String REPORT_SERVER_SETTING = "error_report_url";
	
	public SendErrorBackHomeTask(Activity context) {
		this.context = context;
		// The target address is read from default preferences only here, so changing
		// REPORT_SERVER_SETTING later does not affect a task that already exists.
		this.postRequest = new HttpPost(PreferenceManager.getDefaultSharedPreferences(context).getString(REPORT_SERVER_SETTING, URL));
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		((IDlgProgressControl)context).setDlgProgressText(context.getString(R.string.eNStrSending));
		((IDlgProgressControl)context).setDlgProgressIndeterminate(true);
		((IDlgProgressControl)context).setDlgProgresOnCancel(new DialogInterface.OnCancelListener() {			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Aborting stops a POST that is already in flight, and it also marks the request
				// so that doInBackground skips sending if it has not yet reached that check.
				postRequest.abort();
				cancel(true);
			}
		});
		((IDlgProgressControl)context).setDlgProgressVisibility(true);
		
	}
	
	@Override
	protected void onPostExecute(Boolean aBoolean) {
		
		super.onPostExecute(aBoolean);

		// A cancelled task skips both hiding the dialog and showing the result message.
		if (!isCancelled()) {
			((IDlgProgressControl)context).setDlgProgressVisibility(false);
			
			// Picks the sent or could-not-be-sent string from the result flag, and passes the same
			// flag on to showMessage.
			AppUtils.showMessage(	context, 
									(aBoolean.booleanValue() ? R.string.eNStrMessageSent : R.string.eNStrMessageCouldNotBeSent),
									-1,
									aBoolean.booleanValue(),
									true);
		}
		
	}
	
	@Override
	protected Boolean doInBackground(Void... arg0) {
		// Stays false unless a response arrives with status 200; any encoding, protocol or I/O
		// failure is logged and also gives false.
		boolean success = false;
		
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>(5);
			params.add(new BasicNameValuePair("app_name","ROUTE 66 Maps 6"));
			params.add(new BasicNameValuePair("app_ver","6.1.14.17.B9568AC.337864D"));
			params.add(new BasicNameValuePair("target",TARGET));
			
			// Three-letter ISO 639-2 code of the current UI locale, for example "eng" for English.
			final String lang = context.getResources().getConfiguration().locale.getISO3Language();
			
			params.add(new BasicNameValuePair("lang",lang));
			params.add(new BasicNameValuePair("content",feedbackMessage));
			
			// Encodes the five fields as a form body; this constructor can throw
			// UnsupportedEncodingException, which is caught below.
			postRequest.setEntity(new UrlEncodedFormEntity(params));
			postRequest.addHeader("Content-Type",CONTENT_TYPE);
			
			// the http request is aborted when the task has been canceled
			if (!postRequest.isAborted()) {
				
				HttpClient client = new DefaultHttpClient();
				try {
					HttpResponse responsePost = client.execute(postRequest);

					// Only an exact 200 counts as sent, so other 2xx codes and redirects are
					// reported as failures.
					success = (responsePost.getStatusLine().getStatusCode() == 200);
				} finally {
					// Shutting down in finally releases the connection whether execute returned or
					// threw.
					client.getConnectionManager().shutdown();
				}
					
			}
			
		} catch (final UnsupportedEncodingException excp) {						
			R66Log.error(this, "UnsupportedEncodingException in SendErrorBackHomeTask.doInBackground", excp);
		} catch (final ClientProtocolException excp) {
			R66Log.error(this, "ClientProtocolException in SendErrorBackHomeTask.doInBackground", excp);
		} catch (final IOException excp) {
			R66Log.error(this, "IOException in SendErrorBackHomeTask.doInBackground", excp);
		}

		return success;
	}

	/**
	 * Must be called before execute to take effect, because doInBackground reads the field when it
	 * builds the form.
	 */
	public void setFeedbackMessage(String feedbackMessage) {
		this.feedbackMessage = feedbackMessage;
	}


}
