package com.zenrelor.maps5.sendreceive;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.ListView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.EngineManager;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.gen.IconIDs;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.map.data.R66Landmark;
import com.zenrelor.maps5.navigation.RouteDescriptionItem;
import com.zenrelor.maps5.search2.favourites.EditFavouriteActivity;
import com.zenrelor.maps5.sendreceive.mms.Constants;
import com.zenrelor.maps5.sendreceive.mms.MultimediaMessage;
import com.zenrelor.maps5.util.AppUtils;
import com.zenrelor.maps5.util.ByteBufferUtils;
import com.zenrelor.maps5.util.UIUtils;
import com.zenrelor.maps5.widgets.ActionListAdapter;
import com.zenrelor.maps5.widgets.ActionListOption;
import com.zenrelor.maps5.widgets.IAction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

/**
 * <p>Description: Sends/Receives text content via e-mail, SMS, MMS.</p>
 * 
 */
public final class SendReceiveManager extends Service implements Serializable {
	/**
	 * <p>Description: Enumeration of all possible types of content to be sent/received.</p>
	 * 
	 */
	// When extending this, make sure the new object is correctly handled in performSend/handleContentReceived/showSelectTransportDialog
	public static final byte CONTENT_MAP_IMAGE = 00;
	/**
	 * These literals have a leading zero, so Java reads them as octal. Values 00 to 07 equal their
	 * decimal values, but 08 or 09 would not compile. Each value must stay distinct because the
	 * switch statements in performSend depend on it.
	 */
	public static final byte CONTENT_CURRENT_ROUTE = 01;
	public static final byte CONTENT_SAVED_ROUTE = 02;
	public static final byte CONTENT_ROUTE_DESCRIPTION = 03;
	public static final byte CONTENT_CURSOR_POSITION = 04;
	public static final byte CONTENT_CURRENT_POSITION = 05;
	public static final byte CONTENT_LANDMARK = 06;

	/**
	 * <p>Description: Enumeration of all possible transport mechanisms for sending/receiving content.</p>
	 * 
	 */
	// When extending this, make sure the new object is correctly handled in performSend/handleContentReceived/showSelectTransportDialog
	public static final byte TRANSPORT_EMAIL = 00;
	public static final byte TRANSPORT_MMS = 01;
	public static final byte TRANSPORT_SMS = 02;
	
	/**
	 * Export and import format codes passed to Native; DM is used for text transports and LMX for
	 * e-mail file attachments.
	 */
	private static final byte FORMAT_LMX = 0;
	private static final byte FORMAT_DM = 1;

	public static final int DLG_SELECT_TRANSPORT_MODE = 1024;

	private static final String TAG = "R66::SendReceiveManager";
	private static final String MAP_IMAGE_DIR = "/sdcard/";
	private static final String MAP_IMAGE_FILE = "ROUTE 66 Maps 5_";
	private static final String LMX_FILE = "/sdcard/Document.lmx";
	
	public static final String EXTRA_BROADCAST_RECEIVER_INTENT = "RECEIVER_INTENT";

	public static final int[] SEND_OPT_ALL = { R.string.eStrViaTextMsg, R.string.eStrViaMMS, R.string.eStrViaEmail };
	public static final int[] SEND_LARGE_DATA = { R.string.eStrViaMMS, R.string.eStrViaEmail };
	
	/**
     * Enumeration of possible arrays of send transport options.
     * 
     * 
     */
    public enum SendOptions {

    	ALL(SEND_OPT_ALL), LARGE_MESSAGE(SEND_LARGE_DATA);
    	
    	int[] options;

       	private SendOptions(int[] options) {
    		this.options = options;
    	}
    }
    
    
    
	// Intent bundle extras
	private static final String EXTRA_RECEIVED_ROUTE = "com.r66.android.EXTRA_RECEIVED_ROUTE";
	private static final String EXTRA_RECEIVED_LANDMARK = "com.r66.android.EXTRA_RECEIVED_LANDMARK";
	
	// Instance reference, set by the constructor.
	private transient static SendReceiveManager INSTANCE = null;
	
	public SendReceiveManager() {
		// The static reference is replaced each time the platform creates this service.
		INSTANCE = this;
	}

	private static int mapImageCounter = Integer.MIN_VALUE;
	
	private static Context context = null;
	/** Content observer used to detect changes in the MMS inbox. */
	private static MMSInboxObserver mmsInboxObserver = null;

	/**
	 * <p>Registers content observer.</p>
	 * @param context The context.
	 * @param forcedUpdate true to forcedly unregister previously registered content observer (if any) and register
	 * a new one using context, false to register a new one only if no previous one was registered.
	 * 
	 */
	public static final void registerContentObserver(Context context, boolean forcedUpdate) {
		// A new observer is created only when none exists. forcedUpdate unregisters the current
		// one first, so a fresh observer is started with the given context.
		if ((mmsInboxObserver == null) || ! mmsInboxObserver.isStarted() || forcedUpdate) {
			if (forcedUpdate) {
				unregisterContentObserver();
			}
			SendReceiveManager.context = context;
			
			if (mmsInboxObserver == null) {
				mmsInboxObserver = new MMSInboxObserver();
			}
			mmsInboxObserver.start(context);
		}
	}
	
	/**
	 * <p>Unregisters content observer.</p>
	 * 
	 */
	public static final void unregisterContentObserver() {
		// Clears both the observer and the static context that receive handling relies on.
		if (context != null) {
			try {
				mmsInboxObserver.stop();
			}
			catch (Throwable t) {
				R66Log.error(SendReceiveManager.class, "SendReceiveManager.unregisterContentObserver() - Encountered error (" + t.getClass().getSimpleName() + "): " + t.getMessage());
			}
			mmsInboxObserver = null;
			context  = null;
		}
	}
	
	/**
	 * <p>Performs sending of content of a given type via mechanism given by transportType.</p>
	 * 
	 * @param context The context.
	 * @param contentType One of CONTENT_* enums.
	 * @param transportType One of TRANSPORT_* enums.
	 * @param parameters The parameters needed (if needed!) to execute the operation.
	 * @return true if sending was started, false otherwise.
	 * @throws IOException In case of I/O error while performing the requested operation.
	 * 
	 */
	public static final boolean performSend(Context context, byte contentType, byte transportType, Object... parameters) throws IOException {
		// A true return means a chooser activity was started, not that a message was sent.
		// parameters[0] must be a String for CONTENT_SAVED_ROUTE, a List of RouteDescriptionItem
		// for CONTENT_ROUTE_DESCRIPTION, and an R66Landmark for CONTENT_LANDMARK.
		// ActivityNotFoundException from the send helpers is not caught here.
		Resources r = context.getResources();
		String subject = String.format(r.getString(R.string.eStrMsgFromNavigator_M8), R66Application.getInstance().getDisplayName());
		String content = null;
		boolean result = true;
		
		// Retrieve content based on the given content type.
		switch (contentType) {
			// Always returns false for map images, whatever the transport.
			case CONTENT_MAP_IMAGE:
			// Sending map images is not supported.
			result = false;
			break;
            
            case CONTENT_CURRENT_ROUTE:
            content = Native.exportCurrentRoute(FORMAT_DM);
            
            if (content != null) {
            	Log.e(TAG, "performSend() - Successfully exported current route to DM format");
                
            	switch (transportType) {
            		case TRANSPORT_EMAIL:
            		doSendEmail(context, null, subject, content, null);
            		result = true;
            		break;
            		
            		case TRANSPORT_SMS:
            		doSendSms(context, content);
            		result = true;
            		break;

            		case TRANSPORT_MMS:
                	doSendMms(context, content, null, Constants.MimeType.TEXT_PLAIN);
            		result = true;
            		break;
            		
	            	default:
	            	result = false;
                }
            }
            else {
            	Log.e(TAG, "performSend() - Error while exporting current route to DM format");
            	result = false;
            }
            break;

            case CONTENT_SAVED_ROUTE:
            content = Native.exportSavedRoute((String)parameters[0], FORMAT_DM);
            
            if (content != null) {
            	Log.v(TAG, "performSend() - Successfully exported saved route (" + (String)parameters[0] + ") to DM format");
                
            	switch (transportType) {
            		case TRANSPORT_EMAIL:
            		doSendEmail(context, null, subject, content, null);
            		result = true;
            		break;
            		
            		case TRANSPORT_SMS:
            		doSendSms(context, content);
            		result = true;
            		break;
            		
            		case TRANSPORT_MMS:
            		doSendMms(context, content, null, Constants.MimeType.TEXT_PLAIN);
            		result = true;
            		break;
            		
	            	default:
	            	result = false;
	            	break;
                }
            }
            else {
            	Log.e(TAG, "performSend() - Error while exporting saved route (" + (String)parameters[0] + ") to DM format");
            	result = false;
            }
            break;

            case CONTENT_ROUTE_DESCRIPTION:
            // Route descriptions have no SMS case, so TRANSPORT_SMS returns false.
            content = getRouteDescriptionAsText((List<RouteDescriptionItem>)parameters[0]);

            switch (transportType) {
        		case TRANSPORT_EMAIL:
            	doSendEmail(context, null, r.getString(R.string.eStrRouteDetails), content, null);
        		result = true;
        		break;
        		
        		case TRANSPORT_MMS:
    			doSendMms(context, content, null, Constants.MimeType.TEXT_PLAIN);
        		result = true;
        		break;
        		
        		default:
                result = false;
            }
            break;
            
            case CONTENT_CURSOR_POSITION:
            switch (transportType) {
		        case TRANSPORT_EMAIL:
		        // Positions sent by e-mail go out as an LMX file attachment with an empty body.
		        // MMS and SMS carry DM text instead.
		        content = Native.exportCursorPosition(FORMAT_LMX);
	            
	            if (content != null) {
	            	Log.v(TAG, "performSend() - Successfully exported cursor position to LMX format");
	            	// Each send overwrites the same LMX file. Writing it can throw IOException out
	            	// of performSend.
	            	writeLmxContentToFile(content, LMX_FILE);
	                doSendEmail(context, null, subject, "", Uri.parse("file://" + LMX_FILE));
	            	result = true;
	            }
	            else {
	            	Log.e(TAG, "performSend() - Error while exporting cursor position to LMX format");
	            	result = false;
	            }
        		break;
	    		
	            case TRANSPORT_MMS:
		        content = Native.exportCursorPosition(FORMAT_DM);
	            
	            if (content != null) {
	            	Log.v(TAG, "performSend() - Successfully exported cursor position to DM format");
	            	doSendMms(context, content, null, Constants.MimeType.TEXT_PLAIN);
	            	result = true;
	            }
	            else {
	            	Log.e(TAG, "performSend() - Error while exporting cursor position to DM format");
	            	result = false;
	            }
	            break;

	            case TRANSPORT_SMS:
	            content = Native.exportCursorPosition(FORMAT_DM);
	            
	            if (content != null) {
	            	Log.v(TAG, "performSend() - Successfully exported cursor position to DM format");
	            	doSendSms(context, content);
	            	result = true;
	            }
	            else {
	            	Log.e(TAG, "performSend() - Error while exporting cursor position to DM format");
	            	result = false;
	            }
	            break;

	        	default:
            	result = false;
            	break;
            }
            break;
            
            case CONTENT_CURRENT_POSITION:
            switch (transportType) {
		        case TRANSPORT_EMAIL:
		        content = Native.exportCurrentPosition(FORMAT_LMX);
	            
	            if (content != null) {
	            	Log.v(TAG, "performSend() - Successfully exported current position to LMX format");
	            	writeLmxContentToFile(content, LMX_FILE);
	                doSendEmail(context, null, subject, "", Uri.parse("file://" + LMX_FILE));
	            	result = true;
	            }
	            else {
	            	Log.e(TAG, "performSend() - Error while exporting current position to LMX format");
	            	result = false;
	            }
        		break;
	    		
	            case TRANSPORT_MMS:
	            content = Native.exportCurrentPosition(FORMAT_DM);
	            
	            if (content != null) {
	            	Log.v(TAG, "performSend() - Successfully exported current position to DM format");
	            	doSendMms(context, content, null, Constants.MimeType.TEXT_PLAIN);
	            	result = true;
	            }
	            else {
	            	Log.e(TAG, "performSend() - Error while exporting current position to DM format");
	            	result = false;
	            }
	            break;

	            case TRANSPORT_SMS:
	            content = Native.exportCurrentPosition(FORMAT_DM);
	            
	            if (content != null) {
	            	Log.v(TAG, "performSend() - Successfully exported current position to DM format");
	            	doSendSms(context, content);
	            	result = true;
	            }
	            else {
	            	Log.e(TAG, "performSend() - Error while exporting current position to DM format");
	            	result = false;
	            }
	            break;

	        	default:
            	result = false;
            	break;
            }
            break;

            case CONTENT_LANDMARK:
            String formattedLandmark = Native.formatLandmarkForMessage((R66Landmark)parameters[0]);
            
            // A null formatted landmark is still sent, as empty text.
            content = ((formattedLandmark != null) ? formattedLandmark : "");
            
            switch (transportType) {
        		case TRANSPORT_EMAIL:
            	doSendEmail(context, null, subject, content, null);
        		result = true;
        		break;
        		
        		case TRANSPORT_SMS:
        		doSendSms(context, content);
        		result = true;
        		break;
        		
        		case TRANSPORT_MMS:
            	doSendMms(context, content, null, Constants.MimeType.TEXT_PLAIN);
        		result = true;
        		break;
        		
            	default:
            	result = false;
            }
            break;
            
            default:
            result = false;
        }
		
		return result;
	}
	
	/**
	 * <p>Sends an e-mail with the given content and optional attachment.</p>
	 * 
	 * @param currentCtx The context.
	 * @param to The recipient email address.
	 * @param subject The subject.
	 * @param text The text content of the e-mail.
	 * @param attachment The attachment.
	 * @throws ActivityNotFoundException If no activity to handle e-mail sending are available.
	 * 
	 */
	public static final void doSendEmail(Context currentCtx, String to, String subject, String text, Uri attachment) throws ActivityNotFoundException {
		Log.v(TAG, "doSendEmail() - Start.");
		
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType(Constants.MimeType.EMAIL);
		// Recipients are split on commas without trimming; a null or empty value gives no
		// recipients.
		sendIntent.putExtra(Intent.EXTRA_EMAIL, (((to == null) || (to.length() == 0)) ? new String[0] : to.split(",")));
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		
		if (attachment != null) {
			sendIntent.putExtra(Intent.EXTRA_STREAM, attachment);
		}
		
        currentCtx.startActivity(Intent.createChooser(sendIntent, currentCtx.getText(R.string.eStrSelect)));
		
		Log.v(TAG, "doSendEmail() - Stop.");
	}
	
	/**
	 * <p>Sends an SMS text message with the given content.</p>
	 * 
	 * @param currentCtx The context.
	 * @param text The text content of the SMS message.
	 * @throws ActivityNotFoundException If no activity to handle SMS sending are available.
	 * 
	 */
	public static final void doSendSms(Context currentCtx, String text) throws ActivityNotFoundException {
		Log.v(TAG, "doSendSms() - Start.");
		
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, Constants.Uris.SMS);

		sendIntent.setType(Constants.MimeType.ANDROID_MMS_SMS);

		sendIntent.putExtra("sms_body", text);
		
		sendIntent.putExtra("exit_on_sent", true);
		
        currentCtx.startActivity(Intent.createChooser(sendIntent, currentCtx.getText(R.string.eStrSelect)));
		
		Log.v(TAG, "doSendSms() - Stop.");
	}
	
	/**
	 * <p>Sends an MMS (multimedia) text message with the given content.</p>
	 * 
	 * @param currentCtx The context.
	 * @param text The text content of the MMS message.
	 * @param file The URI of the file to attach to the MMS message.
	 * @param fileMimeType The MIME type of the file.
	 * 
	 */
	public static final void doSendMms(Context currentCtx, String text, Uri file, String fileMimeType) {
		Log.v(TAG, "doSendMms() - Start.");
		
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, Constants.Uris.MMS);

		sendIntent.setType(Constants.MimeType.ANDROID_MMS_SMS);
		
		// Pad the text so that the message is sent as MMS
		if ((text != null) && (text.length() > 0) && (file == null)) {
			// Padding forces the messaging app to treat the text as MMS. Worked example: a
			// 50-character text gets 160 spaces, giving 210 characters; text already 210 or longer
			// gets no padding here, because paddCount is zero or negative. onReceiveMMS trims the
			// received text, which removes these spaces again, so any change to the padding
			// character must be matched there.
			StringBuilder bText = new StringBuilder(text);
			
			// First, pad the text to 210 chars
			int paddCount = 210 - text.length(); 
			for (int i=0; i<paddCount; i++) {
				bText.append(' ');
			}
			
			// Second padding step: if SmsManager splits the 210-character text into fewer than 3
			// parts, it is padded further to 480 characters (a 210-character text gets 270 more
			// spaces). If it already splits into 3 or more parts, the text is left as it is.
			if (SmsManager.getDefault().divideMessage(bText.toString()).size() < 3) {
				// Pad to 480 chars
				paddCount = 480 - bText.length();
				for (int i=0; i<paddCount; i++) {
					bText.append(' ');
				}
			}
			// Else we leave the message as is
			
			sendIntent.putExtra("sms_body", bText.toString());
		}
		// else we do NOT add an Extra!
		
		// If a file is specified the text is not put in the textual body of the message!
		
		sendIntent.putExtra("exit_on_sent", true);
		
		// When a file is attached, no sms_body is added, so the text argument is not sent.
		if (file != null) {
			sendIntent.putExtra(Intent.EXTRA_STREAM, file);
		}

        currentCtx.startActivity(Intent.createChooser(sendIntent, currentCtx.getText(R.string.eStrSelect)));
		
		Log.v(TAG, "doSendMms() - Stop.");
	}

	/**
	 * <p>Send content via bluetooth.</p>
	 * 
	 * @param file The URI of the file to send.
	 * @throws UnsupportedOperationException Always, as this is not implemented.
	 * 
	 */
	public static final void doSendBluetooth(Uri file) {
		throw new UnsupportedOperationException("SendReceiveManager.doSendBluetooth() is NOT implemented!");
	}
	
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	public void onStart(Intent intent, int startId) {
		onReceive(intent);
	}

	/**
	 * Both start paths route to onReceive.
	 */
	public int onStartCommand (Intent intent, int flags, int startId) {
		onReceive(intent);
		
		return Service.START_STICKY_COMPATIBILITY;
	}
	
	public void onReceive(Intent intent) {
		// Read receiver intent
		Intent receiverIntent = (Intent)intent.getParcelableExtra(EXTRA_BROADCAST_RECEIVER_INTENT);
		Log.v(TAG, "onReceive() - Start.");
        // Precondition: the starting intent must carry the broadcast intent under
        // EXTRA_BROADCAST_RECEIVER_INTENT.
        String action = receiverIntent.getAction();
        String type = receiverIntent.getType();
        
        if (Constants.ACTION_SMS_RECEIVED.equals(action)) {
        	Log.v(TAG, "onReceive() - SMS received!");
        	
            SmsMessage[] smsMessages = null;
            String sender = null;
            String content = null;

            Object[] pdus = (Object[])receiverIntent.getExtras().get("pdus");
            smsMessages = new SmsMessage[pdus.length];
            StringBuilder contentB = new StringBuilder();
            
            // A long SMS arrives as several PDUs. Their bodies are joined in PDU order to rebuild
            // the full text, and only the first PDU's sender is kept.
            for (int i=0; i<pdus.length; i++) {
                smsMessages[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
                
                if (sender == null) {
                    sender = smsMessages[i].getOriginatingAddress();
                }
                
            	contentB.append(smsMessages[i].getMessageBody());
            }
            
            content = contentB.toString();

            handleContentReceived(content, false);
        }
        else if (Constants.ACTION_WAP_PUSH_RECEIVED.equals(action)) {
        	// An MMS push carries only a notification. The observer is started so the message can
        	// be read from the inbox once it is stored there.
        	if (Constants.MimeType.ANDROID_WAP_MMS.equals(type)) {
        		Log.v(TAG, "onReceive() - MMS WAP push received!");
        		
        		registerContentObserver(this, false);
        	}
        }
        
        Log.v(TAG, "onReceive() - Stop.");
	}
	
	/**
	 * <p>Handles received content; initializes the engine first if it is not initialized yet.</p>
	 */
	private static final void handleContentReceived(String content, boolean engineInitializedCallback) {
		// Only text starting with "@R66" is handled; any other SMS or MMS text is ignored here.
		if (!content.startsWith("@R66")) {
			Log.i(TAG, "handleContentReceived() - Discarding received content ... not of interest.");
			
			return;
		}
		
		if (! R66Application.getInstance().isEngineInitialized()) {
			Log.i(TAG, "handleContentReceived() - Engine not initialized... INITIALIZING NOW!.");
				
			// If the engine is not yet running, initialization is started and, once the engine is
			// initialized, this method runs again from the callback with engineInitializedCallback
			// set to true. That flag ends
			// up as EXTRA_ENGINE_INIT_ON_THE_FLY on the landmark notification intent.
			R66Application.getInstance().getEngineManager().startInitialization(new EngineManager.EngineInitializationAdapter() {
				public void onEngineInitializationFinished(int initializationResult) {
					if (R66Application.getInstance().isEngineInitialized()) {
						handleContentReceived(content, true);
					}
					else {
						Log.e(TAG, "handleContentReceived() - Engine initialization failed (" + initializationResult + ").");
					}
				}
			});
		}
		else {
			Log.i(TAG, "handleContentReceived() - Engine initialized...");
			
			// Only the "@R66L1" (landmark) and "@R66R1" (route) prefixes are dispatched; other
			// "@R66" content is dropped without a log line. Both handlers get this service as
			// their context.
			if (content.startsWith("@R66L1")) {
				Log.v(TAG, "onReceive() - Received LANDMARK");
				
				doReceivedLandmark(INSTANCE, content, engineInitializedCallback);
			}
			else if (content.startsWith("@R66R1")) {
				Log.v(TAG, "onReceive() - Received ROUTE");
				
				doReceivedRoute(INSTANCE, content, engineInitializedCallback);
			}
		}
	}
	
	/**
	 * <p>Reads the newest MMS from the inbox and handles its text content.</p>
	 */
	private static final void onReceiveMMS(Context context) {
		Log.v(TAG, "onReceiveMMS() - Start.");
		
		ContentResolver contentResolver = context.getContentResolver();

		StringBuilder SELECTION = new StringBuilder();
		SELECTION.append("msg_box = 1");
		SELECTION.append(" AND m_type = 132"); // 0x84 - M_Retrieve_conf message
		
		MultimediaMessage message = null;
		
        Log.v(TAG, "onReceiveMMS() - Querying MMS table for messages!");
        
        Cursor c = null;
        try {
			// The selection takes the newest message first ("_id DESC"), so only the most recent
			// matching MMS is read. The column indices below must follow the order of
			// MMS_TABLE_COLUMNS.
			c = contentResolver.query(Constants.Uris.CONTENT_MMS, Constants.SQLite.MMS_TABLE_COLUMNS, SELECTION.toString(), null, "_id DESC");
			
			if (c.moveToNext()) {
				message = new MultimediaMessage();
				message.id = c.getLong(Constants.SQLite.MMS_COLUMN_ID);
				message.threadId = c.getInt(Constants.SQLite.MMS_COLUMN_THREAD_ID);
				message.date = c.getLong(Constants.SQLite.MMS_COLUMN_DATE);
				message.subject = c.getString(Constants.SQLite.MMS_COLUMN_SUBJECT);
				message.subjectCs = c.getInt(Constants.SQLite.MMS_COLUMN_SUBJECT_CHARSET);
				message.type = c.getInt(Constants.SQLite.MMS_COLUMN_MSG_TYPE);
			}
        }
        catch (Exception e) {
        	message = null;
        }
        finally {
        	if (c != null) {
        		c.close();
        	}
        }
		
		if (message == null) {
			Log.i(TAG, "onReceiveMMS() - No MMS found ... this should not have happened.");
			
			return;
		}

		Log.v(TAG, "onReceiveMMS() - Retrieved MMS (id " + message.id + "). Reading parts..");
		
		Uri partsUri = Uri.parse("content://mms/" + message.id + "/part");
		
		int partsCount = 0;
		
		// Read the parts
		try {
			c = contentResolver.query(partsUri, Constants.SQLite.MMS_PART_PROJECTION, null, null, null);
			
			if ((c == null) || (c.getCount() == 0)) {
				Log.e(TAG, "onReceiveMMS() - No parts for MMS id " + message.id);
				
				// The cursor is still closed by the finally block below on this early return.
				return;
			}
			
			// The array is sized to the cursor row count, but only parts read without error are
			// stored. partsCount, not parts.length, gives the number of valid entries.
			message.parts = new MultimediaMessage.Part[c.getCount()];
			
			// Column indices 0 to 4 must follow the order of MMS_PART_PROJECTION. Parts other than
			// text/plain are stored with no data and add nothing to the content.
			while (c.moveToNext()) {
				MultimediaMessage.Part part = new MultimediaMessage.Part();
				
				part.id = c.getLong(Constants.SQLite.MMS_PART_COLUMN_ID);
				part.uri = Uri.parse("content://mms/part/" + part.id);
				part.charset = c.getInt(Constants.SQLite.MMS_PART_COLUMN_CHARSET);
				part.contentLocation = (c.isNull(Constants.SQLite.MMS_PART_COLUMN_CONTENT_LOCATION) ? null : c.getString(Constants.SQLite.MMS_PART_COLUMN_CONTENT_LOCATION));
				part.contentType = (c.isNull(Constants.SQLite.MMS_PART_COLUMN_CONTENT_TYPE) ? null : c.getString(Constants.SQLite.MMS_PART_COLUMN_CONTENT_TYPE));
				part.fileName = (c.isNull(Constants.SQLite.MMS_PART_COLUMN_FILE_NAME) ? null : c.getString(Constants.SQLite.MMS_PART_COLUMN_FILE_NAME));

				InputStream in = null;
			    if (Constants.MimeType.TEXT_PLAIN.equals(part.contentType)) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					try {
					    in = contentResolver.openInputStream(part.uri);
					    byte[] buffer = new byte[256]; 
					    int len = in.read(buffer);
					    
					    while (len != -1) {
					    	baos.write(buffer, 0, len);
						    len = in.read(buffer);
					    }
					    
					    part.data = baos.toByteArray();
					}
					catch (IOException e) {
						Log.e(TAG, "onReceiveMMS() - Error while reading part " + part.id + "(MMS id " + message.id + ")");
						
						part = null;
					}
					finally {
						try {
							if (in != null) {
						    	in.close();
						    }
						}
						catch (IOException e) {}
					}
				}
				else {
					// Parts of other types are kept without reading their data.
				}
				
				if (part != null) {
					message.parts[partsCount++] = part;
				}
			}
		}
		finally {
			if (c != null) {
				c.close();
			}
		}
		
		message.partsCount = partsCount;
		
		// Create content from the media!
		String content = null;
		ByteArrayOutputStream multivalueContent = null;
		try {
			multivalueContent = new ByteArrayOutputStream();
			for (int i=0; i<message.partsCount; i++) {
				if ((message.parts[i] != null) && (message.parts[i].data != null)) {
					multivalueContent.write(message.parts[i].data);
				}
			}

			// We assume it is text/plain 
			if (multivalueContent.size() > 0) {
				// The bytes of all text/plain parts are joined in cursor order and decoded with
				// the platform default charset; part.charset is not used. The trim that follows
				// strips the space padding added by doSendMms, and also any leading or trailing
				// whitespace of the real content.
				content = new String(multivalueContent.toByteArray());
				
				// Remove any padding we might have added!
				content = content.trim();
			}
		}
		catch (IOException e) {
			Log.e(TAG, "onReceiveMMS() - Error while processing parts for message id " + message.id);
		}
		finally {
			try {
				if (multivalueContent != null) {
					multivalueContent.close();
				}
			}
			catch (IOException e) {}
		}

		if (content == null) {
			Log.e(TAG, "onReceiveMMS() - Error while retrieving content of type text/plain for MMS id " + message.id);
			
			return;
		}
		
		handleContentReceived(content, false);

		Log.v(TAG, "onReceiveMMS() - Stop");
	}
	
	private static final void doReceivedLandmark(Context context, String receivedContent, boolean markEngineInitializedOnTheFly) {
		Log.v(TAG, "doReceivedLandmark() - Start.");
		
		byte[] importParseResults = Native.importParseFormat(receivedContent, FORMAT_DM);
		
		if (importParseResults != null) {
			R66Landmark lm = new R66Landmark(); 
			List<R66Landmark> lmAsList = null;
			try {
				lmAsList = ByteBufferUtils.readListFromBuffer(importParseResults, lm, 0);
				// A notification is shown only when exactly one landmark was parsed; zero or
				// several landmarks produce nothing.
				if (lmAsList.size() == 1) {
					Log.v(TAG, "doReceivedLandmark() - Deserialized landmark - Notifying user.");
					R66Landmark landmark = lmAsList.get(0);
					
					// Create a notification that opens the landmark for adding to favourites
					
					Intent notificationIntent = new  Intent(context, EditFavouriteActivity.class);
					
					notificationIntent.putExtra("SHOW_FAV", false);
					notificationIntent.putExtra("ACTION", 1);
					notificationIntent.putExtra("LANDMARK", landmark);
					notificationIntent.putExtra("EXTRA_ENGINE_INIT_ON_THE_FLY", markEngineInitializedOnTheFly);
					  
					// The request code is the notification id. PendingIntent matching ignores
					// extras, so FLAG_CANCEL_CURRENT cancels only the PendingIntent of a
					// notification with the same id, which is being replaced.
					PendingIntent pIntent = PendingIntent.getActivity(context, landmark.hashCode(), notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
					// The notification id is landmark.hashCode(), so a landmark with the same hash
					// replaces the earlier notification instead of adding a new one.
					AppUtils.showStatusBarNotification(context,
							landmark.hashCode(),
							R.drawable.icon,
							context.getString(R.string.eStrLocationReceived), 
							System.currentTimeMillis(), 
							Notification.FLAG_AUTO_CANCEL, // Make it auto cancel
							R66Application.getInstance().getDisplayName(), 
							context.getString(R.string.eStrLocationReceived), 
							pIntent);
				}
			}
			catch (IOException e) {
				Log.e(TAG, "doReceivedLandmark() - Error while deserialising landmark!");
			}
			
			Log.v(TAG, "doReceivedLandmark() - Stop.");
		}
	}
	
	private static final void doReceivedRoute(Context context, String receivedContent, boolean markEngineInitializedOnTheFly) {
		Log.v(TAG, "doReceivedRoute() - Start.");
		
		byte[] importParseResults = Native.importParseFormat(receivedContent, FORMAT_DM);
		
		if (importParseResults != null) {
			R66Landmark lm = new R66Landmark(); 
			try {
				ByteBufferUtils.readListFromBuffer(importParseResults, lm, 0);
			}
			catch (IOException e) {
				Log.e(TAG, "doReceivedRoute() - Error while deserialising route!");
			}
			
			Log.v(TAG, "doReceivedRoute() - Stop.");
		}
	}

	private static final void writeLmxContentToFile(String content, String file) throws IOException {
		FileWriter fWriter = null;
		try {
			// FileWriter encodes with the platform default charset. The writer is closed even if
			// the write fails.
			fWriter = new FileWriter(file);
			fWriter.write(content);
		}
		finally {
			if (fWriter != null) {
				fWriter.close();
			}
		}
	}
	
	private static final int getMapImageCounter() {
		int counter = 0;
		int cCounter = 0;
		int mapFNameLen = MAP_IMAGE_FILE.length();
		
		String mapImageDir = MAP_IMAGE_DIR;
		File mapDir = new File(mapImageDir);
		String[] filesList = mapDir.list();
		for (String file : filesList) {
			// Filter on file names
			if (file.startsWith(MAP_IMAGE_FILE)) {
				try {
					// The name between the prefix and a four-character extension is parsed as the
					// counter. Worked example: files ending in _3 and _12 give 12, so 13 is
					// returned. Names that do not parse are skipped, and with no matching files
					// the result is 1.
					cCounter = Integer.parseInt(file.substring(mapFNameLen, file.length() - 4));
					
					if (cCounter > counter) {
						counter = cCounter;
					}
				}
				catch (NumberFormatException e) {}
			}
		}
		
		return (counter + 1);
	}
	
	/**
	 * <p>Returns the route description as plain text.</p>
	 * 
	 * @param routeDescription The route description items.
	 * @return The text, one line per instruction and bottom info.
	 */
	private static final String getRouteDescriptionAsText(List<RouteDescriptionItem> routeDescription) {
		StringBuilder routeDescriptionStr = new StringBuilder();
		
		// Null instruction or bottom-info text is skipped, and each kept value ends with "\n". An
		// empty list gives an empty string.
		for (RouteDescriptionItem routeDescriptionItem : routeDescription) {
			if (routeDescriptionItem.instructiontext != null) {
				routeDescriptionStr.append(routeDescriptionItem.instructiontext + "\n");
			}
			if (routeDescriptionItem.bottomInfo != null) {
				routeDescriptionStr.append(routeDescriptionItem.bottomInfo + "\n");
			}
		}
		
		return routeDescriptionStr.toString();
	}
	
	private static boolean containsOption(int[] options, int optionId) {
		for (int option : options) {
			if (option == optionId) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * <p>Shows a transport mode selection dialog. 
	 * Dialog will handle the actual sending by itself using <i>contentType</i> and <i>parameters</i>!</p>
	 * 
	 * @param activity The activity that will host the dialog
	 * @param contentType The type of content to send, needed when performing the actual send operation.
	 * @param optionsIds  The options to include in the dialog.
	 * @param parameters The parameters needed (if needed!) to execute the operation.
	 * @return The created dialog.
	 * 
	 */
	public static final Dialog showSelectTransportDialog(final Activity activity, 
														  final byte contentType, 
														  SendOptions optionsIds, 
														  final Object... parameters)
	{
		ActionListAdapter adapter = new ActionListAdapter(activity, true);
		
		// Check what transport lists to show! Do we have SIM installed?
		boolean simAvailable = true;
		TelephonyManager telephonyManager = R66Application.getInstance().getTelephonyManager();
		
		// SMS and MMS are disabled when the SIM is absent or its state is unknown. Without a
		// TelephonyManager, a SIM is assumed to be present.
		if (telephonyManager != null) {
            switch (telephonyManager.getSimState()){
            case TelephonyManager.SIM_STATE_ABSENT :
            case TelephonyManager.SIM_STATE_UNKNOWN :
                simAvailable = false;
                break;
            }
        }
		
		// Add send options
		class SendAction implements IAction {
			private byte transportMode;
			
			SendAction(byte transportMode) {
				this.transportMode = transportMode;
			}
			
			public void execute() {
				try {
					// Only IOException is caught here; ActivityNotFoundException reaches the
					// dialog's click handler.
					performSend(activity, contentType, transportMode, parameters);
				}
				catch (IOException e) {
					Log.e(TAG, "Error while performing send (Content type: " + contentType + " | Transport type selection: " + transportMode + ")");
				}
			}
		};
		
		// Options are added in the order SMS, MMS, e-mail; the click handler maps the list
		// position "which" to this order through the adapter.
		ActionListOption optionSendViaTextMsg = 
				(containsOption(optionsIds.options, R.string.eStrViaTextMsg) ?
				adapter.addOption(R.string.eStrViaTextMsg, IconIDs.CUiLocationDetails.ldSendViaMessage, new SendAction(SendReceiveManager.TRANSPORT_SMS)) : null);
		ActionListOption optionSendViaMMS =
				adapter.addOption(R.string.eStrViaMMS, IconIDs.CUiLocationDetails.ldSendViaMMS, new SendAction(SendReceiveManager.TRANSPORT_MMS));

		// Disable if needed
		if (! simAvailable) {
			if (optionSendViaTextMsg != null) {
				optionSendViaTextMsg.setEnabled(false);
			}
			if (optionSendViaMMS != null) {
				optionSendViaMMS.setEnabled(false);
			}
		}
		
		adapter.addOption(R.string.eStrViaEmail, IconIDs.CUiLocationDetails.ldSendViaEmail, new SendAction(SendReceiveManager.TRANSPORT_EMAIL));
		
		CharSequence[] optionsStr = new CharSequence[optionsIds.options.length];
		
		for (int i=0; i<optionsIds.options.length; i++) {
			optionsStr[i] = activity.getText(optionsIds.options[i]);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.eStrSend).setIcon(UIUtils.getBitmapDrawable(IconIDs.CUiLocationDetails.ldSend, activity.getResources()));
 
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				AlertDialog d = (AlertDialog)dialog;
				ListView lv = d.getListView();
				ActionListAdapter a = (ActionListAdapter)lv.getAdapter();
				
				// Disabled rows can still be clicked, so the enabled state is checked again before
				// running the action.
				if (a.getItem(which).isEnabled()) {
					a.getItem(which).execute();
				}
			}
		});
		
		return builder.create();
	}
	
	/**
	 * <p>Shows a transport mode selection dialog with all send options. 
	 * Dialog will handle the actual sending by itself using <i>contentType</i> and <i>parameters</i>!</p>
	 * 
	 * @param activity The activity that will host the dialog
	 * @param contentType The type of content to send, needed when performing the actual send operation.
	 * @param parameters The parameters needed (if needed!) to execute the operation.
	 * @return The created dialog.
	 * 
	 */
	public static final Dialog showSelectTransportDialog(final Activity activity, 
														  final byte contentType,
														  final Object... parameters)
	{
		return showSelectTransportDialog(activity, contentType, SendOptions.ALL, parameters);
	}
    
	/**
	 * <p>Content observer of the MMS inbox.</p>
	 * 
	 */
	private static final class MMSInboxObserver extends ContentObserver {
		/** The selection to use for searching the content provider for new messages. */
		private static final String QUERY_SELECTION =
				"(msg_box = 1) AND (m_type = 132) AND (ct_t = 'application/vnd.wap.multipart.related')";
		/** The sort order to use for searching the content provider for new messages. */
		private static final String QUERY_SORT_ORDER = "_id DESC"; 
		/** The Uri of the content/table to query. */
		private static final Uri QUERY_URI = Constants.Uris.CONTENT_MMS_INBOX;
		/** The projection to use for querying: id + date are needed! */
		private static final String[] QUERY_PROJECTION = { "_id", "date" };
		
		/** The context used to register this Content Observer. */
		private Context context;
		
		/** Last entry id retrieved from the db. */
		private long mLastEntryId;
		/** Last entry date retrieved from the db. */
		private long mLastEntryDate;
		/** Number of entries (that match the query) present in QUERY_URI. */
		private int mEntriesCount;
		/** Flag set to true if we are awaiting for receive to be triggered. */
		private boolean pendingReceive;
		/** Flag to indicate whether we have registered as observer. */
		private boolean started;
		
		/**
		 * <p>Creates a new instance of this class.</p>
		 * 
		 */
		public MMSInboxObserver() {
			// The Handler is bound to the looper of the constructing thread, so this observer must
			// be created on a thread with a looper. onChange is then delivered on that thread.
			super(new Handler());
			
			this.reset();
			started = false;
			pendingReceive = false;
		}
		
		/**
		 * <p>Returns true if we have registered with the content provider and are started, false otherwise.</p>
		 * 
		 */
		public final boolean isStarted() {
			return started;
		}

		/**
		 * <p>Starts this observer: Updates the initial count data and registers with the content provider.</p>
		 * 
		 * @param context The context to use for registration.
		 * @return true If initialization is successful, false otherwise.
		 * 
		 */
		public final boolean start(Context context) {
			if (! started) {
				Log.v(TAG, "MMSInboxObserver.start()");
				
				this.context = context;
				// update() must run before registering, so the counts and last id form a baseline
				// before the first onChange. If update() fails, the observer is not registered and
				// start returns false.
				boolean result = update();
	
				if (result) {
					// register this class as an observer of the MMS/SMS conversations
					context.getContentResolver().registerContentObserver(Constants.Uris.CONTENT_MMS_SMS_CONVERSATIONS, false, this);
					
					started = true;
					
					return true;
				}
			}
			
			return false;
		}

		/**
		 * <p>Stops this observer: Unregisters and resets internal state.</p>
		 * 
		 */
		public final boolean stop() {
			if (started) {
				Log.v(TAG, "MMSInboxObserver.stop()");
				
				this.reset();
				// reset() runs before unregistering; both happen only if start() had succeeded.
				context.getContentResolver().unregisterContentObserver(this);
				
				started = false;
				
				return true;
			}
			
			return false;
		}

		public void onChange(boolean selfChange) {
			int mOldEntriesCount = mEntriesCount;
			long lastEntryId = mLastEntryId;
			long lastEntryDate = mLastEntryDate;

			this.update();
			
			// The provider notifies on any change to MMS/SMS conversations, including deletions
			// and edits. A receive is triggered only when the matching row count grew and the
			// newest _id is higher than before, so removing a message or updating an existing row
			// never calls onReceiveMMS.
			if ((mEntriesCount > mOldEntriesCount) && (mLastEntryId > lastEntryId)) {
				Log.v(TAG, "MMS inbox table row count changed to " + mEntriesCount + "(Before: " + mOldEntriesCount + "). Last entry id is " +
						mLastEntryId + " (Before: " + lastEntryId + ").");
			
				onReceiveMMS(context);
			}
		}

		/**
		 * <p>Resets collected data.</p>
		 * 
		 */
		private final void reset() {
			Log.v(TAG, "MMSInboxObserver.reset()");
			// -1 marks "no data collected"; a later successful update() replaces all three values.
			mEntriesCount = -1;
			mLastEntryId = -1;
			mLastEntryDate = -1;
		}

		/**
		 * <p>Collects the needed data about the current state of the MMS inbox table and keeps it.</p>
		 * 
		 * @return true if collection was successful, false if an error occurred (in which case reset() is called internally).
		 * 
		 */
		private final boolean update() {
			boolean result = true;
			Cursor c = null;

			try {
				// query the MMS Inbox
				c = context.getContentResolver().query(QUERY_URI, QUERY_PROJECTION, QUERY_SELECTION, null, QUERY_SORT_ORDER);
				if (c != null) {
					// With a non-null but empty cursor, the count becomes 0 while the last id and
					// date keep their previous values. A null cursor leaves all values unchanged
					// and still returns true.
					mEntriesCount = c.getCount();
					
					if (c.moveToNext()) {
						mLastEntryId = c.getLong(0);
						// The date column is read as seconds and kept in milliseconds.
						mLastEntryDate = c.getLong(1) * 1000;
					}
				}
			}
			catch (Exception e) {
				Log.e(TAG, "MMSInboxObserver - Error while updating status");
				this.reset();
				
				result = false;
			}
			finally {
				if (c != null) {
					// Close cursor
					c.close();
				}
			}
			
			return result;
		}
	}	
}
