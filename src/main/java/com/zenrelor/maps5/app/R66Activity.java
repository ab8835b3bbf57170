/*
 * Base activity for the app's screens. A screen other than the map is sent to the map screen when
 * the native engine is not initialized or no SD card is present; otherwise it joins the
 * application's activity stack and restores the dialog state it retained across a configuration
 * change. Lifecycle callbacks keep Native's current and top activity up to date, drain queued
 * common-UI requests on resume, and schedule or cancel the CloudSync disconnect. Numbered managed
 * dialogs are built here, but an attached IDialogBuilder and the active CommonUIDialogRequest get
 * the first chance to supply them. The static CloudSync, GooglePlus and network listener are
 * shared by every instance.
 */
package com.zenrelor.maps5.app;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.actionbar.R66ActionBarActivity;
import com.zenrelor.maps5.cloud.CloudSync;
import com.zenrelor.maps5.engine.CommonUIDialogRequest;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.googleplus.GooglePlus;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.map.MainMapActivity;
import com.zenrelor.maps5.network.NetworkingManager;
import com.zenrelor.maps5.notifications.NotificationsWebViewActivity;
import com.zenrelor.maps5.search2.contacts.ContactsHelper;
import com.zenrelor.maps5.util.AppUtils;
import com.zenrelor.maps5.util.IDialogBuilder;
import com.zenrelor.maps5.util.UIUtils;

import java.io.File;
import java.util.Locale;

public class R66Activity extends R66ActionBarActivity implements R66ResultCodes, R66RequestCodes,
        IDlgProgressControl, IR66Activity {
	/**
	 * Equals Integer.MIN_VALUE, so it cannot clash with the small positive request codes handled
	 * in onActivityResult, such as PICK_CONTACT (100) or the billing code 1001.
	 */
	public static final int NO_ACTIVITY_REQUEST_CODE = -2147483648;
    /**
     * Set when DLG_ENABLE_GPS or DLG_ENABLE_POSITIONING is created or prepared. Cleared by the
     * dismiss listener installed in onPrepareDialog and by the positioning dialog's buttons.
     */
    private boolean isShowingGPSDialog;
    /**
     * Request code for the contact picker; onActivityResult reads the returned contact only when
     * the result is RESULT_OK.
     */
    public static final int PICK_CONTACT = 100;
    protected static final String TAG = R66Activity.class.getSimpleName();
    protected IDialogBuilder dlgBuilder;
    /**
     * Stores the progress dialog's properties. onCreate replaces it with the retained instance, so
     * progress value and text survive a configuration change.
     */
    private DefaultDlgProgressControl dlgControl = new DefaultDlgProgressControl();
    /**
     * Static, so the last showDialog(int, String) call from any activity decides the text of the
     * next common-UI message dialog. onCreateDialog and onPrepareDialog read it together with
     * msgCommonUI.
     */
    private static int errComonUI;
    private static String msgCommonUI;
    /**
     * Written by showBillingErrorDialog just before it shows dialog 149 or 150; read when one of
     * those dialogs is created.
     */
    private String inAppMessage;
    /**
     * Backs the override of isFinishing(). It turns true in finish() or onDestroy, and from then
     * on safeShowDialog refuses to show dialogs.
     */
    private boolean isFinishing = false;
    /**
     * The common-UI request whose dialog id onCreateDialog and onPrepareDialog match against. It
     * is retained across configuration changes and cleared only by removeCommonUIRequest for the
     * same instance.
     */
    private CommonUIDialogRequest commonUIResponseCallback;
    static boolean paused = false;
    /**
     * Shared by all activities. It is created by requestCloudSyncAuthorization and reconnected
     * from onResume, onActivityResult and NetworkListener.
     */
    private static CloudSync cloudSync;
    private static GooglePlus googlePlus;
    /**
     * Created once per process by the first activity that completes onCreate's normal path, then
     * never registered again.
     */
    private static NetworkListener networkListener;


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // A screen other than MainMapActivity cannot run without the engine or the SD card. It
        // still calls super.onCreate so the framework lifecycle stays valid, and then hands over
        // to the map screen.
        if ((!R66Application.getInstance().isEngineInitialized() || !R66Application.isSdCardPresent())
                && !(this instanceof MainMapActivity))
        {
            // We call the base class's onCreate since we
            // haven't so far
            super.onCreate(savedInstanceState);

            //if engine is not initialized, restart form MainMapActivity
            MainMapActivity.showMap(this, false);
        }
        else
        if (savedInstanceState != null && savedInstanceState.containsKey("r66.egl.attribute"))
        {
        	//Activity is re-created by the system
        	super.onCreate(savedInstanceState);
        }
        else
        {
            if (!R66Application.getInstance().isEngineInitialized() && !(this instanceof MainMapActivity))
            {
                R66Log.debug(this, "onCreate(): engine not initialized!");
                super.onCreate(savedInstanceState); // must be called, otherwise it would break Activity life cycle
                return;
            }
            // While this activity is in front, the hardware volume keys change the music stream.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            super.onCreate(savedInstanceState);
            // Removed again in finish() and onDestroy, whichever comes first.
            getR66Application().addActivityToStack(this);
            // The retained array has the layout built by onRetainCustomNonConfigurationInstance:
            // builder, progress control, common-UI request, subclass object. The instanceof checks
            // also skip null slots. The builder is re-pointed at this new instance because the old
            // activity is gone.
            Object obj = getLastCustomNonConfigurationInstance();
            if (obj != null) {
                Object[] objs = (Object[]) obj;
                if (objs[0] instanceof IDialogBuilder) {
                    dlgBuilder = (IDialogBuilder) objs[0];
                    dlgBuilder.setActivity(this);
                }
                if (objs[1] instanceof DefaultDlgProgressControl) {
                    dlgControl = (DefaultDlgProgressControl) objs[1];
                }
                if (objs[2] instanceof CommonUIDialogRequest) {
                    commonUIResponseCallback = (CommonUIDialogRequest) objs[2];
                }
            }

            if (networkListener == null)
            {
                networkListener = new NetworkListener();
                NetworkingManager.getInstance().addNetworkListener(networkListener);
            }
        }
    }

    /**
     * Replaces the framework's isFinishing() with the flag set by finish() and onDestroy.
     */
    public boolean isFinishing() {
        return isFinishing;
    }

    @Override
    protected void onPause() {
    	// Static and set before the base call. No method here sets it back.
    	paused = true;
        super.onPause();
        // false tells the application's observers that this screen is going to the background;
        // onResume sends true.
        getR66Application().notifyLifeCycleObservers(false);

        // Only schedules the disconnect. onResume cancels it, so moving between this app's
        // activities keeps the CloudSync connection open.
        if (cloudSync != null && cloudSync.isConnected())
            cloudSync.startDisconnectTask();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same redirect rule as onCreate, because a screen can be resumed after the engine or card
        // became unavailable.
        if ((!R66Application.getInstance().isEngineInitialized() || !R66Application.isSdCardPresent())
                && !(this instanceof MainMapActivity))
            MainMapActivity.showMap(this, false);
        else
        {
            // onStop clears the current activity only when it still points at the stopping screen.
            // When A starts B, B.onResume runs before A.onStop, so the value here is A, not null,
            // and no foreground event fires. It is null only after every screen has stopped. The
            // value is read before setCurrentActivity overwrites it.
            boolean wasInBackground = Native.getCurrentActivity() == null;
            if (Native.getCurrentActivity() == null) {
                // no current activity means the app is coming back from the background
                Native.onEnterForeground();
            }
            Native.setCurrentActivity(this);
            // If the app is not forced full screen, the map screen follows the engine's status-bar
            // setting. A shown status bar leaves full-screen mode, and a hidden one enters it.
            // Other screens leave the mode as it is.
            if (!R66Application.getInstance().isFullScreenApp())
            {
                if (this instanceof MainMapActivity && R66Application.getInstance().isEngineInitialized()) {
                    if (getFullScreenMode() && Native.isStatusBarShownInMapView()) {
                        R66Application.setFullScreenMode(false);
                    }
                    else
                    if (!Native.isStatusBarShownInMapView()) {
                        R66Application.setFullScreenMode(true);
                    }
                }
            }
            else
                R66Application.setFullScreenMode(true);

            if (!R66Application.getInstance().isEngineInitialized() && !(this instanceof MainMapActivity)) {
                super.onResume();
            } else {
                R66Log.debug(this, "onResume");
                // The engine is given this activity as top activity on every resume, not only on a
                // return from the background.
                Native.setTopActivity(this);
            	
                if (wasInBackground) {
                	// no need to update TTS voice unless app is resumed from background
                    Native.ttsVoiceUpdated();
                }
                getR66Application().notifyLifeCycleObservers(true);
                // Common-UI requests and start-activity requests that were queued while no
                // activity could handle them are processed now that this one is in front.
                R66Application.getInstance().getCommonUiRequestHandler().handleCommonUIRequestFromQueue();
                R66Application.getInstance().getCommonUIStartActivityHandler().handleCommonUIStartActivityRequestFromQueue();
                NotificationsWebViewActivity.handlePending();
                // First cancels the disconnect scheduled in onPause. Reconnecting needs
                // canReconnect(), which requestCloudSyncAuthorization sets, and a live network.
                // Authorization is tried before a plain connect, and connect runs only when the
                // client is disconnected.
                if (cloudSync != null) {
                    cloudSync.cancelDisconnectTask();
                    if (cloudSync.canReconnect() && NetworkingManager.getInstance().isConnected()) {
                        R66Log.debug(this, "R66Activity.onResume(): CloudSync.canReconnect() && NetworkingManager.getInstance().isConnected()");
                        if (cloudSync.needsAuthorization()) {
                            cloudSync.askForAuthorization();
                        } else if (cloudSync.isDisconnected()) {
                            cloudSync.connect();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onStop()
    {
        // Native's current activity is cleared only if it is still this one. If another screen
        // already claimed it in onResume, it stays, so onResume can tell a background return from
        // a screen switch.
        super.onStop();
        R66Application.onStopApp(this);
        if (this == Native.getCurrentActivity())
            Native.setCurrentActivity(null);
    }

    @Override
    protected void onDestroy() {
        // Stack removal is also done here, because an activity can be destroyed without finish()
        // being called.
        super.onDestroy();
        isFinishing = true;
	    getR66Application().removeActivityFromStack(this);
    }

    /**
     * Branches are checked in order: contact pick, billing, CloudSync resolution, Google+
     * resolution, then RESULT_CLOSE_ACTIVITIES for any other code.
     */
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        R66Log.warn(this, "R66Activity.onActivityResult(): requestCode = " + requestCode + ", resultCode = " + resultCode);
        if (requestCode == PICK_CONTACT && resultCode == RESULT_OK)
        {
            // Without READ_CONTACTS the returned intent is kept through
            // setPendingPickContactIntent and the permission is requested with code 3, instead of
            // reading the contact now.
            boolean bCanReadContacts = checkPermission(android.Manifest.permission.READ_CONTACTS);
            if (bCanReadContacts)
            {
                if (data != null) {
                    Uri contactData = data.getData();
                    // A result without a contact URI is reported to the engine as a failed
                    // contacts view.
                    if (contactData == null) {
                        Native.createUnmanagedViewFailed(Native.UnmanagedViewType.EUVTContacts.ordinal());
                        return;
                    }
                    // managedQuery ties the cursor to this activity's lifecycle. contactSelected
                    // runs later, in a task posted to the application's UI handler.
                    final Cursor c = managedQuery(contactData, null, null, null, null);
                    R66Application.getInstance().getUIHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ContactsHelper.getInstance().contactSelected(R66Activity.this, c);
                        }
                    });
                }
            }
            else
            {
                setPendingPickContactIntent(data);
                requestPermission(android.Manifest.permission.READ_CONTACTS, 3);
            }
        }
        else
        if (requestCode == 1001) { // billing request
            setProgressVisibilityState(false);
            getR66Application().handleBillingResponse(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        else
        if (requestCode == CloudSync.RESOLVE_CONNECTION_REQUEST_CODE) {
            R66Log.debug(this, "R66MainActivity.onActivityResult(): requestCode = CloudSync.RESOLVE_CONNECTION_REQUEST_CODE, resultCode = " + resultCode);
            // Reconnects only when the user completed the resolution (RESULT_OK) and the client is
            // still not connected.
            if (resultCode == RESULT_OK && cloudSync != null && !cloudSync.isConnected()) {
                cloudSync.connect();
            }
        }
        else
        if (requestCode == GooglePlus.RESOLVE_CONNECTION_REQUEST_CODE) {
            R66Log.debug(this, "R66MainActivity.onActivityResult(): requestCode = GooglePlus.RESOLVE_CONNECTION_REQUEST_CODE, resultCode = " + resultCode);
            // Unlike the CloudSync branch, this reconnects whatever the result code is, as long as
            // an instance exists and is not connected.
            if (googlePlus != null && !googlePlus.isConnected()) {
                googlePlus.connect();
            }
        }
        else
        if (resultCode == RESULT_CLOSE_ACTIVITIES) {
            setResult(RESULT_CLOSE_ACTIVITIES);
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Volume key-up events are reported as handled. The volume key-down events still reach the
        // application through dispatchKeyEvent.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void finish() {
        // The flag and the stack removal come before super.finish(), so safeShowDialog stops
        // showing dialogs from this point.
        isFinishing = true;
	    getR66Application().removeActivityFromStack(this);
	    super.finish();
    }

	public void safeShowDialog(int id)
	{
        // Calls the override of isFinishing(), so dialogs are skipped once finish() or onDestroy
        // has run.
        if (!isFinishing())
		    showDialog(id);
	}

    public void setAllowNotifyObservers(boolean allowNotifyObservers) {
        getR66Application().setAllowNotifyObservers(allowNotifyObservers);
    }

    public R66Application getR66Application() {
        return (R66Application) getApplication();
    }

    /**
     * The builder is pointed at this activity. Passing null leaves only the dialogs built here and
     * by the common-UI request.
     */
    public void setDialogBuilder(IDialogBuilder dlgBuilder) {
        this.dlgBuilder = dlgBuilder;
        if (this.dlgBuilder != null)
            this.dlgBuilder.setActivity(this);
    }

    protected void onPrepareDialog(int id, final Dialog dialog) {
        if (dlgBuilder != null) {
            dlgBuilder.onPrepareDialog(id, dialog);
        }
        // While any dialog from this activity is showing, the engine is told the UI is not ready
        // for the next confirmation. Dismissing the dialog restores readiness and hands the
        // dismissal on to the common UI request the dialog belongs to.
        Native.notifyWhenUiReadyForNextConfirmation(false);
        // The request is captured when the dialog is prepared. If commonUIResponseCallback is
        // replaced later, the dismissal still goes to the request this dialog was shown for.
        final CommonUIDialogRequest request = commonUIResponseCallback != null && id == commonUIResponseCallback.getDialogID() ? commonUIResponseCallback : null;
        final boolean gpsDialog = id == R66DialogIds.DLG_ENABLE_POSITIONING || id == R66DialogIds.DLG_ENABLE_GPS;
        if (gpsDialog) setShowingGPSDialog(true);
        // A dialog holds a single dismiss listener, so this replaces any listener set at creation,
        // such as the one DLG_ENABLE_GPS installs. This listener clears the GPS flag itself for
        // that reason.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Native.notifyWhenUiReadyForNextConfirmation(true);
                if (gpsDialog) setShowingGPSDialog(false);
                if (request != null) request.onDismiss(dialog);
            }
        });
        switch (id) {
            case R66DialogIds.DLG_PROGRESS: // progress dialog
                // Undoes at once the false sent above, so an open progress dialog does not hold
                // back the engine's next confirmation.
                Native.notifyWhenUiReadyForNextConfirmation(true);
                dlgControl.setDialogProperties((ProgressDialog) dialog);
                break;
            case R66DialogIds.DLG_COMMON_UI_DISPLAY_MSG: // common UI message
                AlertDialog alertDialog = (AlertDialog) dialog;
                // Managed dialogs are created once and reused, so the message is rebuilt on every
                // showing from the static error code and text.
                String message = AppUtils.getEngineMessage(this, errComonUI, msgCommonUI);
                alertDialog.setMessage(UIUtils.getLargeResizedText(message));
                break;
            default:
                break;
        }
        super.onPrepareDialog(id, dialog);
    }

	@Override
	protected Dialog onCreateDialog(int id) {
        // Lookup order: the attached builder, then the current common-UI request when its id
        // matches, then the numbered cases below, then the framework default.
        if (dlgBuilder != null) {
            Dialog dlg = dlgBuilder.onCreateDialog(id, this);
            if (dlg != null) {
                return dlg;
            }
        }
        if (commonUIResponseCallback != null && id == commonUIResponseCallback.getDialogID()) {
            return commonUIResponseCallback.createDialog(this);
        }

		switch (id) {
		case R66DialogIds.DLG_COMMON_UI_DISPLAY_MSG: // common UI message
	    {
            // Networking error codes get the generic network-error dialog instead of the engine's
            // message text.
            if (AppUtils.isNetworkingError(errComonUI)) {
                return AppUtils.createNetworkErrorDialog(this);
            } else {
                return AppUtils.createErrorDlg(this, AppUtils.getEngineMessage(this, errComonUI,msgCommonUI), null, null);
            }
        }

    	case R66DialogIds.DLG_ENABLE_GPS: // GPS disabled
    	{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(UIUtils.getLargeResizedText(R.string.eStrGPSDisabled))
                .setTitle(UIUtils.getLargeResizedText(R.string.eStrGPSDisabledTitle))
           	    .setIcon(android.R.drawable.ic_dialog_alert)
           	    .setCancelable(true)
           	    .setPositiveButton(UIUtils.getXLargeResizedText(R.string.eStrSettings), new DialogInterface.OnClickListener() {
           	           public void onClick(DialogInterface dialog, int whichButton) {
           	        	   dialog.dismiss();
				           // The same action string as Settings.ACTION_LOCATION_SOURCE_SETTINGS.
				           // If no activity can handle it, startActivity throws, and the error is
				           // only logged.
				           Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS"); 

						   try 
						   { 
						       startActivity(intent); 
						   } 
						   catch (Exception e) 
						   { 
							   R66Log.error(this, "ERROR! Unable to show system location source settings!");
						   }
           	           }
           	    }).setNegativeButton(UIUtils.getXLargeResizedText(R.string.eStrCancel), new DialogInterface.OnClickListener() {
           	        	public void onClick(DialogInterface dialog, int whichButton) {
           	        		dialog.dismiss();
           	        	}
           	    });

            // Set at creation. Later showings of the reused dialog set it again in
            // onPrepareDialog.
            setShowingGPSDialog(true);
            AlertDialog alert = builder.create();
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    setShowingGPSDialog(false);
                }
            });
            return alert;
        }
		case R66DialogIds.DLG_ENABLE_POSITIONING: // no GPS source available
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(UIUtils.getLargeResizedText(R.string.eStrNoGpsSourceEnableSettings))
				    .setTitle(UIUtils.getLargeResizedText(R.string.eStrNoGpsSourceEnableSettingsTitle))
				    .setIcon(android.R.drawable.ic_dialog_alert)
				    .setCancelable(true)
				    .setPositiveButton(UIUtils.getXLargeResizedText(R.string.eStrSettings),
							    new DialogInterface.OnClickListener() {
								    public void onClick(DialogInterface dialog, int whichButton) {
									    dialog.dismiss();
                                        AppUtils.openSystemLocationService();
                                        setShowingGPSDialog(false);
                                    }
								})
				    .setNegativeButton(UIUtils.getXLargeResizedText(R.string.eStrCancel), new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int whichButton){
						    dialog.dismiss();
                            setShowingGPSDialog(false);
                            // After Cancel, the engine is asked 500 ms later to process the
                            // common-UI requests that are still waiting.
                            R66Application.getInstance().getUIHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Native.processLeftCommonUiRequests();
                                }
                            }, 500);
                        }
					});
                setShowingGPSDialog(true);
				return builder.create();
			}
    	case R66DialogIds.DLG_PROGRESS: // progress dialog
    	{
    		ProgressDialog progres = new ProgressDialog(this);
    		// With a maximum of 100, a progress value of 25 fills a quarter of the bar.
    		progres.setMax(100);
		    dlgControl.setDialogProperties(progres);
		    return progres;
    	}
        case R66DialogIds.DLG_LOW_MEMORY: // low memory message
    	{
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setMessage(UIUtils.getLargeResizedText(R.string.eStrDialogCloseOtherActiveApps))
    		    .setTitle(UIUtils.getLargeResizedText(R.string.eStrLowMemory))
    		    .setIcon(android.R.drawable.ic_dialog_alert)
    		    .setCancelable(false)
        	    .setPositiveButton(UIUtils.getXLargeResizedText(R.string.eStrOk), new DialogInterface.OnClickListener() {
		    	    public void onClick(DialogInterface dialog, int whichButton) {
        			    dialog.dismiss();
				    }
				});
    		
    		AlertDialog alert = builder.create();
    		return alert;    		   
    	}
        case R66DialogIds.DLG_GENERIC_PROGRESS_BAR: // rotating progress
    	{
    		// A translucent dialog with no title that shows the spinner layout. It is not
    		// cancelable, so the Back key does not close it.
    		Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
    		dialog.setContentView(R.layout.progress_bar);
    		dialog.setCancelable(false);
    		return dialog;
    	}
        // Both ids share one dialog, whose text is inAppMessage as it was when the dialog was
        // first created.
        case 149: // purchase failed
        case 150: // purchase canceled
	    {
            R66Log.debug("R66Activity", "R66Activity.onCreateDialog() - DLG_PURCHASE_FAILED");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(UIUtils.getLargeResizedText(inAppMessage))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .setPositiveButton(UIUtils.getXLargeResizedText(R.string.eStrOk), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });

            return builder.create();
    	}
		default:
			return super.onCreateDialog(id);
		}	
	}	
	
	/**
	 * Hides the progress state and stores the message before showing the dialog, because creating
	 * it reads inAppMessage.
	 */
	public void showBillingErrorDialog(int dialogId, String dialogMessage) {
        R66Log.debug("R66Activity", String.format("R66Activity.showBillingErrorDialog() ~ dialogId: %d, dialogMessage: %s", dialogId, dialogMessage));
        setProgressVisibilityState(false);
        inAppMessage = dialogMessage;
        safeShowDialog(dialogId);
    }


    public boolean showSendLandmarkDialog(String landmarkData, int viewType) {
		return AppUtils.sendLandmark(this, landmarkData);
	}

	private Dialog createDialog(String titleId, String messageId) {
		String helpUrl = "http://market.android.com/support/bin/answer.py?answer=1050566&hl=%lang%&dl=%region%";
        helpUrl = replaceLanguageAndRegion(helpUrl);
		final Uri helpUri = Uri.parse(helpUrl);

		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle(titleId)
			.setIcon(android.R.drawable.stat_sys_warning)
			.setMessage(messageId)
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok, null)
			.setNegativeButton("Learn more", new DialogInterface.OnClickListener() {
			    @Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
					startActivity(Intent.createChooser(intent, getText(R.string.eStrSelect)));
					dialog.dismiss();
				}
		});
		return dlg.create();
	}

    /**
     * Fills in the placeholders from the default locale, in lower case. With en_US, "%lang%"
     * becomes "en" and "%region%" becomes "us". A locale with no country gives an empty region.
     */
    private String replaceLanguageAndRegion(String str) {
        if (str.contains("%lang%") || str.contains("%region%")) {
            Locale locale = Locale.getDefault();
            str = str.replace("%lang%", locale.getLanguage().toLowerCase());
            str = str.replace("%region%", locale.getCountry().toLowerCase());
        }

        return str;
    }

    /**
     * The order must match the index reads in onCreate. The subclass object goes last so
     * getLastNonConfigurationSubClassInstance can read it from the final slot.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return new Object[] { dlgBuilder, dlgControl, commonUIResponseCallback, onRetainNonConfigurationSubClassInstance() };
    }

    /**
     * Hook for subclasses that need their own retained object. The default retains nothing.
     */
    protected Object onRetainNonConfigurationSubClassInstance() {
        return null;
    }

    /**
     * Returns null when nothing was retained. Otherwise it returns the last element, which is the
     * subclass object.
     */
    public final Object getLastNonConfigurationSubClassInstance() {
        Object[] objs = (Object[]) getLastCustomNonConfigurationInstance();
        if (objs == null || objs.length == 0) {
            return null;
        } else {
            return objs[objs.length - 1];
        }
    }

    /**
     * Starts the app's own search, then returns false, so the framework reports that no search UI
     * was launched.
     */
    public boolean onSearchRequested() {
        AppUtils.startSearch(this);
		return false;
	}

    /**
     * These setters forward to dlgControl. Its stored properties are applied to the DLG_PROGRESS
     * dialog when that dialog is created or prepared.
     */
    public void setDlgProgressValue(int value) {
        dlgControl.setDlgProgressValue(value);
    }

    public void setDlgProgressText(String text) {
        dlgControl.setDlgProgressText(text);
    }

    public void setDlgProgressIndeterminate(boolean indeterminate) {
        dlgControl.setDlgProgressIndeterminate(indeterminate);
    }

    public void setDlgProgressVisibility(boolean visible) {
        dlgControl.setDlgProgressVisibility(visible, this);
    }

    public void setDlgProgresOnCancel(DialogInterface.OnCancelListener listener) {
        dlgControl.setDlgProgresOnCancel(listener);
    }

    /**
     * Differs from Activity.showDialog(int) by its signature. The code and text go into static
     * fields, so the message dialog shows the latest values even if another activity set them.
     */
    @Override
    public void showDialog(int commonUIErr, String error) {
        errComonUI = commonUIErr;
        msgCommonUI = error;
        safeShowDialog(R66DialogIds.DLG_COMMON_UI_DISPLAY_MSG);
    }

    /**
     * The request becomes current even when preExecute returns false. Its dialog is shown only
     * when preExecute agrees.
     */
    @Override
    public void setCommonUIRequest(CommonUIDialogRequest commonUIResponseCallback) {
        this.commonUIResponseCallback = commonUIResponseCallback;
        if (commonUIResponseCallback != null && commonUIResponseCallback.preExecute(this)) {
            safeShowDialog(commonUIResponseCallback.getDialogID());
        }
    }

    public CommonUIDialogRequest getCommonUIRequest() {

        return commonUIResponseCallback;
    }


    @Override
    public void removeCommonUIRequest(CommonUIDialogRequest commonUIResponseCallback) {
        // Compares identity, so removing a stale request does not clear a newer one that replaced
        // it.
        if (this.commonUIResponseCallback == commonUIResponseCallback)
            this.commonUIResponseCallback = null;
    }
    
    public boolean getDlgProgressVisibility(){
    	return dlgControl.getDlgProgressVisibility();
    }

    public void connectionDenyed() {

    }

    public void connectionAccepted() {


    }

    public enum THardwareButton
    {
	    EHBBack,
	    EHBMenu,
	    EHBSearch
    }

    @Override
    public void onLowMemory() {
        R66Log.debug(this, "onLowMemory");
        super.onLowMemory();
        // The cleanup runs only if the system's lowMemory flag is set at this moment.
        if (isLowMemory()) {
            R66Application.getInstance().doLowMemoryCleaning();
        }
    }

    /**
     * Divides byte counts by 0x100000 (1,048,576) to get whole megabytes, truncating.
     * 3,221,225,472 available bytes are logged as 3072.
     */
    public void printMemoryInfo(String memLocation)
    {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        R66Log.debug(this, "Memory info at " + memLocation);
        R66Log.debug(this, "availableMegs = " + mi.availMem / 0x100000L);
        R66Log.debug(this, "mi.threshold = " + mi.threshold / 0x100000L);
        R66Log.debug(this, "mi.lowMemory = " + mi.lowMemory);
    }

    /**
     * Free system memory above the low-memory threshold, in MB. For example, 800 MB available with
     * a 216 MB threshold gives 584. The result is negative once memory falls below the threshold.
     */
    public long getAvailableMemory() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        return (mi.availMem - mi.threshold) / 0x100000L;
    }

    public void showLowMemoryDialog() {
        // Nothing happens while the engine is exiting. Otherwise the memory report is sent to the
        // engine before the dialog appears.
        if (!Native.isExitingApp()) {
            R66Log.debug(this, "showLowMemoryDialog()");
            printMemoryInfo("R66Activity.showLowMemoryDialog()");
            String info = getUsedMemoryInfo();
            if (info != null && info.length() > 0)
                Native.sendLowMemoryInfoReport(info);

            safeShowDialog(R66DialogIds.DLG_LOW_MEMORY);
        }
    }

    public boolean isLowMemory() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        return mi.lowMemory;
    }

    /**
     * The used heap is totalMemory minus freeMemory, and the free heap is maxMemory minus that.
     * For max 256, total 120 and free 20 MB, the values are used 100 and available 156. Any
     * exception returns null, which showLowMemoryDialog checks.
     */
    public String getUsedMemoryInfo() {
        String info = null;
        try {
            Runtime rt = Runtime.getRuntime();
            long freeSize = rt.freeMemory();
            long totalSize = rt.totalMemory();
            long usedMemInMB = (totalSize - freeSize) / 0x100000L;
            long maxHeapSizeInMB = rt.maxMemory() / 0x100000L;
            long availHeapSizeInMB = maxHeapSizeInMB - usedMemInMB;

            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            long avaialbleSizeInMB = mi.availMem / 0x100000L;
            long tresholdInMB = mi.threshold / 0x100000L;
            boolean isLowMemory = mi.lowMemory;
            info = "app - usedMemInMB = " + usedMemInMB + ", " +
                    "app - maxHeapSizeInMB = " + maxHeapSizeInMB + ", " +
                    "app - availHeapSizeInMB = " + availHeapSizeInMB + ", " +
                    "system - avaialbleSizeInMB = " + avaialbleSizeInMB + ", " +
                    "system - tresholdInMB = " + tresholdInMB + ", " +
                    "system - isLowMemory = " + isLowMemory;
            R66Log.debug(this, "R66Activity.getUsedMemoryInfo(): info = " + info);
        } catch(Exception ex){
            info = null;
        }
        return info;
    }

    /**
     * The task is posted to the UI thread because AsyncTask must be created and executed there.
     */
    public void sendFeedback(final int viewType) {
        AppUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                AsyncSendFeedback asyncSendFeedback = new AsyncSendFeedback(R66Activity.this, viewType);
                asyncSendFeedback.execute();
            }
        });
    }

    public void sendFeedback(final String email, final String subject) {
        AppUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                AsyncSendFeedback asyncSendFeedback = new AsyncSendFeedback(email, subject);
                asyncSendFeedback.execute();
            }
        });
    }

	/**
	 * Builds the send intent off the UI thread, since the log file copy happens there. With the
	 * view-type constructor, email and subject stay null. That gives the default recipient, a
	 * subject taken from the engine, and the log attached.
	 */
	private class AsyncSendFeedback extends AsyncTask<Void, Void, Intent> {
	    private R66Activity activity;
	    private int viewType = -1;
	    private String mEmail;
	    private String mSubject;
	    
		public AsyncSendFeedback(R66Activity activity, int viewType) {
			super();
			this.activity = activity;
			this.viewType = viewType;
		}
		
	    public AsyncSendFeedback(String email, String subject) {
	        mEmail = email;
	        mSubject = subject;
        }

		@Override
		protected void onPreExecute() {
			// Progress is shown here and hidden in onPostExecute after the chooser starts.
			setProgressViewVisibility(true);
		}

		@Override
		protected Intent doInBackground(Void... params) {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
            String[] mailto = new String[1];
            mailto[0] = "support@maker.example";
            // A non-empty email replaces the default recipient. A null or empty email keeps the
            // default.
            if (mEmail != null && mEmail.length() > 0)
            {
                mailto[0] = mEmail;
            }
			sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, mailto);
			StringBuffer subject = new StringBuffer();
			// A null subject asks the engine for one. An empty or null engine subject leaves the
			// subject blank. A given empty subject also leaves it blank.
			if (mSubject == null) {
			    String userFeedback = Native.getEmailSubject("516AAF6", 0);
				if (userFeedback != null && userFeedback.length() > 0) {
					subject.append(userFeedback);
				}
            } else {
			    if (mSubject.length() > 0)
                    subject.append(mSubject);
            }
			sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject.toString());
			sendIntent.setType("message/rfc822");

			// The body and the log attachment are added only when no recipient email was passed
			// in.
			if (mEmail == null) {
                StringBuffer emailBody = new StringBuffer();
                emailBody.append("\n\n").append(subject);

                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody.toString());
                String publicLogPath = AppUtils.getApplicationPublicFilesAbsolutePath("phoneLog.txt");
                String privateLogPath = R66Application.getInstance().getLogFilePath();
                // The private log is copied to the app's public files path, and that copy is the
                // file attached to the mail.
                AppUtils.copyFile(privateLogPath, publicLogPath);
                R66Log.debug(this, "publicLogPath = " + publicLogPath);
                if (publicLogPath != null) {
                    File f = new File(publicLogPath);
                    f.deleteOnExit();
                    sendIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(f));
                }
            }

			return sendIntent;
		}

		@Override
		protected void onPostExecute(Intent sendIntent) {
			if(sendIntent == null && viewType != -1)
				Native.createUnmanagedViewFailed(viewType);
			else {
				startActivity(Intent.createChooser(sendIntent, getText(R.string.eStrSelect)));
                setProgressViewVisibility(false);
			}
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The base dispatch runs first, so normal key handling, including onKeyUp, is not
		// affected. Its return value is passed on unchanged.
		boolean shouldNotify = super.dispatchKeyEvent(event);
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		R66Application app = getR66Application();
		if (app != null) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_UP:
				// Only ACTION_DOWN notifies the application. A held key sends repeated down
				// events, and each one notifies again.
				if (action == KeyEvent.ACTION_DOWN)
					app.onVolumeKeyPressed();
				break;
			}
		}

		return shouldNotify;
	}

    /**
     * Does nothing in this class. The billing result path and showBillingErrorDialog call it, so a
     * subclass that overrides it can hide its own progress indicator.
     */
    protected void setProgressVisibilityState(boolean visible) {

    }

    public static void requestCloudSyncAuthorization() {
        R66Log.debug(R66Activity.class, "R66Activity.requestCloudSyncAuthorization(): NetworkingManager.isConnected() = " + NetworkingManager.getInstance().isConnected(), new Object[0]);
        // An existing client is reused unless it never connected. setCanReconnect then lets
        // onResume and NetworkListener reconnect later.
        if (cloudSync == null || cloudSync.neverConnected())
            cloudSync = new CloudSync();

        cloudSync.setCanReconnect();

        // Acts at once only in the foreground with a network. Otherwise the reconnect is left to
        // onResume or a connectivity change.
        if (R66Application.getInstance().isAppInForeground() && NetworkingManager.getInstance().isConnected()) {
            if (cloudSync.needsAuthorization())
                cloudSync.askForAuthorization();
            else
            if (cloudSync.isDisconnected())
                cloudSync.connect();
        }
    }

    public static CloudSync getCloudSyncInstance() {
        return cloudSync;
    }

    public static void requestGooglePlusAuthorization(boolean forceLogIn) {
        R66Log.debug(R66Activity.class, "R66Activity.requestGooglePlusAuthorization()", new Object[0]);
        if (GooglePlus.isFeatureSupported()) {
            // For a forced login on a client that has connected before: if it is now disconnected,
            // it is told to clear its account and connect, and the static reference is dropped
            // before returning. If it is connected, its default account is cleared and a new
            // client is created below.
            if (forceLogIn && googlePlus != null && !googlePlus.neverConnected()) { // force re-authentication
                if (!googlePlus.isConnected()) {
                    googlePlus.requestClearAccount();
                    googlePlus.connect();
                    googlePlus = null;
                    return;
                }
                googlePlus.clearDefaultAccount();
                googlePlus = null;
            }
            if (googlePlus == null || googlePlus.neverConnected())
                googlePlus = new GooglePlus();

            // Authorization is tried before connect, and only while the app is in the foreground.
            if (R66Application.getInstance().isAppInForeground()) {
                if (googlePlus.needsAuthorization())
                    googlePlus.askForAuthorization();
                else if (googlePlus.isDisconnected())
                    googlePlus.connect();
            }
        }
    }

    public static void readGooglePlusAccountDetails(boolean bCanRead) {
        if (googlePlus != null)
            googlePlus.readAccountDetails(bCanRead);
    }
    
    /**
     * Static, so it holds no activity and can outlive every screen. Only connectivity changes are
     * acted on; the Wi-Fi and service callbacks do nothing.
     */
    static class NetworkListener implements NetworkingManager.INetworkListener {
        @Override
        public void onConnectivityChange(int type, boolean connected) {
            R66Log.debug(this, "R66Activity.onConnectivityChange(): connectionType = " + type + ", connected = " + connected);
            if (connected) {
                // give a few seconds to establish connection
                AppUtils.runDelayedOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        R66Log.debug(this, "R66Activity.onConnectivityChange(): run()");
                        // The conditions are checked again when the delayed task runs, because the
                        // foreground state or the CloudSync instance may have changed during the
                        // 5000 ms wait.
                        if (cloudSync != null && cloudSync.canReconnect() && R66Application.getInstance().isAppInForeground()) {
                            if (cloudSync.needsAuthorization())
                                cloudSync.askForAuthorization();
                            else if (cloudSync.isDisconnected())
                                cloudSync.connect();
                        }
                    }
                }, 5000);
            }
        }

        @Override
        public void onWiFiStateChange(int currentState, int previousState) {

        }

        @Override
        public void onWiFiNetworkStateChange(int state) {

        }

        @Override
        public void onWiFiScanResults() {

        }

        @Override
        public void onNetworkServiceStateChange(boolean registeredOnNetwork) {

        }
    }

    /**
     * Attaches the file at the given path to a mail with a fixed recipient, subject and body, and
     * sends it through a chooser.
     */
    public void sendNativeCrashEmail(String xResult){
    	
    	File f = new File(xResult);
		R66Log.error(this, "sendNativeCrashEmail");
   		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("application/e-mail");
		String[] mailto = new String[1];
		mailto[0] = "developer@maker.example";
		sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, mailto);
		
		sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "NativeCrash");
		StringBuilder builder = new StringBuilder();
		builder.append("\n\nNativeCrash");
		builder.append("Magic Earth Pro 7.1.17.35.516AAF6.588A1D9");

		sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, builder.toString());	
		sendIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(f));
		startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.eStrSelect)));    
    }

    public void checkIfIabIsSupported() {

    }

    public void buyItem(String sku, boolean subscription) {
        R66Log.debug(this, "R66Activity::buyItem() - calling default no operation method!");
    }

    /**
     * Read elsewhere to find out whether either GPS prompt is currently on screen.
     */
    public boolean isShowingGPSDialog() {
        return isShowingGPSDialog;
    }

    public void setShowingGPSDialog(boolean showingGPSDialog) {
        isShowingGPSDialog = showingGPSDialog;
    }
}
