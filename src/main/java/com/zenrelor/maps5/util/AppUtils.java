package com.zenrelor.maps5.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AlertDialog.Builder;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zenrelor.maps5.R;
import com.zenrelor.maps5.actionbar.R66ActionBarActivity;
import com.zenrelor.maps5.app.ISocialNetworkListener;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.map.MapActivity;
import com.zenrelor.maps5.network.NetworkingManager;
import com.zenrelor.maps5.network.ProxyConfiguration;
import com.zenrelor.maps5.network.ProxyUtils;
import com.zenrelor.maps5.search2.contacts.ContactDataField;
import com.zenrelor.maps5.search2.contacts.ContactsHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

/********************************************************************************************
 * AppUtils - General utility functions used by application UI components.
 ********************************************************************************************/
public class AppUtils {
  /**
   * Registers with GCM on an AsyncTask worker thread. On success the id goes into the static
   * regId, is passed to the native layer, then stored in preferences. An IOException or
   * SecurityException returns false, and neither step happens.
   */
  static class RegisterGCMInBackground extends AsyncTask<Void, Void, Boolean> {
    public RegisterGCMInBackground(Context context) {
      this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      try {
        // gcm belongs to this task instance, so each new task fetches the instance again.
        if (gcm == null) {
          gcm = GoogleCloudMessaging.getInstance(context);
        }

        regId = gcm.register(SENDER_ID);
        R66Log.debug(AppUtils.class, "AppUtils.registerGMCInBackground() - Device registered");

        // Send the registration ID to the backend.
        sendGCMRegistrationIdToBackend();
        // Persist the regID ID in application's shared preferences, so it can be used in later.
        storeGCMRegistrationId();
        return true;
      } catch (IOException ex) {
        ex.printStackTrace();
      } catch (SecurityException e) {
        e.printStackTrace();
      }
      return false;
    }

    private GoogleCloudMessaging gcm;
    private Context context;
  }

  public static final String PREFS_NAME = "R66_preferences";

  // Keys for the last restore transaction times.
  public static final String RESTORE_TIME = "last_restore_transaction_time";
  public static final String RESTORE_TIME_BACKUP = "last_restore_transaction_time_backup";

  public static final String STRING_EMPTY = "";

  /**
   * Preference key under which the GCM registration id is stored.
   */
  private static final String GCM_REG_ID = "com.zenrelor.gmc.registration.id";
  private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
  /**
   * Written on the registration task's worker thread and on the thread calling
   * registerForGoogleCloudMessaging.
   */
  private static String regId;
  /**
   * Request code of the Play services resolution dialog shown by checkPlayServices.
   */
  private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

  // An enum represeinting the type of action received when the app is resumed
  public enum EReceivedActionType {
    ERATUrl, ERATContactData;
  }

  // Bundle keys for the notification data:
  private static final String NOTIFICATION_TITLE = "title";
  private static final String NOTIFICATION_MESSAGE = "message";
  private static final String NOTIFICATION_URI = "uri";

  /* Resources folder existence indicator:
   * - TRUE if a resources folder already existed at startup
   * - this will be determined at startup
   */
  private static boolean bHasDataFolderAtStartup = false;
  /**
   * Cached storage data
   */
  private static StorageLocator.Storage[] storageLocations = null;

  /**
   * The last heads-up notification id: -1 until the first one is shown, then 308 and upward.
   */
  private static int nPrevHeadUpNotificationId = -1;
  /**
   * First heads-up id; later ones count upward from here.
   */
  private static final int APPLICATION_HEAD_UP_NOTIFICATION_ID = 308;
  /**
   * One fixed id is shared by the status-bar icon and navigation instructions, so either replaces
   * the other.
   */
  private static final int APPLICATION_ICON_NOTIFICATION_ID = 307;
  private static final String RESOURCES_DIR_NAME = "MAGICEARTHPRO"; // Name of the resources directory
  private static final String OLD_RESOURCES_DIR_NAME = "ROUTE66_V11"; // Name of a previous resources directory, for restoring old landmarks and recent locations
  public static String APP_RES_PATH_PHONE; // Loction for resource files on phone
  public static String APP_RES_PATH_MMC; // Loction for resource files on external SD card
  public static String APP_OLD_RES_PATH_PHONE; // Loction for old resource files on phone
  public static String APP_OLD_RES_PATH_MMC; // Loction for old resource files on external SD card
  /**
   * Read by the delayed runnable in displayNavigationInstructionInStatusBar to choose between
   * restoring the icon and removing the entry.
   */
  private static boolean isApplicationIconShownInStatusBar = false;
  private static String PACKAGE_NAME; // The current installed package name
  private static ContactDataField mContactData; // the contact data received when the app is resumed
  private static EReceivedActionType receivedActionType; // the received action type when the app is resumed
  private static String mIntentURI; // the URL received when the app is resumed
  private static Timer handleReceivedActionTimer; // timer for handling the received action once no social network request is in progress
  private static MyTimerTask handleReceivedActionTask; // timer task for handling the received action once no social network request is in progress

  // Flag indicates that the application is currently in the foreground.
  public static boolean foreground = false;
  // Flag indicates that the application is preparing to access an action.
  public static boolean executeAction = false;

  public enum SocialNetworkType {
    ESNTFacebook, ESNTTwitter, ESNTGooglePlus, ESNTEmail;
  }

  /**
   * Performs any necessary initializations.
   */
  public static void init() {

    // Get current package name:
    R66Application appInstance = R66Application.getInstance();
    if (appInstance != null) {
      // Stays null when no application instance exists yet.
      PACKAGE_NAME = appInstance.getPackageName();
      if (PACKAGE_NAME != null) {
        R66Log.debug(AppUtils.class, "AppUtils.init(): PACKAGE_NAME = " + PACKAGE_NAME);
      }
    }

    // setStoragePaths builds the old-style download path from PACKAGE_NAME, so the package name
    // must be read first.
    setStoragePaths();
  }

  /**
   * Migrates landmarks, recent locations and map placeholders from the folder named
   * oldResourceDirName, next to the current resources folder, into the current Data folder. It
   * acts only when crtResourceDirName is RESOURCES_DIR_NAME and an old Landmarks/Home.lmk exists.
   */
  private static void copyOldResources(String crtResourceDirName, String oldResourceDirName) {
    String oldPath = null;
    String oldPathMMC = null;
    String oldPathPhone = null;
    boolean bCopyingTo15 = RESOURCES_DIR_NAME.equals(crtResourceDirName);
    int nPathIdx = 0;

    if (bCopyingTo15) {
      if ((APP_RES_PATH_MMC != null) && (APP_RES_PATH_MMC.length() > 0)) {
        nPathIdx = APP_RES_PATH_MMC.indexOf(crtResourceDirName);
        // The index must be positive, so the directory name has to follow a parent path. For a
        // volume path P, P/MAGICEARTHPRO/ yields P/ROUTE66_V11/Data/.
        if (nPathIdx > 0) {
          oldPathMMC = APP_RES_PATH_MMC.substring(0, nPathIdx) + oldResourceDirName + File.separator + "Data" + File.separator;
          // Old resources are restored only if the old Home landmark exists:
          String homePath = oldPathMMC + "Landmarks" + File.separator + "Home.lmk";
          R66Log.debug(AppUtils.class, "AppUtils.copyOldResources(): homePath = " + homePath);
          if (new File(homePath).exists()) {
            oldPath = oldPathMMC;
          }
        }
      }

      if ((APP_RES_PATH_PHONE != null) && (APP_RES_PATH_PHONE.length() > 0)) {
        // Check if there is any of old resources that we can restore:
        nPathIdx = APP_RES_PATH_PHONE.indexOf(crtResourceDirName);
        if (nPathIdx > 0) {
          oldPathPhone = APP_RES_PATH_PHONE.substring(0, nPathIdx) + oldResourceDirName + File.separator + "Data" + File.separator;
          // The phone path is used only if no old resources were found on the SD card:
          if (oldPath == null) {
            String homePath = oldPathPhone + "Landmarks" + File.separator + "Home.lmk";
            R66Log.debug(AppUtils.class, "AppUtils.copyOldResources(): homePath = " + homePath);
            if (new File(homePath).exists()) {
              oldPath = oldPathPhone;
            }
          }
        }
      }

      // Get old resources, if any:
      if (oldPath != null) {
        String newPath;
        // New data goes to the SD-card folder when one is known, otherwise to the phone folder.
        newPath = (APP_RES_PATH_MMC != null) && (APP_RES_PATH_MMC.length() > 0) ? APP_RES_PATH_MMC
            : APP_RES_PATH_PHONE;

        if ((newPath != null) && (newPath.length() > 0)) {
          newPath = newPath + "Data" + File.separator;
          R66Log.debug(AppUtils.class, "AppUtils.copyOldResources(): oldPathMMC = " + oldPathMMC);
          R66Log.debug(AppUtils.class, "AppUtils.copyOldResources(): oldPathPhone = " + oldPathPhone);
          R66Log.debug(AppUtils.class, "AppUtils.copyOldResources(): oldPath = " + oldPath);
          R66Log.debug(AppUtils.class, "AppUtils.copyOldResources(): newPath = " + newPath);
          // Create new resources folders from old ones:
          restoreOldResourceFileSync(newPath, oldPath, "Landmarks", false);
          // Landmarks come only from the chosen oldPath. Recent entries are copied from both old
          // locations, phone last, so a same-named phone file replaces the SD-card one. Sources
          // are kept here; AsyncDelete removes them afterwards.
          restoreOldResourceFileSync(newPath, oldPathMMC, "Recent", false);
          restoreOldResourceFileSync(newPath, oldPathPhone, "Recent", false);
          // Only empty files named after the old Maps contents are created under MapsNavigate; the
          // map data itself is not copied.
          createEmptyOldResourceFilesSync(newPath, oldPathMMC, "MapsNavigate", "Maps");
          createEmptyOldResourceFilesSync(newPath, oldPathPhone, "MapsNavigate", "Maps");
        }
      }
    }
  }

  // Determine resources folder:
  private static void setStoragePaths() {
    // Using StorageLocator:
    if (storageLocations == null) {
      // The volume list is computed once per process and reused by later calls.
      storageLocations = StorageLocator.listStorageLocations();
    }

    if ((storageLocations != null) && (storageLocations.length > 0)) {
      String externVolPath = null;
      String internVolPath = null;

      // Keeps the first internal-or-phone volume and the first external SD volume, in list order;
      // later volumes of the same kind are ignored.
      for (StorageLocator.Storage storageLocation : storageLocations) {
        File resourcesLocation = new File(storageLocation.getPath(), RESOURCES_DIR_NAME);
        switch (storageLocation.getType()) {
          case INTERNAL_SD:
          case PHONE:
            if (internVolPath == null) {
              internVolPath = resourcesLocation.getAbsolutePath();
            }
            break;
          case EXTERNAL_SD:
            if (externVolPath == null) {
              externVolPath = resourcesLocation.getAbsolutePath();
            }
            break;
          default:
            // We don't look for resources on other volumes
            break;
        }
        // Both kinds are found, and the rest of the list cannot change the result.
        if ((internVolPath != null) && (externVolPath != null)) {
          break;
        }
      }

      APP_RES_PATH_PHONE = internVolPath != null ? internVolPath + File.separator : null;
      APP_RES_PATH_MMC = externVolPath != null ? externVolPath + File.separator : null;
    } else {
      // If no storage location is found, we fall back to the external storage directory:
      R66Log.error(AppUtils.class, "Could not find any storage location");
      // With no located volume only the SD-card path is set, under
      // Environment.getExternalStorageDirectory(); the phone path stays null.
      APP_RES_PATH_PHONE = null;
      File resourcesLocation = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
          RESOURCES_DIR_NAME);
      APP_RES_PATH_MMC = resourcesLocation.getAbsolutePath() + File.separator;
    }

    // String.replace swaps every occurrence of the directory name. For a volume path P,
    // P/MAGICEARTHPRO/ becomes P/ROUTE66_V11/.
    APP_OLD_RES_PATH_PHONE = APP_RES_PATH_PHONE != null ? APP_RES_PATH_PHONE.replace(RESOURCES_DIR_NAME,
        OLD_RESOURCES_DIR_NAME) : null;
    APP_OLD_RES_PATH_MMC = APP_RES_PATH_MMC != null ? APP_RES_PATH_MMC.replace(RESOURCES_DIR_NAME,
        OLD_RESOURCES_DIR_NAME) : null;

    // Create resources folder(s):
    if ((APP_RES_PATH_PHONE != null) && (APP_RES_PATH_PHONE.length() > 0)) {
      File fFile = new File(APP_RES_PATH_PHONE);
      // bHasDataFolderAtStartup becomes true if either folder already existed; a folder created
      // just now does not count.
      boolean bNewResDir = !fFile.exists();

      if (bNewResDir) {
        fFile.mkdirs();
      } else {
        // There's an existing Data Folder!
        bHasDataFolderAtStartup = true;
      }
    }

    // Tracks the SD-card folder alone; the old-style move below runs only when that folder was
    // newly created.
    boolean bHasSDCardDataFolderAtStartup = false;
    if ((APP_RES_PATH_MMC != null) && (APP_RES_PATH_MMC.length() > 0)) {
      File fFile = new File(APP_RES_PATH_MMC);
      boolean bNewResDir = !fFile.exists();

      if (bNewResDir) {
        fFile.mkdirs();
      } else {
        // There's an existing Data Folder!
        bHasDataFolderAtStartup = true;
        bHasSDCardDataFolderAtStartup = true;
      }
    }

    // Runs only when neither resources folder existed before this start, so old data is migrated
    // into freshly created folders and never over an existing installation.
    if (!hasDataFolderAtStartup()) {
      copyOldResources(RESOURCES_DIR_NAME, OLD_RESOURCES_DIR_NAME);
      // Asynchronously delete old resources folders (the old app data directory):
      AsyncDelete asyncDelete = new AsyncDelete(APP_OLD_RES_PATH_PHONE, APP_OLD_RES_PATH_MMC);
      asyncDelete.execute((Void) null);
    }
    if (!bHasSDCardDataFolderAtStartup) {
      if (StorageLocator.shouldCopyResourcesFromSDCardRootToAppDownloadFolder()) {
        R66Log.debug(AppUtils.class, "AppUtils.setStoragePaths(): APP_RES_PATH_MMC = " + APP_RES_PATH_MMC);
        // We look for resources in the old-style path on the SDCard:
        StringBuffer sb = new StringBuffer(256);
        // Builds Android/data/PACKAGE/files/Download/MAGICEARTHPRO, the app download folder
        // expected inside APP_RES_PATH_MMC.
        sb.append("Android").append(File.separator).append("data").append(File.separator);
        sb.append(PACKAGE_NAME).append(File.separator).append("files").append(File.separator).
            append(Environment.DIRECTORY_DOWNLOADS);
        sb.append(File.separator).append(RESOURCES_DIR_NAME);
        // APP_RES_PATH_MMC must be non-null here, and a match at index 0 is ignored.
        int nPathIdx = APP_RES_PATH_MMC.indexOf(sb.toString());
        if (nPathIdx > 0) {
          // Keeps the volume prefix and appends the directory name.
          // P/Android/data/PACKAGE/files/Download/MAGICEARTHPRO/ gives P/MAGICEARTHPRO/, the
          // folder at the volume root.
          String oldPathMMC = APP_RES_PATH_MMC.substring(0, nPathIdx) + RESOURCES_DIR_NAME + File.separator;
          File oldPathFile = new File(oldPathMMC);
          if (oldPathFile.exists()) {
            R66Log.debug(AppUtils.class, "AppUtils.setStoragePaths(): oldPathMMC = " + oldPathMMC);
            // There is a resource path using the old style... we need to move it to the new location:
            String oldPath = oldPathMMC + "Data" + File.separator;
            String newPath = APP_RES_PATH_MMC + "Data" + File.separator;
            String phonePath = APP_RES_PATH_PHONE + "Data" + File.separator;
            String phoneRecentPath = phonePath + "Recent";
            String phoneLandmarksPath = phonePath + "Landmarks";
            // First copy old-style locations to MMC path:
            restoreOldResourceFileSync(newPath, phonePath, "Landmarks", true);
            // Delete old-style Landmarks, because they are copied to the new location:
            File phoneLandmarks = new File(phoneLandmarksPath);
            // File.delete removes a directory only when it is empty, so this succeeds only if
            // every landmark file was moved out; otherwise the folder stays.
            phoneLandmarks.delete();
            // Recent entries from the root-level folder and from the phone folder are moved into
            // the new folder. A later file with the same name replaces an earlier one.
            restoreOldResourceFileSync(newPath, oldPath, "Recent", true);
            restoreOldResourceFileSync(newPath, phonePath, "Recent", true);
            // Delete old-style recent locations
            File phoneRecent = new File(phoneRecentPath);
            phoneRecent.delete();
            // Points the old MMC path at the root-level folder that was just emptied.
            APP_OLD_RES_PATH_MMC = oldPathMMC;
          }
        }
      }
    }
  }

  // Recursively looks under resDir for a directory named targetDirName and returns its absolute path, or null
  private static String getDirPath(String resDir, String targetDirName) {
    // Depth-first search. resDir matches if its own name equals targetDirName; otherwise children
    // are searched in listFiles order and the first match wins. For example, OLD/Data/ with Recent
    // yields OLD/Data/Recent. Returns null for a null or empty resDir, a missing directory or no
    // match.
    File f;
    String dirPath = null;

    if (resDir != null && resDir.length() != 0) {
      f = new File(resDir);
      if (f.exists() && f.isDirectory()) {
        if (f.getName().equals(targetDirName)) {
          dirPath = f.getAbsolutePath();
        } else {
          // look for the target directory among the children
          File[] files = f.listFiles();
          if (files != null && files.length > 0) {
            for (File fileEntry : f.listFiles()) {
              dirPath = getDirPath(fileEntry.getAbsolutePath(), targetDirName);
              if (dirPath != null && !dirPath.equals(STRING_EMPTY)) {
                return dirPath;
              }
            }
          }
        }
      }
    }
    return dirPath;
  }

  /**
   * Width and height are scaled independently, so the aspect ratio is not kept: a 64x64 resource
   * resized to 32x48 uses factors 0.5 and 0.75.
   */
  public static Drawable resizeImage(Context ctx, int drawableId, int width, int height) {

    Bitmap imageBitmap = BitmapFactory.decodeResource(ctx.getResources(), drawableId);
    int oldWidth = imageBitmap.getWidth();
    int oldHeight = imageBitmap.getHeight();

    int newWidth = width;
    int newHeight = height;

    // calculate the scale
    float scaleWidth = ((float) newWidth) / oldWidth;
    float scaleHeight = ((float) newHeight) / oldHeight;

    // createa matrix for the manipulation
    Matrix matrix = new Matrix();
    // resize the bit map
    matrix.postScale(scaleWidth, scaleHeight);

    // recreate the new Bitmap
    Bitmap resizedBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, oldWidth, oldHeight, matrix, true);

    // make a Drawable from Bitmap to allow to set the BitMap
    // to the ImageView, ImageButton or what ever
    return new BitmapDrawable(resizedBitmap);
  }

  /**
   * Shows a toast short message.
   * 
   * @param c Context to use.
   * @param resId Text's resource id.
   */
  public static void showToastShort(Context c, int resId) {
    showToastShort(c, resId, false);
  }

  /**
   * Shows a toast short message.
   * 
   * @param c Context to use.
   * @param text The text to display.
   */
  public static void showToastShort(Context c, String text) {
    showToastShort(c, text, false);
  }

  /**
   * Shows toast short message.
   * 
   * @param c The activity context.
   * @param text The string text to display.
   * @param showOnTop If the toast should be displayed on the screen top.
   */
  private static void showToastShort(Context c, String text, boolean showOnTop) {
    Toast t = Toast.makeText(c, text, Toast.LENGTH_SHORT);

    if (showOnTop) {
      // Top-centred with no offset; otherwise the toast keeps its default position.
      t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    t.show();
  }

  /**
   * Shows toast short message.
   * 
   * @param c The activity context.
   * @param resId The strings resource id.
   * @param showOnTop If the toast should be displayed on the screen top.
   */
  public static void showToastShort(Context c, int resId, boolean showOnTop) {
    Toast t = Toast.makeText(c, resId, Toast.LENGTH_SHORT);

    if (showOnTop) {
      t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    t.show();
  }

  /**
   * Show a specific message.
   * 
   * @param c Used context.
   * @param msg Message to show.
   * @param title Message's title.
   */
  public static void showMessage(final Context c, final int msg, final int title) {
    showMessage(c, msg, title, false);
  }

  /**
   * Show a specific message.
   * 
   * @param c Used context.
   * @param msg Message to show.
   * @param title Message's title.
   * @param finishActivity True if must finish the actual activity.
   */
  public static void showMessage(final Context c, final int msg, final int title, final boolean finishActivity) {
    showMessage(c, msg, title, finishActivity, false);
  }

  /**
   * Show a specific message.
   * 
   * @param c Used context.
   * @param msg Message to show.
   * @param title Message's title.
   * @param finishActivity True if must finish the actual activity.
   * @param showOkButton If must show an OK button to confirm activity closing.
   */
  public static void showMessage(final Context c, final int msg, final int title, final boolean finishActivity, final boolean showOkButton) {

    // When finishActivity is true, c must be an Activity, since both cancel and OK cast it. A
    // title of -1 means no title. Without the OK button the dialog closes only by cancelling.
    AlertDialog.Builder builder = new AlertDialog.Builder(c);
    builder.setMessage(UIUtils.getLargeResizedText(msg)).setOnCancelListener(new DialogInterface.OnCancelListener() {

      @Override
      public void onCancel(DialogInterface dialog) {
        if (finishActivity) {
          ((Activity) c).finish();
        }
      }
    });

    if (title != -1) {
      builder.setTitle(title);
    }

    if(showOkButton) {
      builder.setPositiveButton(UIUtils.getXLargeResizedText(R.string.eStrOk),
          new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
              if (finishActivity) {
                ((Activity) c).finish();
              }
            }
          });
    }

    AlertDialog alertDialog = builder.create();
    alertDialog.show();
  }

  /**
   * Show a specific message.
   * 
   * @param c Used context.
   * @param msg Message to show.
   * @param title Message's title.
   * @param finishActivity True if must finish the actual activity.
   */
  public static void showMessage(final Context c, final String msg, final int title, final boolean finishActivity) {

    // When finishActivity is true, c must be an Activity; a title of -1 means no title, and only
    // cancelling closes it.
    AlertDialog.Builder builder = new AlertDialog.Builder(c);
    builder.setMessage(UIUtils.getLargeResizedText(msg)).setOnCancelListener(new DialogInterface.OnCancelListener() {

      @Override
      public void onCancel(DialogInterface dialog) {
        if (finishActivity) {
          ((Activity) c).finish();
        }
      }
    });

    if (title != -1) {
      builder.setTitle(title);
    }

    AlertDialog alertDialog = builder.create();
    alertDialog.show();
  }

  /**
   * Create an AlertDialog based on an error code.
   * 
   * @param c Used context.
   * @param error Error to use to determine dialog message.
   * @param cancelListener Listener for dialog cancelation.
   * @param okListerned Listener for OK button.
   */
  public static Dialog createErrorDlg(final Context c, int error, OnCancelListener cancelListener, OnClickListener okListerned) {
    return createErrorDlg(c, R66Error.fromInt(error), cancelListener, okListerned);
  }

  /**
   * Create an AlertDialog based on an error code.
   * 
   * @param c Used context.
   * @param error Error to use to determine dialog message.
   * @param cancelListener Listener for dialog cancelation.
   * @param okListerned Listener for OK button.
   */
  public static Dialog createErrorDlg(final Context c, R66Error error, OnCancelListener cancelListener, OnClickListener okListerned) {
    // A null error falls back to the general error message.
    return createErrorDlg(c, c.getString(error == null ? R.string.eStrErrMsgKGeneral : error.description), cancelListener, okListerned);
  }

  /**
   * Create an AlertDialog with an error message.
   * 
   * @param c Used context.
   * @param error The error message.
   * @param cancelListener Listener for dialog cancelation.
   * @param okListerned Listener for OK button.
   */
  public static Dialog createErrorDlg(Context c, String error, OnCancelListener cancelListener, OnClickListener okListerned) {
    // The OK button is attached as the negative button, so okListerned receives
    // DialogInterface.BUTTON_NEGATIVE.
    return new AlertDialog.Builder(c).setMessage(UIUtils.getLargeResizedText(error))
        .setNegativeButton(UIUtils.getXLargeResizedText(R.string.eStrOk), okListerned)
        .setOnCancelListener(cancelListener).create();
  }

  /**
   * Show error message
   * 
   * @param c Used context.
   * @param errorCode Error code to use to determine dialog message.
   * @param finishActivity True if must finish the actual activity.
   */
  public static void showError(Context c, int errorCode, boolean finishActivity) {
    showError(c, R66Error.fromInt(errorCode), finishActivity);
  }

  /**
   * Determine if a given error code is a networking error
   * 
   * @param errorCode The error code to check.
   */
  public static boolean isNetworkingError(int errorCode) {
    return isNetworkingError(R66Error.fromInt(errorCode));
  }

  /**
   * Determine if a given error is a networking error
   *
   * @param error The error to check.
   */
  public static boolean isNetworkingError(R66Error error) {
    // A null error matches none of these and counts as non-networking.
    return R66Error.KNoConnection.equals(error)
        || R66Error.KConnection.equals(error)
        || R66Error.KConnectionRequired.equals(error)
        || R66Error.KSendFailed.equals(error)
        || R66Error.KRecvFailed.equals(error)
        || R66Error.KNetworkCouldntResolveHost.equals(error)
        || R66Error.KNetworkCouldntResolveProxy.equals(error)
        || R66Error.KNetworkCouldntResume.equals(error)
        || R66Error.KNetworkTimeout.equals(error)
        || R66Error.KNetworkFailed.equals(error);
  }

  /**
   * Show error message
   * 
   * @param c Used context.
   * @param error Error to use to determine dialog message.
   * @param finishActivity True if must finish the actual activity.
   */
  public static void showError(final Context c, R66Error error, final boolean finishActivity) {
    // If we have a networking error, display an error message with a button to open
    // Wireless Settings
    if (isNetworkingError(error)) {
      // Networking errors get the dialog with a Settings button instead of the plain OK dialog.
      Dialog dlg = createNetworkErrorDialog(c, finishActivity);
      dlg.show();
    } else {
      OnCancelListener cancelListener = new OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          if (finishActivity) {
            ((Activity) c).finish();
          }
        }
      };

      OnClickListener okListerned = new OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          if (finishActivity) {
            ((Activity) c).finish();
          }
        }
      };

      createErrorDlg(c, error, cancelListener, okListerned).show();
    }
  }

  /**
   * Call showPositiveNegativeDialog with OK + Cancel
   * 
   * @param context
   * the context
   * @param messageId
   * the text message id
   * @param listener
   * the listener
   */
  public static void showOkCancelDialog(Context context, int messageId, OnClickListener listener) {
    showPositiveNegativeDialog(context, messageId, R.string.eStrOk, R.string.eStrCancel, listener);
  }

  /**
   * Call showPositiveNegativeDialog with OK + Cancel
   * 
   * @param context
   * the context
   * @param message
   * the text message
   * @param listener
   * the listener
   */
  public static void showOkCancelDialog(Context context, String message, OnClickListener listener) {
    Resources res = context.getResources();
    showPositiveNegativeDialog(context, message, res.getString(R.string.eStrOk), res
        .getString(R.string.eStrCancel), listener);
  }

  /**
   * Call showPositiveNegativeDialog with Yes + No
   * 
   * @param context
   * the context
   * @param messageId
   * the text message id
   * @param listener
   * the listener
   */
  public static void showYesNoDialog(Context context, int messageId, OnClickListener listener) {
    showPositiveNegativeDialog(context, messageId, R.string.eStrYes, R.string.eStrNo, listener);
  }

  /**
   * Create showPositiveNegativeDialog with Yes + No
   *
   * @param context
   * the context
   * @param messageId
   * the text message id
   * @param listener
   * the listener
   */
  public static Dialog createYesNoDialog(Context context, int messageId, OnClickListener listener) {
    return createPositiveNegativeDialog(context, messageId, R.string.eStrYes, R.string.eStrNo, listener);
  }

  /**
   * Call showPositiveNegativeDialog with Yes + No
   * 
   * @param context
   * the context
   * @param message
   * the text message
   * @param listener
   * the listener
   */
  public static void showYesNoDialog(Context context, String message, OnClickListener listener) {
    Resources res = context.getResources();
    showPositiveNegativeDialog(context, message, res.getString(R.string.eStrYes), res
        .getString(R.string.eStrNo), listener);
  }

  /**
   * Show a Dialog with two options (buttons)
   * 
   * @param context
   * the context
   * @param messageId
   * the text message id
   * @param positiveBtnTextId
   * text name for first button (positive)
   * @param negativeBtnTextId
   * text name for second button (negative)
   * @param listener
   * the listener
   */
  public static AlertDialog showPositiveNegativeDialog(Context context, int messageId, int positiveBtnTextId, int negativeBtnTextId,
                                                       OnClickListener listener) {
    AlertDialog dialog = createPositiveNegativeDialog(context, messageId, positiveBtnTextId,
        negativeBtnTextId, listener);
    dialog.show();
    return dialog;
  }

  /**
   * Create a Dialog with two options (buttons) (this does not display the dialog box)
   *
   * @param context
   * the context
   * @param messageId
   * the text message id
   * @param positiveBtnTextId
   * text name for first button (positive)
   * @param negativeBtnTextId
   * text name for second button (negative)
   * @param listener
   * the listener
   */
  public static AlertDialog createPositiveNegativeDialog(Context context, int messageId, int positiveBtnTextId, int negativeBtnTextId,
      OnClickListener listener) {
    // Not cancelable: back presses and outside touches do nothing, so a button is the only way to
    // close it. Both buttons share one listener, which tells them apart by the which argument.
    Builder dialogBuilder = new AlertDialog.Builder(context);

    dialogBuilder.setMessage(UIUtils.getLargeResizedText(messageId));
    dialogBuilder.setPositiveButton(UIUtils.getXLargeResizedText(positiveBtnTextId), listener);
    dialogBuilder.setNegativeButton(UIUtils.getXLargeResizedText(negativeBtnTextId), listener);
    dialogBuilder.setCancelable(false);
    return dialogBuilder.create();

  }

  /**
   * Create a Dialog with two options (buttons) (this does not display the dialog box)
   * 
   * @param context the context
   * @param message the text message
   * @param positiveBtnText text name for first button (positive)
   * @param negativeBtnText text name for second button (negative)
   * @param listener the listener
   */
  public static AlertDialog createPositiveNegativeDialog(Context context, String message, String positiveBtnText, String negativeBtnText,
      OnClickListener listener) {
    // Same rules as the resource-id version: not cancelable, with one listener for both buttons.
    Builder dialogBuilder = new AlertDialog.Builder(context);
    dialogBuilder.setMessage(UIUtils.getLargeResizedText(message));
    dialogBuilder.setPositiveButton(UIUtils.getXLargeResizedText(positiveBtnText), listener);
    dialogBuilder.setNegativeButton(UIUtils.getXLargeResizedText(negativeBtnText), listener);
    dialogBuilder.setCancelable(false);
    return dialogBuilder.create();
  }

  /**
   * Creates a dialog that explains the no conntivity error.
   *
   * @param ctx A valid context.
   */
  public static Dialog createNetworkErrorDialog(final Context ctx) {
    return createNetworkErrorDialog(ctx, false);
  }

  /**
   * Creates a dialog that explains the no conntivity error.
   *
   * @param ctx A valid context.
   * @param finishActivity True if must finish the activity when the dialog is closed.
   */
  public static Dialog createNetworkErrorDialog(final Context ctx, final boolean finishActivity) {
    // The positive button opens wireless settings and Cancel only closes. Both finish the activity
    // when requested and ctx is an Activity.
    OnClickListener listener = new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface iface, int btn) {
        // Positive button pressed? Open the settings page:
        if (btn == DialogInterface.BUTTON_POSITIVE) {
          Intent intent = NetworkingManager.getSystemWirelessSettingsIntent();
          ctx.startActivity(intent);
        }
        if (finishActivity && ctx instanceof Activity) {
          ((Activity) ctx).finish();
        }
      }
    };

    // The message is the engine text for KNoConnection.
    return createPositiveNegativeDialog(ctx, getEngineMessage(ctx, R66Error.KNoConnection.intValue, null),
        ctx.getString(R.string.eStrSettings), ctx.getString(R.string.eStrCancel), listener);
  }

  /**
   * Show a Dialog with two options (buttons)
   * 
   * @param context the context
   * @param message the text message
   * @param positiveBtnText text name for first button (positive)
   * @param negativeBtnText text name for second button (negative)
   * @param listener the listener
   */
  public static void showPositiveNegativeDialog(Context context, String message, String positiveBtnText, String negativeBtnText,
      OnClickListener listener) {
    // Shown straight from the builder, so no dialog reference is returned.
    Builder dialogBuilder = new AlertDialog.Builder(context);
    dialogBuilder.setMessage(UIUtils.getLargeResizedText(message));
    dialogBuilder.setPositiveButton(UIUtils.getXLargeResizedText(positiveBtnText), listener);
    dialogBuilder.setNegativeButton(UIUtils.getXLargeResizedText(negativeBtnText), listener);
    dialogBuilder.setCancelable(false);
    dialogBuilder.show();
  }

  /**
   * Looks for files that match a specific extension on the specified path.
   * 
   * @param folderPath The folder to search on.
   * @param extension The filename extension filter.
   * @param bAbsolutePath If the absolute paths should be retrieved instead of the names.
   * @param bAlphabetically If the names should be retrieved in alphabetical order.
   * @return The found files names.
   */
  public static String[] getListOfFiles(String folderPath, final String extension, boolean bAbsolutePath, boolean bAlphabetically) {

    String[] names;
    // Create a File "object" pointing to the folder specified
    File folder = new File(folderPath);

    // check if the "folderPath" is an existing folder
    if (!folder.isDirectory()) {
      // A missing path or a plain file gives an empty array, never null.
      names = new String[0];
    } else {
      // A null or empty extension lists every entry, directories included; otherwise names must
      // end with extension, compared case-sensitively.
      File[] filesList;

      // If file extension filter
      if (extension == null || extension.length() == 0) {
        // Get a listing of all files in the directory
        filesList = folder.listFiles();
      } else {
        // Create a FilenameFilter
        FilenameFilter filter = new FilenameFilter() {
          public boolean accept(File dir, String name) {
            // Check if the file name ends with
            return name.endsWith(extension);
          }
        };

        // Apply the filter
        filesList = folder.listFiles(filter);
      }

      // Return the list of files
      if (filesList != null && filesList.length > 0) {
        names = new String[filesList.length];

        for (int i = 0; i < filesList.length; ++i) {
          if (bAlphabetically) {
            String tmp;
            if (bAbsolutePath) {
              tmp = filesList[i].getAbsolutePath();
            } else {
              tmp = filesList[i].getName();
            }

            // Case-insensitive insertion sort. names[0..i-1] is already sorted, and tmp goes
            // before the first larger entry while the tail shifts right by one; b then A gives A,
            // b. Equal names keep their listing order. Cost grows with the square of the file
            // count.
            int j = 0;
            while (j < i) {
              // Compare current name with names[j]:
              if (tmp.compareToIgnoreCase(names[j]) < 0) {
                // names[j] is greater than tmp, so insert tmp before names[j]:
                System.arraycopy(names, j, names, j + 1, i - j);
                break;
              }

              ++j;
            }

            names[j] = tmp;
          } else {
            if (bAbsolutePath) {
              names[i] = filesList[i].getAbsolutePath();
            } else {
              names[i] = filesList[i].getName();
            }
          }
        }

      } else {
        // An empty folder, no match, or a listFiles failure returning null all end here.
        names = new String[0];
      }
    }

    return names;
  }

  /**
   * Determines the existence of a file on the device.
   * 
   * @param path The file absolute path.
   * @return True if the file exists.
   */
  public static boolean isFileOnDisk(String path) {

    File file = new File(path);
    return file.exists();
  }

  /**
   * Verifies the drive access permission based on folder attributes.
   * 
   * @param f The drive folder.
   * @return True if appllication is allowed to use the drive.
   */
  public static final boolean isValidDriveDir(File f) {

    // A null f is rejected; existence, directory type, read access and write access are all
    // required.
    return f != null && f.exists() && f.isDirectory() && f.canRead() && f.canWrite();
  }

  /**
   * Method that check if the received file is a valid resources directory
   * 
   * @param f The file to check.
   * @return True if is a valid resources directory.
   */
  public static final boolean isResourcesDir(File f) {
    // f is the parent of the resources folder. It qualifies when f/MAGICEARTHPRO/Data/Res/Icon.db
    // exists as a file.
    File fVersion = new File(f, RESOURCES_DIR_NAME + File.separator + "Data" + File.separator + "Res" + File.separator + "Icon.db");
    return fVersion.exists() && fVersion.isFile();
  }

  /**
   * Returns true if it is online application.
   * 
   * @return True if it is online application.
   */
  public static boolean onlineApp() {
    return true;
  }

  public static final File getApplicationNativeLibraryDirectory(Context c) {
    // Context.getDir creates the directory if it does not exist yet.
    File filesDir = c.getDir("libs", Context.MODE_PRIVATE);
    return filesDir;
  }

  // Returns file abs path on public file system.
  public static final String getApplicationPublicFilesAbsolutePath(String appRelativePath) {
    // getExternalFilesDir returns null when shared storage is unavailable, and the result is then
    // null instead of a path.
    return R66Application.getInstance().getExternalFilesDir(null) != null ? R66Application.getInstance().getExternalFilesDir(null)
        .getAbsolutePath().concat(File.separator + appRelativePath) : null;
  }

  // Returns file abs path on private file system.
  public static final String getApplicationPrivateFilesAbsolutePath(String appRelativePath) {
    return R66Application.getInstance().getFilesDir().getAbsolutePath().concat(File.separator + appRelativePath);
  }

  /**
   * Formats float number to a string having maximum {@code decimals} digits after the decimal separator ('.' or ',')
   * 
   * @param nbr the float number to be formatted
   * @param decimals the maximum no. of decimals to be kept
   * @return the formatted string
   */
  public static final StringBuffer format(float nbr, int decimals) {
    // The float's text is truncated, not rounded: 3.14159 with 2 decimals gives 3.14, and with 0
    // gives 3.
    StringBuffer nbrValue = new StringBuffer();
    nbrValue.append(nbr);
    int len = nbrValue.length();

    // Determining the decimal separator position
    int posInString = 0;
    while (posInString < len && nbrValue.charAt(posInString) != '.' &&
        nbrValue.charAt(posInString) != ',') {
      posInString++;
    }

    // The separator is kept only if there are decimals to keep
    if (decimals > 0) {
      // Counts the separator itself, so posInString + decimals covers it plus the wanted digits.
      decimals++;
    }

    // Setting the length on the StringBuffer
    if (nbrValue.length() > decimals + posInString) {
      // Shorter texts are returned whole; 2.5 with 3 decimals stays 2.5.
      nbrValue.setLength(posInString + decimals);
    }

    return nbrValue;
  }

  /**
   * Keeps at most {@code decimals} decimals of the number, dropping trailing zeros and a trailing dot.
   */
  public static final String round(float nbr, int decimals) {
    // Truncates to at most decimals digits, then strips trailing zeros and a bare dot. 3.0 with 2
    // decimals gives 3, 2.567 with 2 gives 2.56, and 3.7 with 0 gives 3.
    String nbrStr = String.valueOf(nbr);
    int dotPosition = nbrStr.indexOf('.');

    int end = dotPosition + decimals;
    if (end >= nbrStr.length()) {
      end = nbrStr.length() - 1;
    }

    // The end > dotPosition - 1 guard stops zero stripping at the dot, so integer zeros are kept:
    // 10.0 gives 10.
    while ((nbrStr.charAt(end) == '0' && end > dotPosition - 1) || nbrStr.charAt(end) == '.') {
      --end;
    }
    return nbrStr.substring(0, end + 1);
  }

  /**
   * Initiates a phone call.
   * 
   * @param phoneNumber the phone number to call
   * @param parentActivity the parent activity requesting the call
   * @param requestLockviewCode not used
   * @return true if the dialer was started
   */
  public static final boolean makePhoneCall(String phoneNumber, Activity parentActivity, int requestLockviewCode) {
    if (phoneNumber == null || phoneNumber.isEmpty()) {
      return false;
    }

    phoneNumber = parsePhoneNumber(phoneNumber);

    // parsePhoneNumber can leave an empty string, for example from ()-, and then no dialer is
    // started.
    if (phoneNumber != null && !phoneNumber.isEmpty()) {
      // Construct the Uri object
      String uriText = "tel:" + phoneNumber;
      Uri uri = Uri.parse(uriText);

      // Create the intent and set the data
      String action = "android.intent.action.DIAL";
      // DIAL only opens the dialer with the number filled in. requestLockviewCode is not used.
      Intent intent = new Intent(action);
      intent.setData(uri);

      // Start the Activity
      parentActivity.startActivityForResult(intent, RESULT_CALL);
      return true;
    }

    return false;
  }

  /**
   * Method that parse the phone number to remove any "(0)" and any brackets or dashes found therein
   * 
   * @param phoneNumber the phone number
   * @return the parsed phone number
   */
  public static final String parsePhoneNumber(String phoneNumber) {
    // Each literal (0) is removed first, then every remaining bracket or dash; spaces and + are
    // kept. +40 (0)21-555 becomes +40 21555.
    String pattern = "\\(0\\)|[()-]";
    return phoneNumber.replaceAll(pattern, STRING_EMPTY);
  }

  /** Requesting result code from opening the webBrowser */
  public static final int RESULT_OPEN_WEBSITE = 101;
  /** Requesting result code from calling */
  public static final int RESULT_CALL = 100;

  /**
   * Opens the Web page with the specified URL in the broswer
   * 
   * @param webAddres the web address
   * @param parentActivity the parent activity
   */
  public static final void openWebPage(Activity parentActivity, String webAddres) {
    // Checking connection state
    if (!NetworkingManager.getInstance().isConnected()) {
      // Offline, the no-connection dialog with its Settings button is shown and no browser is
      // started.
      AppUtils.showError(parentActivity, R66Error.KNoConnection, false);
    } else {
      String formatedWebAddres = formatWebAddress(webAddres);
      // Create the Intent and set the data
      Intent intent = new Intent(Intent.ACTION_VIEW);
      Uri uri = Uri.parse(formatedWebAddres);
      intent.setData(uri);
      // The chooser lets the user pick the browser each time; the result returns with
      // RESULT_OPEN_WEBSITE.
      Intent shareIntent = Intent.createChooser(intent, parentActivity.getResources().getString(R.string.eStrSelect));
      parentActivity.startActivityForResult(shareIntent, RESULT_OPEN_WEBSITE);
    }
  }

  /**
   * Method that convert a web address to one that is accepted by the Android Browser
   * 
   * @param webAddres web address to be converted
   * @return the converted web address
   */
  public static final String formatWebAddress(String webAddres) {
    if (!webAddres.startsWith("http://") && !webAddres.startsWith("https://")) {
      return "http://" + webAddres;
    } else {
      return webAddres;
    }
  }

  /**
   * Shows an uimplemented message for the context.
   * 
   * @param c the context.
   */
  public static final void showNotImplemented(Context c) {
    Toast.makeText(c, R.string.eStrNotAvailable, Toast.LENGTH_SHORT).show();
  }

  /**
   * Formats a distance for a list row: result[0] gets the number, result[1] the unit. Metric: whole
   * metres below 1 km, else km with one decimal (1234 m gives "1.2" "km"). Otherwise: whole yards
   * below a quarter of a mile, else miles with one decimal.
   */
  public static void formatDistance(Resources res, double meters, boolean metric, CharSequence[] result) {
    if (metric) {
      if (meters < 1000) {
        result[0] = String.valueOf(Math.round(meters));
        result[1] = res.getString(R.string.eStrMeter);
      } else {
        result[0] = String.format(Locale.getDefault(), "%.1f", meters / 1000);
        result[1] = res.getString(R.string.eStrKm);
      }
    } else {
      double miles = meters * com.zenrelor.maps5.map.Constants.METERS_TO_MILES;
      if (miles < 0.25) {
        result[0] = String.valueOf(Math.round(meters * com.zenrelor.maps5.map.Constants.METERS_TO_YARDS));
        result[1] = res.getString(R.string.eStrYd);
      } else {
        result[0] = String.format(Locale.getDefault(), "%.1f", miles);
        result[1] = res.getString(R.string.eStrMi);
      }
    }
  }

  /**
   * Formats a distance in metres as "number unit" in the user's units.
   */
  public static String formatDistance(Resources res, int meters) {
    CharSequence[] result = new CharSequence[2];
    formatDistance(res, meters, R66Application.getInstance().getSettingsManger().isMetric(), result);
    return result[0] + " " + result[1];
  }

  /**
   * Formats time for expected time on speedometer
   * 
   * @param res resources from activity for localized strings formatting
   * @param timeInSeconds time to be formated
   * @return string containing formated time in localized format
   */
  public static String formatTime(Resources res, int timeInSeconds) {
    // 3725 s gives hours 1, minutes 2, seconds 5. The largest non-zero unit picks the format, so
    // seconds are dropped whenever minutes or hours are present.
    int seconds = timeInSeconds % 60;
    int minutes = (timeInSeconds / 60) % 60;
    int hours = (timeInSeconds / 60) / 60;

    if (hours > 0) {
      return String.format(res.getString(R.string.eStrTempTimeFormatHour), hours, minutes);
    } else if (minutes > 0) {
      return String.format(res.getString(R.string.eStrTempTimeFormatMin), minutes);
    }

    return String.format(res.getString(R.string.eStrTempTimeFormatSec), seconds);
  }

  /**
   * Formats time as hours and minutes (HH:MM)
   *
   * @param timeInSeconds time to be formated
   * @return string containing formated time
   */
  public static String formatTimeNoSecs(int timeInSeconds) {

    // Hours are not wrapped at 24: 3725 s gives 01:02 and 90000 s gives 25:00. Seconds are
    // dropped.
    int h = timeInSeconds / 3600;
    int min = (timeInSeconds / 60) % 60;
    return String.format("%02d:%02d", h, min);
  }

  /**
   * Creates a progressDialog not displaying it.
   * @param c the context.
   * @param messageId the message ID - set -1 if no message desired.
   * @param titleId the title ID - set -1 if no title desired.
   * @param cancellable only true if the dialog should be canceled
   * @return the created dialog.
   */
  public static final ProgressDialog createProgressDialog(Context c, int messageId, int titleId, boolean cancellable) {
    ProgressDialog dialog = new ProgressDialog(c);
    // -1 for messageId or titleId leaves that part out.
    if (messageId != -1) {
      dialog.setMessage(UIUtils.getLargeResizedText(c.getText(messageId).toString()));
    }

    if (titleId != -1) {
      dialog.setTitle(UIUtils.getLargeResizedText(c.getText(titleId).toString()));
    }
    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    dialog.setCancelable(cancellable);
    return dialog;
  }

  /**
   * Displays progressDialog.
   *
   * @param c the context.
   * @param titleText the titleText
   * @param messageText the messageText
   * @param cancelListener the cancelListener
   * @return the ProgressDialog
   */
  public static final ProgressDialog showProgressDialog(Context c, String titleText, String messageText, OnCancelListener cancelListener) {
    // Indeterminate and always cancelable; cancelListener also runs on a back press.
    ProgressDialog progressDlg = ProgressDialog.show(c, UIUtils.getLargeResizedText(titleText), UIUtils.getLargeResizedText(messageText), true, true);
    progressDlg.setOnCancelListener(cancelListener);
    return progressDlg;
  }

  /**
   * Method that deletes a whole directory
   * 
   * @param path path to the directory to be deleted
   */
  public static final void deleteDirectory(String path) {
    // Delete the path given as parameter

    File directoryFile = new File(path);
    // Iterative depth-first delete. The top directory's files are removed at once and its
    // subdirectories pushed. A directory is popped and deleted only on a pass that finds no
    // subdirectories, so it is listed again after its children are gone.
    if (directoryFile.exists() && directoryFile.isDirectory()) {

      // Create a stack that holds the files and folders until complete removal
      Stack<File> dirToRemove = new Stack<File>();
      dirToRemove.push(directoryFile);

      while (!dirToRemove.isEmpty()) {
        // Get the DIR object on the top of the stack
        File topDir = dirToRemove.peek();

        boolean noFileNeedIsDeleted = true;

        // Get all the files and directories in the current directory
        File crtDirValues[] = topDir.listFiles();

        // For each value determine if it is a file or a directory
        for (File f : crtDirValues) {
          if (f.isDirectory()) {
            // If it is a directory push it on the stack
            noFileNeedIsDeleted = false;
            dirToRemove.push(f);
          } else {
            // If it is a file delete it immediately
            f.delete();
          }
        }

        // If no directory included this means that the directory needs to be deleted
        if (noFileNeedIsDeleted) {
          dirToRemove.pop();
          // The directory is popped whether or not delete succeeds.
          topDir.delete();
        }
      }
    }
  }

  /**
   * Method called on the search button press.
   */
  public static final void startSearch(Activity c) {
  }

  /**
   * Returns an error dialog message from the engine.
   *
   * @param c the context.
   * @param status the engine status
   * @param serverMsg String containing server message (if available)
   * @return The appropriate message
   */
  public static final String getEngineMessage(Context c, int status, String serverMsg) {
    String engineMessage = serverMsg;
    // A server message takes precedence over the status code.
    if (engineMessage == null) {
      R66Error err = R66Error.fromInt(status);
      if (err != null) {
        // KNoError has no error text, so the result is null in that case.
        if (err == R66Error.KNoError) {
          //This should never happen
          R66Log.error(AppUtils.class, "", new RuntimeException("Error! You tried to obtain an error message from KNoError. You must review your code!"));
          engineMessage = null;
        } else {
          engineMessage = c.getString(err.description);
        }
      } else {
        // An unrecognised status falls back to the general error text.
        engineMessage = c.getString(R66Error.KGeneral.description);
      }
    }
    return engineMessage;
  }

  /**
   * Method that converts a ASCII string to hexadecimal format
   * 
   * @param str string to be converted
   * @return hexadecimal string
   */
  public static final String stringToHexadecimal(String str) {
    char[] charArray = str.toCharArray();

    // Each char becomes Integer.toHexString of its code; AB gives 4142.
    StringBuilder hexBuilder = new StringBuilder();

    for(int i = 0; i < charArray.length; i++) {
      hexBuilder.append(Integer.toHexString(charArray[i]));
    }
    return hexBuilder.toString();
  }

  /**
   * Method that converts a hex string to ASCII format
   * 
   * @param hexStr hex string to be converted
   * @return ASCII string
   */
  public static final String hexadecimalToString(String hexStr) {
    String asciiHexadecimalString = STRING_EMPTY;
    int length = hexStr.length();
    // Odd-length or empty input gives an empty string, and each pair becomes one char, so 4142
    // gives AB. A non-hex pair throws NumberFormatException.
    if (length % 2 == 0 && length >= 2) {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < length - 1; i += 2) {
        sb.append((char) Integer.parseInt(hexStr.substring(i, i + 2), 16));
      }
      asciiHexadecimalString = sb.toString();
    }
    return asciiHexadecimalString;
  }

  /**
   * Method that check if a specific application, identified by the application package,
   * is installed on the device
   *
   * @param context Context for accessing the Android Application Manager
   * @param applicationPackage the application package
   * @return true if the application is installed, false otherwise
   */
  public static final boolean isApplicationInstalled(Context context, String applicationPackage) {
    boolean result = false;

    PackageManager pm = context.getPackageManager();

    // A linear scan over every installed package; the match is exact and case-sensitive.
    List<ApplicationInfo> packages = pm.getInstalledApplications(0);

    for (ApplicationInfo packageInfo : packages) {
      if (packageInfo.packageName.equals(applicationPackage)) {
        result = true;
        break;
      }
    }
    return result;
  }

  /**
   * Method that provide closing an InputStream
   *
   * @param in the input stream for closing
   */
  public static void closeInputStream(InputStream in) {
    if (in != null) {
      try {
        in.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Method that provide closing an OutputStream
   *
   * @param out the output stream for closing
   */
  public static void closeOutputStream(OutputStream out) {
    if (out != null) {
      try {
        out.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Method that provide copying a file from source to destination
   *
   * @param srcPath the source path of the file for copying
   * @param dstPath the destination path of the file
   * @return true if the copying succeeded, false otherwise
   */
  public static boolean copyFile(String srcPath, String dstPath) {
    InputStream in = null;
    OutputStream out = null;
    boolean result = true;

    try {
      in = new BufferedInputStream(new FileInputStream(srcPath));
    } catch (FileNotFoundException e) {
      result = false;
      e.printStackTrace();
    }

    try {
      // The destination is opened, and so created or truncated, even when the source failed to
      // open; either failure makes the result false.
      out = new BufferedOutputStream(new FileOutputStream(dstPath));
    } catch (FileNotFoundException e) {
      result = false;
      e.printStackTrace();
    }

    if (out != null && in != null) {
      byte[] buf = new byte[1024];
      int len;
      try {
        while ((len = in.read(buf)) > 0) {
          out.write(buf, 0, len);
        }
        out.flush();
      } catch (IOException e) {
        result = false;
        e.printStackTrace();
      } finally {
        closeInputStream(in);
        closeOutputStream(out);
      }
    } else {
      // Whichever stream did open is still closed.
      closeInputStream(in);
      closeOutputStream(out);
    }

    return result;
  }

  /**
   * Method that provide InputFilter array that can be used
   * as parameter for limiting the number of characters for
   * an EditText from code
   *
   * @param maxLength the max number of characters
   * @return the array of InputFilters that can be set to the EditText
   */
  public static InputFilter[] limitNumberOfCharacters(int maxLength) {
    // EditText.setFilters replaces any filters already set, so this array must carry every filter
    // the field needs.
    InputFilter[] FilterArray = new InputFilter[1];
    FilterArray[0] = new InputFilter.LengthFilter(maxLength);
    return FilterArray;
  }

  public static boolean isConnectionAvailable() {
    ConnectivityManager conManager = (ConnectivityManager) R66Application.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    // Any active network counts, whether or not it reports being connected; only a null result
    // means none.
    NetworkInfo netInfo = conManager.getActiveNetworkInfo();
    if (netInfo != null) {
      return true;
    }
    return false;
  }

  /** Removes start spaces from received string */
  public static String ltrim(String source) {
    return source.replaceAll("^\\s+", "");
  }

  /** Removes stops spaces from received string */
  public static String rtrim(String source) {
    return source.replaceAll("\\s+$", "");
  }

  /** Replaces runs of spaces between words with a single space */
  public static String itrim(String source) {
    // The \b on both sides collapses only runs between word characters: x   y becomes x y, while
    // the two spaces in x  -y stay.
    return source.replaceAll("\\b\\s{2,}\\b", " ");
  }

  /** Removes start and stop spaces and replaces runs of spaces between words with a single space */
  public static String trim(String source) {
    // rtrim and ltrim run first, so leading and trailing runs are removed entirely rather than
    // collapsed.
    return itrim(ltrim(rtrim(source)));
  }

  /**
   * Searches for locale that matches the best a given language and country ISO3 codes
   * @param langISO3 the language ISO3 code
   * @param countryISO3 the country ISO3 code
   * @return the found Locale
   */
  public static final Locale getMatchingLocale(String langISO3, String countryISO3) {

    // A null code acts as a wildcard; with both null there is nothing to match and the result is
    // null. Codes compare case-insensitively, and the first match in Locale.getAvailableLocales
    // order wins.
    if (langISO3 == null && countryISO3 == null) {
      return null;
    }

    for (Locale locale : Locale.getAvailableLocales()) {
      //Confirm language if not null

      if (langISO3 != null) {
        if (!langISO3.equalsIgnoreCase(locale.getISO3Language())) {
          continue;
        }
      }

      //Confirm country if not null
      if (countryISO3 != null) {
        if (!countryISO3.equalsIgnoreCase(locale.getISO3Country())) {
          continue;
        }
      }

      //There is match
      return locale;
    }
    return null;
  }

  /**
   * Same matching as getMatchingLocale, but collects every match; no match gives null, never an
   * empty list.
   */
  public static final List<Locale> getMatchingLocales(String langISO3, String countryISO3) {

    if (langISO3 == null && countryISO3 == null) {
      return null;
    }

    List<Locale> matchingLocales = new ArrayList<Locale>();

    for (Locale locale : Locale.getAvailableLocales()) {
      //Confirm language if not null

      if (langISO3 != null) {
        if (!langISO3.equalsIgnoreCase(locale.getISO3Language())) {
          continue;
        }
      }

      //Confirm country if not null
      if (countryISO3 != null) {
        if (!countryISO3.equalsIgnoreCase(locale.getISO3Country())) {
          continue;
        }
      }

      //There is match
      matchingLocales.add(locale);
    }
    //List will be null if there is no matching locale
    return matchingLocales.size() > 0 ? matchingLocales : null;
  }

  /**
   * Two lower-case hex digits per byte, high nibble first, so 20 bytes give 40 characters. The
   * 0x0F mask strips sign extension: byte -85 (0xAB) widens to 0xFFFFFFAB, and >>> 4 with the mask
   * yields 0xA, then 0xB.
   */
  public static String convertToHex(byte[] data) {
    StringBuilder buf = new StringBuilder();
    
    for (int i = 0; i < data.length; i++) {
      int halfByte = (data[i] >>> 4) & 0x0F;
      int twoHalvePos = 0;
      // The body runs exactly twice per byte: twoHalvePos is 0 at the first check and 1 at the
      // second.
      do {
            
          if ((0 <= halfByte) && (halfByte <= 9))
              buf.append((char) ('0' + halfByte));
          else
              buf.append((char) ('a' + (halfByte - 10)));
          halfByte = data[i] & 0x0F;
      } while(twoHalvePos++ <1);
      
  }
    return buf.toString();
  }

  public static String SHA1(String text) throws NoSuchAlgorithmException, 
    UnsupportedEncodingException {
    MessageDigest md;
    md = MessageDigest.getInstance("SHA-1");
    // ISO-8859-1 maps each char to one byte, so text.length() equals the byte count. Chars outside
    // that charset are encoded as '?'.
    md.update(text.getBytes("iso-8859-1"), 0, text.length());
    byte[] sha1hash = md.digest();
    // 40 lower-case hex characters.
    return convertToHex(sha1hash);
    }

  // Generates a random nonce; returns 0 if the random generator is not available
  public static final long generateNonce() {
    long nonce = 0;
    try {
      // 0 is also a possible random value, so a zero result does not prove the lookup failed.
      SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
      nonce = sr.nextLong();
    } catch (NoSuchAlgorithmException e) {
      R66Log.error(AppUtils.class, "", e);
    }
    return nonce;
  }

  /**
   * Runs a runnable on the main thread.
   *
   * @param runnable to execute on the main UI thread.
   */
  public static void runOnUIThread(Runnable runnable) {
    Handler handler = R66Application.getInstance().getUIHandler();
    //If we are currently on GUI Thread, we can simply execute the event
    if (Thread.currentThread().getId() == handler.getLooper().getThread().getId()) {
      runnable.run();
    } else {
      handler.post(runnable);
    }
  }

  /**
   * Runs a runnable on the main thread after a certain delay in ms.
   *
   * @param runnable to execute on the main UI thread.
   * @param delay in milliseconds for the execution of the given runnable.
   */
  public static void runDelayedOnUIThread(Runnable runnable, int delay) {
    if (runnable != null) {
      Handler handler = R66Application.getInstance().getUIHandler();
      // A null runnable is ignored; delay is in milliseconds from now.
      handler.postDelayed(runnable, delay);
    }
  }

  /**
   * Remove a runnable from the UI Thread.
   *
   * @param runnable to remove from the main UI thread.
   */
  public static void removeTaskFromUIThread(Runnable runnable) {
    if (runnable != null) {
      Handler handler = R66Application.getInstance().getUIHandler();
      // Only the same Runnable instance that was posted is removed.
      handler.removeCallbacks(runnable);
    }
  }

  /**
   * Runs a runnable on the engine thread.
   *
   * @param runnable to execute on the engine thread.
   */
  public static void runOnEngineThread(Runnable runnable) {
    //If we are currently on Engine Thread, we can simply execute the event
    if (Thread.currentThread().getId() == R66Application.getInstance().getEngineHandler().getThreadId()) {
      // On the engine thread the runnable runs before this method returns; otherwise it is queued.
      runnable.run();
    } else {
      R66Application.getInstance().getEngineHandler().post(runnable);
    }
  }

  /**
   * Runs intent to pick an application for sending
   * the formatted address data
   *
   * @param parentActivity the parent activity
   * @param formattedAddress the formatted address to be sent
   * @return true if the call was executed without issues
   */
  public static boolean sendLandmark(Activity parentActivity, String formattedAddress) {
    boolean result = false;
    // A null activity or a null or empty address returns false without showing anything.
    if (parentActivity != null && formattedAddress != null && !formattedAddress.isEmpty()) {
      String emailSubject = Native.getEmailSubject("516AAF6", 2);
      Intent sendIntent = getSendTextIntent(emailSubject, formattedAddress != null ? formattedAddress : STRING_EMPTY);
      if (sendIntent != null) {
        Intent shrIntent = Intent.createChooser(sendIntent, parentActivity.getText(R.string.eStrSelect));
        parentActivity.startActivity(shrIntent);
        result = true;
      }
    }
    return result;
  }

  /**
   * Shares the app.
   *
   * @param parentActivity Activity to use.
   * @param emailSubject Email's subject
   * @param emailBody Email's body
   */
  public static void shareThisApp(Activity parentActivity, String emailSubject, String emailBody) {
    if (parentActivity != null) {
      // The store listing link for this package is appended to the body after a space.
      Intent sendIntent = getSendTextIntent(emailSubject, emailBody + " http://play.google.com/store/apps/details?id=" + parentActivity.getPackageName());
      Intent shrIntent = Intent.createChooser(sendIntent, parentActivity.getText(R.string.eStrSelect));
      parentActivity.startActivity(shrIntent);
    }
  }

  /**
   * Shares the user location with the selected application.
   *
   * @param parentActivity Activity to use.
   */
  public static void shareLocation(Activity parentActivity, String emailSubject, String emailBody) {
    if (parentActivity != null) {
      Intent sendIntent = getSendTextIntent(emailSubject, emailBody);
      Intent shrIntent = Intent.createChooser(sendIntent, parentActivity.getText(R.string.eStrSelect));
      parentActivity.startActivity(shrIntent);
    }
  }

  /**
   * Creates the intent for sending a message of MIME type text/plain.
   *
   * @param subject - the message subject
   * @param body - the message body
   * @return an Intent object
   */
  private static Intent getSendTextIntent(String subject, String body) {
    Intent sendTextIntent = new Intent(Intent.ACTION_SEND);
    sendTextIntent.setType("text/plain");

    sendTextIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
    sendTextIntent.putExtra(Intent.EXTRA_TEXT, body);
    return sendTextIntent;
  }

  /**
   * Creates the intent for sending a message using the SMS content provider.
   * @param body - the message body
   * @return an Intent object
   */
  private static Intent getSendSmsIntent(String body) {
    Intent sendSmsIntent = new Intent(Intent.ACTION_VIEW, Constants.Uris.SMS);
    sendSmsIntent.setType("vnd.android-dir/mms-sms");
    sendSmsIntent.putExtra("sms_body", body);
    sendSmsIntent.putExtra("exit_on_sent", true);
    return sendSmsIntent;
  }

  /**
   * Provides indication if there's a preexisting Data Folder, at application startup.
   * @return True if a Data Folder pre-exists at application startup.
   */
  public static boolean hasDataFolderAtStartup() {
    return bHasDataFolderAtStartup;
  }

  /**
   * Open the Google play store to rate our application
   * @param activity - the Android activity
   */
  public static void rateApplication(Activity activity) {
    if (activity != null) {
      try {
        // The market scheme opens the store app; if nothing handles it, ActivityNotFoundException
        // switches to the web listing.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
            Uri.parse("market://details?id=" + activity.getPackageName())));
      } catch (ActivityNotFoundException e) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
            Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
      }
    }
  }

  /**
   * Displays the application icon in the Notification Area.
   * If the user taps/clicks on the application icon, the main application will be shown.
   * @param withTickerMessage Will show the ticker message only if it is true
   */
  public static void displayApplicationIconInStatusBar(boolean withTickerMessage) {
    // The flag is set before posting, so a pending navigation-instruction runnable restores the
    // icon rather than removing it.
    isApplicationIconShownInStatusBar = true;
    showNotification(APPLICATION_ICON_NOTIFICATION_ID, null, null, null, withTickerMessage);
  }

  /**
   * Hides the application icon from the Notification Area.
   */
  public static void hideApplicationIconInStatusBar() {
    // Once cleared, a pending navigation-instruction runnable removes the entry instead of
    // restoring the icon.
    isApplicationIconShownInStatusBar = false;
    hideNotification(APPLICATION_ICON_NOTIFICATION_ID);
  }

  /**
   * Displays a navigation instruction in the Notification Area.
   * If the user taps/clicks on the notification, the main application will be shown.
   * @param navigationInstruction The navigation instruction to be displayed in Notification Area
   * @param displayTimeMillis The time elapsed from showing the notification and removing it
   * <p>
   * If the provided displayTimeMillis is -1, then the notification will be NOT automatically canceled/removed
   * The application icon will be shown back after displaying the provided navigation instruction for
   * the specified amount of time
   */
  public static void displayNavigationInstructionInStatusBar(String navigationInstruction, int displayTimeMillis) {
    // Reuses the icon notification id, so the instruction replaces the icon entry instead of
    // adding a second one.
    showNotification(APPLICATION_ICON_NOTIFICATION_ID, null, navigationInstruction, null, true);
    // -1 or less keeps the instruction until something else replaces it. 0 or more restores the
    // icon after that many milliseconds, or removes the entry when the icon is hidden.
    if (displayTimeMillis > -1) {
      runDelayedOnUIThread(new Runnable() {
        @Override
        public void run() {
          if (isApplicationIconShownInStatusBar) {
            // Passes false so the icon comes back without a ticker.
            displayApplicationIconInStatusBar(false);
          } else {
            hideNotification(APPLICATION_ICON_NOTIFICATION_ID);
          }
        }
      }, displayTimeMillis);
    }
  }

  /**
   * Extracts the content from the bundle and displays it on top of any application.
   * If the user clicks the notification, the main application will be shown.
   * @param notificationData A bundle having as keys NOTIFICATION_*
   * @param withTickerMessage Will show the ticker message only if it is true
   */
  public static void showNotification(int notificationId, Bundle notificationData, boolean withTickerMessage) {
    // A null bundle posts nothing. Missing keys give null, which falls back to the application
    // name.
    if (notificationData != null) {
      String notificationTitle = notificationData.getString(NOTIFICATION_TITLE);
      String notificationMessage = notificationData.getString(NOTIFICATION_MESSAGE);
      String notificationUri = notificationData.getString(NOTIFICATION_URI);
      showNotification(notificationId, notificationTitle, notificationMessage, notificationUri, withTickerMessage);
    }
  }


  /**
   * Displays a notification on top of any application.
   * If the user clicks the notification, the main application will be shown.
   * @param notificationTitle Custom title to be displayed for the notification
   * @param notificationMessage Custom notification message
   * @param notificationUri Custom notification URI
   * @param withTickerMessage Will show the ticker message only if it is true
   * <p>
   * If any of the arguments notificationTitle or notificationMessage is null, the application's name
   * will be shown in the Notification Area
   */
  public static void showNotification(final int notificationId, String notificationTitle, String notificationMessage, String notificationUri, final boolean withTickerMessage) {
    final Activity topActivity = Native.getTopActivity();
    // Without a top activity there is nothing to bind from, and no notification is posted.
    if (topActivity != null) {
      // The notification is posted once KillNotificationsService is bound and started
      ServiceConnection mConnection = new ServiceConnection() {

        // The service is started as well as bound; a started service keeps running after unbinding
        // until it is stopped.
        public void onServiceConnected(ComponentName className, IBinder binder) {
          ((KillNotificationsService.KillBinder) binder).service.startService(new Intent(topActivity,
              KillNotificationsService.class));

          NotificationCompat.Builder mBuilder =
              new NotificationCompat.Builder(R66Application.getInstance().getApplicationContext())
                  .setSmallIcon(R.drawable.icon_magicearth_notification)
                  .setContentTitle(notificationTitle != null ? notificationTitle : R66Application.getInstance().getString(R.string.eStrAppName))
                  .setAutoCancel(true);
          if (withTickerMessage) {
              // The ticker falls back from message to title to the application name; an empty
              // ticker is set when none is wanted.
              mBuilder.setTicker(notificationMessage != null ? notificationMessage : (notificationTitle != null ? notificationTitle : R66Application.getInstance().getString(R.string.eStrAppName)));
          } else {
            mBuilder.setTicker("");
          }
          if (notificationMessage != null) {
            mBuilder.setContentText(notificationMessage);
          }

          Intent resultIntent;

          // Without a URI, a tap brings up MapActivity as the launcher entry in a new task; with
          // one, an ACTION_VIEW for that URI is fired.
          if (notificationUri == null) {
            resultIntent = new Intent(R66Application.getInstance().getApplicationContext(),
                MapActivity.class);

            resultIntent.setAction(Intent.ACTION_MAIN);
            resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          } else {
            resultIntent = new Intent();
            resultIntent.setAction(Intent.ACTION_VIEW);
            resultIntent.setData(Uri.parse(notificationUri));
          }

          // Request code 0 with no flags means an equal existing PendingIntent is reused as is,
          // extras included.
          PendingIntent resultPendingIntent =
              PendingIntent.getActivity(
                   R66Application.getInstance().getApplicationContext(),
                  0,
                  resultIntent,
                  0
              );
          mBuilder.setContentIntent(resultPendingIntent);
          Notification notif = mBuilder.build();
          NotificationManager nm = getNotificationManager();
          if (nm != null) {
            nm.notify(notificationId, notif);
          }
          topActivity.unbindService(this);
        }

        public void onServiceDisconnected(ComponentName className) {
        }

      };

      // BIND_AUTO_CREATE creates the service if needed; the notification is built only in
      // onServiceConnected.
      topActivity.bindService(new Intent(Native.getTopActivity(), KillNotificationsService.class),
          mConnection,
          Context.BIND_AUTO_CREATE);
    }
  }

  /**
   * Displays a head-up notification on top of any application.
   * If the user clicks the notification, the main application will be shown.
   * @param notificationTitle Custom title to be displayed for the notification
   * @param notificationMessage Custom notification message
   * @param notificationDurationMs The length of time that the notification will be shown for
   * <p>
   */
  public static void showHeadUpNotification(String notificationTitle, String notificationMessage, final int notificationDurationMs) {
    final R66Application app = R66Application.getInstance();
    final Activity topActivity = Native.getTopActivity();
    final NotificationManager notificationManager = getNotificationManager();
    // Nothing is posted for a null or empty message, or when the application, top activity or
    // notification manager is missing.
    if (app != null && topActivity != null && notificationManager != null && notificationMessage != null && notificationMessage.length() > 0) {
      // Ids run 308, 309, 310 and so on. Each new heads-up cancels the previous one and takes the
      // next id, so it is posted as a new notification rather than an update. Starting at 308
      // keeps them clear of the icon id 307.
      if (nPrevHeadUpNotificationId > 0) {
        // Hide previous heads-up notification:
        notificationManager.cancel(nPrevHeadUpNotificationId);
        nPrevHeadUpNotificationId++;
      } else {
        // Get a different notification identifier for each heads-up notification
        nPrevHeadUpNotificationId = APPLICATION_HEAD_UP_NOTIFICATION_ID;
      }
      // The notification is posted once KillNotificationsService is bound and started
      ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder binder) {
          ((KillNotificationsService.KillBinder) binder).service.startService(new Intent(topActivity,
              KillNotificationsService.class));

          // A null or empty title falls back to the application name.
          final String title = notificationTitle != null && notificationTitle.length() > 0 ? notificationTitle : R66Application.getInstance().getString(R.string.eStrAppName);

          Intent notificationIntent = new Intent(R66Application.getInstance().getApplicationContext(), MapActivity.class);
          notificationIntent.setAction(Intent.ACTION_MAIN);
          notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
          notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

          PendingIntent resultPendingIntent =
              PendingIntent.getActivity(
                  R66Application.getInstance().getApplicationContext(),
                  0,
                  notificationIntent,
                  0
              );

          // High priority with DEFAULT_ALL sound, vibration and lights lets releases that support
          // heads-up show it that way. Public visibility shows the full content on the lock
          // screen.
          NotificationCompat.Builder mBuilder =
              new NotificationCompat.Builder(app.getApplicationContext())
                  .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                  .setSmallIcon(R.drawable.icon_magicearth_notification)
                  .setLargeIcon(
                      BitmapFactory.decodeResource(topActivity.getResources(), R.drawable.icon))
                  .setContentTitle(title)
                  .setContentText(notificationMessage)
                  .setTicker(notificationMessage)
                  .setPriority(NotificationCompat.PRIORITY_HIGH)
                  .setDefaults(Notification.DEFAULT_ALL)
                  .setContentIntent(resultPendingIntent)
                  .setAutoCancel(true);

          Notification notification = mBuilder.build();

          if (notification != null) {
            // The id is captured so the delayed cancel removes only this notification, not a newer
            // one that took the next id.
            final int notificationId = nPrevHeadUpNotificationId;
            notificationManager.notify(notificationId, notification);

            // Remove the heads up notification when the specified time expires
            if (notificationDurationMs > 0) {
              // A duration of 0 or less leaves it until the user dismisses or taps it.
              runDelayedOnUIThread(new Runnable() {
                @Override
                public void run() {
                  notificationManager.cancel(notificationId);
                }
              }, notificationDurationMs);
            }
          }
          topActivity.unbindService(this);
        }

        public void onServiceDisconnected(ComponentName className) {
        }

      };

      topActivity.bindService(new Intent(Native.getTopActivity(), KillNotificationsService.class),
          mConnection,
          Context.BIND_AUTO_CREATE);
    }
  }


  /**
   * Hides the last heads up notification that the application displayed
   */
  public static void hideLastHeadUpNotification() {
    final NotificationManager notificationManager = getNotificationManager();
    // There is nothing to cancel before the first heads-up was shown, while the id is still -1.
    if (notificationManager != null && nPrevHeadUpNotificationId > 0) {
      notificationManager.cancel(nPrevHeadUpNotificationId);
    }
  }

  /**
   * Hides the notification with the given id from the Notification Area.
   */
  public static void hideNotification(int notificationId) {
    NotificationManager nm = getNotificationManager();
    if (nm != null) {
      nm.cancel(notificationId);
    }
  }

  /**
   * Posts a notification in the Notification Area that fires contentIntent when tapped.
   * @param flags Notification.FLAG_* values added to the notification (FLAG_AUTO_CANCEL removes it on tap)
   * <p>
   * A notification with the same id replaces the earlier one.
   */
  public static void showStatusBarNotification(Context context, int notificationId, int iconId, String tickerText, long when, int flags, String contentTitle, String contentText, PendingIntent contentIntent) {
    NotificationCompat.Builder mBuilder =
        new NotificationCompat.Builder(context)
            .setSmallIcon(iconId)
            .setTicker(tickerText)
            .setWhen(when)
            .setContentTitle(contentTitle)
            .setContentText(contentText)
            .setContentIntent(contentIntent);
    Notification notification = mBuilder.build();
    notification.flags |= flags;
    NotificationManager nm = getNotificationManager();
    if (nm != null) {
      nm.notify(notificationId, notification);
    }
  }

  private static final NotificationManager getNotificationManager() {
    return (NotificationManager) R66Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
  }

  /**
   * Checks if a feature is supported on a specific device.
   * @param typeToCheck The feature to be checked
   * @return Returns true if the feature is supported.
   */
  public static final boolean isFeatureSupported(int typeToCheck) {
    boolean result = false;
    // typeToCheck is a FeatureType ordinal. Negative or out-of-range values give false, as do
    // EFTAlert, EFTWatch and EFTHeadUpNotifications.
    if (typeToCheck >= 0 && FeatureType.values().length > typeToCheck)  {
      final FeatureType feature = FeatureType.values()[typeToCheck];
      switch (feature) {
        case EFTViewContacts:
          result = supportPickContact();
          break;
        case EFTEditContacts:
          result = supportEditContact();
          break;
        case EFTCall:
          result = supportCall();
          break;
        case EFTMagneticFieldDetection:
          result = supportMagneticFieldDetection();
          break;
        default:
          break;
      }
    }
    return result;
  }

  // Checks if an application for picking contacts exists on a device.
  private static boolean supportPickContact() {
    boolean result = false;
    try {
      final Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
      // resolveActivity returns null when no installed activity handles the intent.
      final ComponentName componentName = pickContactIntent.resolveActivity(R66Application.getInstance().getPackageManager());
      if (componentName == null) {
        R66Log.debug(AppUtils.class, "AppUtils.supportPickContact(): false");
      } else {
        R66Log.debug(AppUtils.class, "AppUtils.supportPickContact(): true");
        result = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  // Checks if an application for editing contacts exists on a device.
  private static boolean supportEditContact() {
    boolean result = false;
    try {
      final Intent editContactIntent = new Intent(Intent.ACTION_INSERT);
      editContactIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
      final ComponentName componentName = editContactIntent.resolveActivity(R66Application.getInstance().getPackageManager());
      if (componentName == null) {
        R66Log.debug(AppUtils.class, "AppUtils.supportEditContact(): false");
      } else {
        R66Log.debug(AppUtils.class, "AppUtils.supportEditContact(): true");
        result = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Checks if making a phone call is supported on a specific device.
   * <p/>
   * Calls are considered unsupported only if the SIM state is absent or unknown.
   */
  private static boolean supportCall() {
    boolean result = false;
    try {
      // No TelephonyManager counts as supported. Only an absent or unknown SIM state gives false,
      // and so does any exception.
      final TelephonyManager telephonyManager = R66Application.getInstance().getTelephonyManager();
      if (telephonyManager != null) {
        int simState = telephonyManager.getSimState();

        if (simState == TelephonyManager.SIM_STATE_ABSENT || simState == TelephonyManager.SIM_STATE_UNKNOWN) {
          return result;
        }
      }
      result = true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Checks if magnetic field detection is supported on a specific device.
   */
  private static boolean supportMagneticFieldDetection() {
    boolean result = false;
    SensorManager  s = (SensorManager) R66Application.getInstance().getSystemService(Context.SENSOR_SERVICE);
    if (s != null) {
      // The uncalibrated sensor is accepted when no calibrated magnetic field sensor exists; a
      // missing SensorManager gives false.
      if (s.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) {
        result = true;
      } else if (s.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED) != null) {
        result = true;
      }
    }
    return result;
  }

  /*
   * Display Android location services settings activity
   */
  public static void openSystemLocationService() {
    if (Native.getCurrentActivity() != null) {
      final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
      // Resolving first avoids ActivityNotFoundException when no location settings screen exists.
      final ComponentName componentName = intent.resolveActivity(R66Application.getInstance().getPackageManager());
      if (componentName == null) {
        R66Log.debug(AppUtils.class, "AppUtils.openSystemLocationService(): no activity found to handle Location_Service intent.");
      } else {
        Native.getCurrentActivity().startActivity(intent);
      }
    }
  }

  private static boolean checkPlayServices(Context context) {
    // Any result other than SUCCESS returns false. A user-recoverable problem shows the resolution
    // dialog, but only over a non-finishing R66Activity, with PLAY_SERVICES_RESOLUTION_REQUEST as
    // its request code.
    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
    if (resultCode != ConnectionResult.SUCCESS) {
      if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
        Activity a = Native.getTopActivity();
        if (a != null && a instanceof R66Activity) {
          R66Activity activity = (R66Activity) a;
          if (!activity.isFinishing()) {
            GooglePlayServicesUtil.getErrorDialog(resultCode, activity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
          }
        }
      } else {
        R66Log.error(AppUtils.class, "AppUtils.checkPlayServices(): This device is not supported");
      }
      return false;
    }
    return true;
  }

  /**
   * Register the application for notifications using GCM services
   */
  public static void registerForGoogleCloudMessaging(Context context) {
    // Check device for Play Services APK.
    if (checkPlayServices(context)) {
      // getGCMRegistrationId never returns null, only the stored id or an empty string. An empty
      // result starts a background registration; a stored id goes straight to the native layer.
      regId = getGCMRegistrationId();
      if (regId.isEmpty()) {
        registerGCMInBackground(context);
      } else {
        sendGCMRegistrationIdToBackend();
      }
    }
  }

  /**
   * Gets the current registration ID for application on GCM service, if there is one.
   * <p>
   * If result is empty, the registration has failed.
   *
   * @return registration ID, or empty string if there is no existing
   *         registration ID.
   */
  public static String getGCMRegistrationId() {
    String registrationId = R66Application.getInstance().getStringPreferenceValue(GCM_REG_ID);

    R66Log.debug(AppUtils.class, "AppUtils.getRegistrationId(): GCM Registration Id stored: " + (registrationId != null && !registrationId.isEmpty()));
    if (registrationId == null || registrationId.isEmpty()) {
      R66Log.debug(AppUtils.class, "AppUtils.getRegistrationId(): GCM Registration Id not found.");
      // Registration ID not found
      return STRING_EMPTY;
    }

    // Check if app was updated; if so, it must clear the registration ID
    // since the existing registration ID is not guaranteed to work with
    // the new app version.
    String registeredVersion = R66Application.getInstance().getStringPreferenceValue("VERSION");
    // The stored VERSION preference must equal this build string exactly. A missing or different
    // value makes the stored id count as absent, which leads to a new registration.
    if (registeredVersion == null || registeredVersion.isEmpty() || !registeredVersion.equals("7.1.17.35.516AAF6.588A1D9")) {
      // New version detected
      R66Log.debug(AppUtils.class, "AppUtils.getRegistrationId(): App version changed.");
      return STRING_EMPTY;
    }

    return registrationId;
  }

  private static void storeGCMRegistrationId() {
    // Stores whatever regId holds; the registration task calls this only after a successful
    // register.
    R66Application.getInstance().setPreferenceValue(AppUtils.GCM_REG_ID, regId);
  }

  /**
   * Registers the application with GCM servers asynchronously.
   * <p>
   * Stores the registration ID in the application's preferences.
   */
  private static void registerGCMInBackground(Context context) {
    new RegisterGCMInBackground(context).execute((Void) null);
  }

  /**
   * Sends the registration ID to the native layer.
   */
  private static void sendGCMRegistrationIdToBackend() {
    Native.setRemoteNotificationId(regId);
  }

  /********************************************************************************************
   * Description - Method that retrieve the setting value from the Settings.ini
   * Note - Assume the setting is always in the following format: KEY=VALUE
   *******************************************************************************************/
  public static String getSettingValue(String key) {
    String value = null;

    // The SD-card resources folder is searched first; the phone folder is read only when the key
    // was not found there. Settings.ini sits directly in the resources folder.
    value = readSettingValue(APP_RES_PATH_MMC, key);
    if (value == null) {
      value = readSettingValue(APP_RES_PATH_PHONE, key);
    }

    return value;
  }

  private static String readSettingValue(String path, String key) {
    String value = null;
    if (path != null && !path.isEmpty()) {
      File externalDir = new File(path);
      if (externalDir.exists()) {
        File sFile = new File(externalDir, "Settings.ini");
        if (sFile.exists()) {
          value = readSettingValueFromFile(sFile, key);
        }
      }
    }
    return value;
  }

  private static String readSettingValueFromFile(File sFile, String key) {
    InputStream inputStream = null;
    InputStreamReader inputStreamReader = null;
    BufferedReader bufferedReader = null;
    String value = null;

    try {
      try {
        inputStream = new FileInputStream(sFile);
      } catch (Exception e) {
        e.printStackTrace();
        return null;
      }

      if (inputStream != null) {
        inputStreamReader = new InputStreamReader(inputStream);

        if (inputStreamReader != null) {
          try {
            bufferedReader = new BufferedReader(inputStreamReader);
          } catch (Exception e) {
            e.printStackTrace();
            return null;
          }

          if (bufferedReader != null) {
            String receiveString = "";
            // Stops at the first matching line. At end of file readLine returns null, parseLine
            // returns null, and the loop ends with null.
            do {
              try {
                receiveString = bufferedReader.readLine();
              } catch (Exception e) {
                e.printStackTrace();
                return null;
              }

              value = parseLine(receiveString, key);
              if (value != null) {
                return value;
              }
            } while (receiveString != null);
          }
        }
      }
    } finally {
      // Closes the readers even after the early returns above.
      try {
        if (bufferedReader != null) {
          bufferedReader.close();
        }
        if (inputStreamReader != null) {
          inputStreamReader.close();
        }
        if (inputStream != null) {
          inputStream.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return null;
  }

  private static String parseLine(String line, String key) {
    String value = null;
    // File tokens should be in the following format: KEY=VALUE
    if (line != null && line.contains(key + "=")) {
      int sepIdx = line.indexOf("=");
      value = line.substring(sepIdx + 1);
    }
    return value;
  }

  private static final String ROUTE66_ACTIVATE_MAGNETIC_FIELD_DETECTION_SETTING = "route66.activate.magnetic.field.detection";

  public static boolean magneticFieldDetectionActivated(Context context) {
    boolean result = false;
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    // A stored preference always wins. Otherwise CARMODE=true in Settings.ini, in any case, turns
    // detection on without storing it, so the file is read again next time. Any other value stores
    // false, and Settings.ini is then no longer consulted.
    if (sp.contains(ROUTE66_ACTIVATE_MAGNETIC_FIELD_DETECTION_SETTING)) {
      result = sp.getBoolean(ROUTE66_ACTIVATE_MAGNETIC_FIELD_DETECTION_SETTING, false);
    } else {
      // Checking if car mode is enabled from resources:
      final String carModeActivated = getSettingValue("CARMODE");
      if (carModeActivated != null && carModeActivated.equalsIgnoreCase("true")) {
        result = true;
      } else {
        // Turn off magnetic field detection if the settings is not specified:
        sp.edit().putBoolean(ROUTE66_ACTIVATE_MAGNETIC_FIELD_DETECTION_SETTING, result).apply();
      }
    }
    return result;
  }


  public static void setReceivedActionType(EReceivedActionType type) {
    receivedActionType = type;
  }

  public static boolean receivedActionContactData() {
    return (receivedActionType != null && receivedActionType == EReceivedActionType.ERATContactData);
  }

  public static boolean receivedActionURL() {
    return (receivedActionType != null && receivedActionType == EReceivedActionType.ERATUrl);
  }

  public static void setActionUrl(String url) {
    mIntentURI = url;
  }

  public static void setActionContactData(ContactDataField contactData) {
    mContactData = contactData;
  }

  // Handles the received action
  public static void handleReceivedAction() {
    handleReceivedAction(receivedActionType);
  }

  // Handles the given received action
  public static void handleReceivedAction(EReceivedActionType receivedActionType) {
    R66Log.debug(AppUtils.class, "handleReceivedAction() - receivedActionType: " + receivedActionType);

    // Cleared before dispatching, even when the type is null.
    executeAction = false;

    if (receivedActionType != null) {
      switch (receivedActionType) {
        case ERATContactData: {
          handleReceivedContactData();
          break;
        }
        case ERATUrl: {
          handleReceivedURL();
          break;
        }
        default:
          break;
      }
    }
  }

  private static void handleReceivedContactData() {
    if (mContactData != null) {
      ContactsHelper.getInstance().locateContact(mContactData);
    }
  }

  private static void handleReceivedURL() {
    // The URL goes to handleIntentUri only when canHandleUrl reports false for it.
    if (mIntentURI != null && !Native.canHandleUrl(mIntentURI)) {
      Native.handleIntentUri(mIntentURI);
    }
  }

  public static ProxyConfiguration getProxyConfiguration() {
    ProxyConfiguration currentProxy = null;
    try {
      // The URI only selects the proxy for the http scheme; any exception gives null.
      final URI uri = URI.create("http://www.maps.example");
      currentProxy = ProxyUtils.getCurrentProxyConfiguration(R66Application.getInstance(),
          uri);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return currentProxy;
  }

  @SuppressWarnings("deprecation")
  public static ProxyConfiguration getWifiProxyConfiguration() {

    final boolean isIcsOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    String proxyAddress = null;
    ProxyConfiguration proxyConfiguration = null;
    int proxyPort = -1;

    try {
      // From Ice Cream Sandwich on, the proxy comes from the http.proxyHost and http.proxyPort
      // system properties; older releases use the android.net.Proxy getters.
      if (isIcsOrLater) {
        proxyAddress = System.getProperty("http.proxyHost");
        final String proxyPortStr = System.getProperty("http.proxyPort");
        // A missing port property parses as -1. A non-numeric one throws, is swallowed below and
        // leaves the port at -1 with the host already read.
        proxyPort = Integer.parseInt(proxyPortStr != null ? proxyPortStr : "-1");
      } else if (R66Application.getInstance() != null) {
        final Context appContext = R66Application.getInstance().getApplicationContext();
        proxyAddress = android.net.Proxy.getHost(appContext);
        proxyPort = android.net.Proxy.getPort(appContext);
      }
    } catch (Exception e) {
    }
    R66Log.debug(AppUtils.class, "AppUtils.getWifiProxyConfiguration(): proxyAddress = " + proxyAddress + ", proxyPort = " + proxyPort);
    // Null is returned only when both host and port are unset; a host without a port still yields
    // a configuration with port -1.
    if (!(proxyAddress == null && proxyPort == -1)) {
      proxyConfiguration = new ProxyConfiguration(proxyAddress, proxyPort, java.net.Proxy.Type.HTTP);
    }
    return proxyConfiguration;
  }

  public static synchronized void startHandleReceivedActionTimer(EReceivedActionType type) {
    stopHandleReceivedActionTimer();
    handleReceivedActionTimer = new Timer();
    handleReceivedActionTask = new MyTimerTask();
    handleReceivedActionTask.setReceivedActionType(type);

    // The first attempt runs at once, then every 1500 ms until a pass finds no social network
    // request in progress.
    handleReceivedActionTimer.schedule(handleReceivedActionTask, 0, 1500);
  }

  public static synchronized void stopHandleReceivedActionTimer() {
    // Fields already null are skipped; purge drops cancelled tasks from the timer queue.
    if (handleReceivedActionTask != null) {
      handleReceivedActionTask.cancel();
      handleReceivedActionTask = null;
    }

    if (handleReceivedActionTimer != null) {
      handleReceivedActionTimer.cancel();
      handleReceivedActionTimer.purge();
      handleReceivedActionTimer = null;
    }
  }

  static class MyTimerTask extends TimerTask {
    private EReceivedActionType receivedActionType = null;

    public void setReceivedActionType(EReceivedActionType type) {
      receivedActionType = type;
    }

    @Override
    public void run() {
      // Handle the action only once no social network request is in progress
      if (!R66ActionBarActivity.isSocialNetworkRequestInProgress()) {
        // Runs on the Timer's own thread, not the UI thread.
        handleReceivedAction(receivedActionType);
        // Cancelling the timer from inside its own task is allowed; no further runs follow this
        // one.
        synchronized (AppUtils.class) {
          if (handleReceivedActionTask == this) {
            stopHandleReceivedActionTimer();
          } else {
            cancel();
          }
        }
      }
    }
  }

  /**
   * Shows a custom chooser of text/plain ACTION_SEND targets. context must be an Activity, because
   * both the adapter and the direct send cast it.
   */
  static class ShareHelper {
    Context context;
    String subject;
    String body;

    public ShareHelper(Context context, String subject, String body) {
      this.context = context;
      this.subject = subject;
      this.body = body;
    }

    public void share() {
      Intent e = new Intent(Intent.ACTION_SEND);
      e.setType("text/plain");
      List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(e, 0);
      List<ResolveInfo> toRemove = new ArrayList<ResolveInfo>();
      // The upload-shared-item activity is dropped only when no account of type com.google with a
      // non-empty name exists; the other listed activity names are always dropped.
      int nGoogleAccounts = GetAccountsCount("com.google");
      // Remove blacklisted activities here
      for (ResolveInfo activity : activities) {
        if (activity != null && activity.activityInfo != null && activity.activityInfo.name != null) {
          R66Log.debug(AppUtils.class, "AppUtils.share(): name = " + activity.activityInfo.name);
          if (activity.activityInfo.name.equals("com.tencent.mm.ui.tools.AddFavoriteUI")
              || activity.activityInfo.name.equals("com.google.android.apps.docs.app.SendTextToClipboardActivity")
              || activity.activityInfo.name.equals("com.twitter.android.DMActivity")
              || activity.activityInfo.name.equals("com.estrongs.android.pop.app.ESFileSharingActivity")
              || activity.activityInfo.name.equals("com.estrongs.android.pop.app.SaveToESActivity")
              || (nGoogleAccounts == 0 && activity.activityInfo.name.equals("com.google.android.apps.docs.shareitem.UploadSharedItemActivity"))) {
            toRemove.add(activity);
          }
        }
      }
      R66Log.debug(AppUtils.class, "AppUtils.share(): toRemove.size() = " + toRemove.size());
      activities.removeAll(toRemove);
      AlertDialog.Builder alert = new AlertDialog.Builder(context);
      alert.setTitle(context.getText(R.string.eStrSelect).toString());
      final ShareIntentListAdapter adapter = new ShareIntentListAdapter(
          (Activity) context,
          R.layout.basic_list_view,
          activities.toArray());
      alert.setAdapter(adapter, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          ResolveInfo resolveInfo = (ResolveInfo) adapter.getItem(which);

          // Targets whose package name contains the tested string go through the in-app social
          // network confirmation instead of a send intent; subject and body are posted after
          // confirmation succeeds.
          if (resolveInfo.activityInfo.packageName.contains("facebook")) {
            R66Log.debug(this, "ShareHelper.share(): facebook was picked");
            // Run on new handler
            Runnable r = new Runnable() {
              @Override
              public void run() {
                if (Native.getTopActivity() != null) {
                  String imgURL = "http://images.example/logo/app.png";
                  String appURL = ShareHelper.this.context != null ?
                      "http://play.google.com/store/apps/details?id=" + ShareHelper.this.context.getPackageName() : "www.appmaker.example";
                  Native.addSocialNetworkListener(new CSocialNetworkListener(ShareHelper.this.subject, ShareHelper.this.body, imgURL, appURL));
                  ((R66ActionBarActivity) Native.getTopActivity()).requestSocialNetworkConfirmation(SocialNetworkType.ESNTFacebook, false);
                }
              }
            };
            AppUtils.runOnUIThread(r);
          } else {
            Intent e = new Intent(Intent.ACTION_SEND);
            // The component is set explicitly so the picked app receives the intent without a
            // second chooser.
            e.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
            e.setType("text/plain");
            e.putExtra(Intent.EXTRA_SUBJECT, ShareHelper.this.subject);
            e.putExtra(Intent.EXTRA_TEXT, ShareHelper.this.body);
            ((Activity) ShareHelper.this.context).startActivity(e);
          }
        }
      });
      alert.create().show();
    }
  }

  /**
   * Posts subject, message, image and store link once the social network confirms authorization; a
   * failed authorization posts nothing. The top activity must be an R66ActionBarActivity.
   */
  static class CSocialNetworkListener implements ISocialNetworkListener {

    public CSocialNetworkListener(String subject, String message, String imgURL, String appURL) {
      m_subject = subject;
      m_message = message;
      m_imgURL = imgURL;
      m_appURL = appURL;
    }

    @Override
    public void onSocialNetworkConfirmation(boolean authorizationSucceeded, String name) {
      if (authorizationSucceeded) {
        // Posting moves to the UI thread and is skipped if no top activity exists by then.
        Runnable r = new Runnable() {
          @Override
          public void run() {
            if(Native.getTopActivity()!=null) {
              ((R66ActionBarActivity)Native.getTopActivity()).postOnFacebook(m_subject,
                                                                              m_message,
                                                                              m_imgURL,
                                                                              m_appURL);
            }
          }
        };
        AppUtils.runOnUIThread(r);
      }
    }

    @Override
    public SocialNetworkType getType() {
      return SocialNetworkType.ESNTFacebook;
    }
    private String m_subject;
    private String m_message;
    private String m_imgURL;
    private String m_appURL;
  }

  /**
   * Rows show each ResolveInfo's application label and icon. items must hold ResolveInfo objects;
   * a layout lacking text1 or logo just leaves that part out.
   */
  static class ShareIntentListAdapter extends ArrayAdapter {
    Activity context;
    Object[] items;
    int layoutId;

    public ShareIntentListAdapter(Activity context, int layoutId, Object[] items) {
      super(context, layoutId, items);
      this.context = context;
      this.items = items;
      this.layoutId = layoutId;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
      LayoutInflater inflater = context.getLayoutInflater();
      View row = null;
      if(inflater != null) {
        // convertView is not reused; a new row is inflated for every position.
        row = inflater.inflate(layoutId, parent, false);
        if(row != null) {
          TextView label = (TextView) row.findViewById(R.id.text1);
          if(label != null) {
            label.setText(((ResolveInfo) items[pos]).activityInfo.applicationInfo.loadLabel(
                context.getPackageManager()).toString());
          }

          ImageView image = (ImageView) row.findViewById(R.id.logo);
          if (image != null) {
            image.setImageDrawable(((ResolveInfo) items[pos]).activityInfo.applicationInfo.loadIcon(
                context.getPackageManager()));
          }
        }
      }
      return row;
    }
  }

  /********************************************************************************************
   * Description - Method that counts the accounts of the specified type on the device
   *******************************************************************************************/
  public static int GetAccountsCount(String accountType) {
    // Counts accounts whose type equals accountType exactly and whose name is non-empty; a null or
    // empty type gives 0. The top activity serves as the AccountManager context.
    int ret = 0;
    if (accountType != null && accountType.length() > 0) {
      AccountManager manager = AccountManager.get(Native.getTopActivity());
      Account[] accounts = manager.getAccounts();
      for (Account account : accounts) {
        if (account != null && account.name != null && account.type != null) {
          R66Log.debug(AppUtils.class, "AppUtils.GetAccountsCount(): account.name = " + account.name + ", account.type = " + account.type);
          if (account.name.length() > 0 && account.type.equals(accountType)) {
            ret++;
          }
        }
      }
    }

    R66Log.debug(AppUtils.class, "AppUtils.GetAccountsCount(): accountsCount = " + ret);
    return ret;
  }

  // Deletes the old resources folders in background
  private static class AsyncDelete extends AsyncTask<Void, Void, Void> {
    String resPathPhone;
    String resPathMmc;

    public AsyncDelete(String resPathPhone, String resPathMmc) {
      this.resPathPhone = resPathPhone;
      this.resPathMmc = resPathMmc;
    }

    @Override
    protected Void doInBackground(Void... params) {
      // Runs on a worker thread; each non-empty path is removed with all its content.
      if ((resPathPhone != null) && (!resPathPhone.equals(""))) {
        deleteResDir(new File(resPathPhone));
      }
      if ((resPathMmc != null) && (!resPathMmc.equals(""))) {
        deleteResDir(new File(resPathMmc));
      }
      return null;
    }
  }

  /**
   * Recursively deletes a directory with all its content, or a file.
   *
   * @param f
   *          directory or file to be deleted
   */
  private static void deleteResDir(File f) {
    // Children go first, then f itself, since File.delete removes only empty directories. A child
    // whose path equals f's is skipped, so it cannot recurse into itself. A null or missing f does
    // nothing.
    if (f != null && f.exists()) {
      // check if on currently directory
      if (f.isDirectory()) {
        // file not empty
        File[] files = f.listFiles();
        if (files != null && files.length > 0) {
          String fPath = f.getAbsolutePath();
          // delete all folders/files
          for (File fileEntry : files) {
            if (fileEntry != null) {
              String fileEntryPath = fileEntry.getAbsolutePath();
              if (fileEntryPath == null || !fileEntryPath.equals(fPath)) {
                if (fileEntry.isDirectory()) {
                  deleteResDir(fileEntry);
                } else {
                  fileEntry.delete();
                }
              }
            }// if fileEntry
          }// end for
        }
      }// end if
      // delete file/empty dir
      f.delete();
    }
  }

  /**
   * Restores previous resource folders to the latest.
   */
  private static class AsyncRestoreOldResources extends AsyncTask<Void, Void, Boolean> {
    String oldRecentPathPhone;
    String oldRecentPathMmc;
    String newRecentPath;
    String recent = "Recent";

    public AsyncRestoreOldResources(String newResPathPhone, String newResPathMmc, String oldResPathPhone, String oldResPathMmc) {

      // The directory searches run in the constructor, on the thread creating the task, not in the
      // background.
      String newRecentPathPhone = getDirPath(newResPathPhone, recent);
      String newRecentPathMmc = getDirPath(newResPathMmc, recent);
      oldRecentPathPhone = getDirPath(oldResPathPhone, recent);
      oldRecentPathMmc = getDirPath(oldResPathMmc, recent);

      // Currently restoring only recent.
      // Note: newRecentPathMmc may be null in case if there is no SD mounted
      newRecentPathMmc = newRecentPathMmc == null ? newRecentPathPhone : newRecentPathMmc;
      // The new Recent folder prefers the SD-card tree and falls back to the phone tree. If
      // neither exists, newRecentPath is null and nothing is restored.
      newRecentPath = newRecentPathMmc;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

      boolean restored = false;

      // Restore old recent to new Recent location

      // As we are currently giving priority on the external path
      if (oldRecentPathMmc != null && new File(oldRecentPathMmc).exists()) {
        // The SD-card source wins; the phone source is used only when no old SD-card Recent folder
        // exists. Files are moved, not copied.
        restored = restoreOldRecent(oldRecentPathMmc, newRecentPath, true);
      } else if (oldRecentPathPhone != null && new File(oldRecentPathPhone).exists()) {
        restored = restoreOldRecent(oldRecentPathPhone, newRecentPath, true);
      }
      return restored;
    }

    @Override
    protected void onPostExecute(Boolean result) {
    }
  }

  /**
   * Restore old old resource files to new path.
   *
   * @param newResPathMmc
   * New complete res folder path of the mmc
   * @param oldResPathMmc
   * Old complete res folder path of the mmc
   * @param path
   * Path of the landmarks or recent to restore
   * @param eraseSource
   * If the source files should be removed after copying
   */
  private static void restoreOldResourceFileSync(String newResPathMmc, String oldResPathMmc, String path, boolean eraseSource) {
    if (newResPathMmc != null && newResPathMmc.length() > 0
        && oldResPathMmc != null && oldResPathMmc.length() > 0
        && path != null && path.length() > 0) {
      // The destination is newResPathMmc plus path, taken literally, while the source folder is
      // searched by name anywhere under oldResPathMmc. NEW/Data/ with Recent gives
      // NEW/Data/Recent.
      String newRecentPathMmc = newResPathMmc + path;
      String oldRecentPathMmc = getDirPath(oldResPathMmc, path);

      R66Log.debug(AppUtils.class, "AppUtils.restoreOldResourceFileSync(): oldPathMmc = " + oldRecentPathMmc + ", newPathMmc = " + newRecentPathMmc);

      if (oldRecentPathMmc != null && newRecentPathMmc != null) {
        // create new path resource path
        File newPath = new File(newRecentPathMmc);
        // Created first because restoreRecents copies nothing into a missing destination.
        if (!newPath.exists()) {
          newPath.mkdirs();
        }

        // Restore old files
        File oldRecentDirMmc = new File(oldRecentPathMmc);
        if (oldRecentDirMmc.exists()) {
          restoreOldRecent(oldRecentPathMmc, newRecentPathMmc, eraseSource);
        }
      }
    }
  }
  /**
   * Mirrors file names only. For each file in the folder named path under oldResPathMmc, a
   * zero-length file of the same name is created in newResPathMmc + directory. Subfolders are
   * skipped.
   */
  private static void createEmptyOldResourceFilesSync(String newResPathMmc, String oldResPathMmc, String directory, String path) {
    if (newResPathMmc != null && newResPathMmc.length() > 0
        && oldResPathMmc != null && oldResPathMmc.length() > 0
        && directory != null && directory.length() > 0
        && path != null && path.length() > 0) {
      String fullDstPath = newResPathMmc + directory;
      String fullSrcPath = getDirPath(oldResPathMmc, path);

      R66Log.debug(AppUtils.class, "AppUtils.createEmptyOldResourceFileSync(): fullSrcPath = " + fullSrcPath + ", fullDstPath = " + fullDstPath);

      if (fullSrcPath != null && fullDstPath != null) {
        // create new path resource path
        File newPath = new File(fullDstPath);
        if (!newPath.exists()) {
          newPath.mkdirs();
        }

        File oldDirMmc = new File(fullSrcPath);
        if (oldDirMmc.exists()) {
          createEmptyOldResourceFilesSync(fullSrcPath, fullDstPath);
        }
      }
    }
  }

  private static void createEmptyOldResourceFilesSync(String srcPath, String dstPath) {
    if (srcPath != null && srcPath.length() > 0
        && dstPath != null && dstPath.length() > 0) {

      File srcMapsNavigate = new File(srcPath);
      File dstMapsNavigate = new File(dstPath);
      if (dstMapsNavigate.exists()) {
        if (srcMapsNavigate.exists() && srcMapsNavigate.isDirectory()) {
          // Create an empty file in the destination for each source file
          for (File child : srcMapsNavigate.listFiles()) {
            if (!child.isDirectory()) {
              try {
                // Creates the file, or truncates an existing one to zero length.
                OutputStream os = new FileOutputStream(dstPath+File.separator+child.getName());
                os.close();
              } catch (IOException e) {
                // The first failure stops the loop, and the remaining names are not created.
                return;
              }
            }
          }
        }
      }
    }
  }

  /*
   * Copies content of recent folder to new one
   */
  private static boolean restoreOldRecent(String oldRecentPathMmc, String newRecentPath, boolean eraseSource) {

    boolean restored = false;
    // A null destination restores nothing and returns false.
    if (newRecentPath != null) {
      // Restore Recent files from old to new locations
      restored = restoreRecents(oldRecentPathMmc, newRecentPath, eraseSource);
    }

    return restored;
  }

  private static boolean restoreRecents(String oldRecentPathMmc, String newRecentPathMmc, boolean eraseSource) {
    boolean restored = false;
    File oldRecentMmc = new File(oldRecentPathMmc);
    File newRecentMmc = new File(newRecentPathMmc);
    // True whenever the destination exists, even if the source is missing or empty. Only files are
    // handled; subfolders are ignored. The first I/O failure returns false and leaves the
    // remaining files in place.
    if (newRecentMmc.exists()) {
      if (oldRecentMmc.exists() && oldRecentMmc.isDirectory()) {
        // Copy each file of the old folder to the new one
        for (File child : oldRecentMmc.listFiles()) {
          if (!child.isDirectory()) {

            try {
              AppUtils.copyFile(child, new File(newRecentPathMmc, child.getName()), eraseSource);
            } catch (IOException e) {
              return restored;
            }
          }
        }
      }
      restored = true;
    }
    return restored;
  }

  private static void copyFile(File src, File dst, boolean eraseSource) throws IOException {
    if (src == null || dst == null) {
      return;
    }

    // With eraseSource a rename is tried first. renameTo fails across file systems, such as phone
    // storage to an SD card, and then the copy-then-delete path runs. Without eraseSource the file
    // is always copied.
    if (eraseSource && src.renameTo(dst)) {
      // The file was moved by renaming
    } else {
      InputStream in = new FileInputStream(src);
      OutputStream out = null;
      try {
        // An existing dst is truncated and overwritten.
        out = new FileOutputStream(dst);
        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
          out.write(buf, 0, len);
        }
        in.close();
        out.close();
      } finally {
        closeInputStream(in);
        closeOutputStream(out);
      }
      if (eraseSource) {
        // The source is deleted only after the copy finished without an exception.
        src.delete();
      }
    }
  }

  /**
   * Mapped from integers by ordinal in isFeatureSupported, so reordering or inserting constants
   * changes what each integer means.
   */
  public enum FeatureType {
    EFTViewContacts,
    EFTEditContacts,
    EFTCall,
    EFTMagneticFieldDetection,
    EFTAlert,
    EFTWatch,
    EFTHeadUpNotifications
  }
}
