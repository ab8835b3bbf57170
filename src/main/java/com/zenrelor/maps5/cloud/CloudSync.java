package com.zenrelor.maps5.cloud;

import android.app.Activity;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.events.ChangeEvent;
import com.google.android.gms.drive.events.ChangeListener;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.AppUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Bridges the engine to Google Drive: it connects the client, keeps the connection state, makes
 * sure the "ROUTE66" folder exists, and moves file content both ways between local storage and
 * Drive. Every result goes back to the engine through the native callbacks as one of the K* error
 * codes.
 */
public class CloudSync implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	////////////////////////////////////////////////////
	// public members
	///////////////////////////////////////////////////
	public static final int RESOLVE_CONNECTION_REQUEST_CODE = 208;
	////////////////////////////////////////////////////
	// public types
	///////////////////////////////////////////////////
    public enum TCloudConnectionState 
    {
      /**
       * The starting state. needsAuthorization() is true here, and the other state checks treat it
       * as neither connected nor disconnected.
       */
      EUnknown,
      ERequestedAuthorization,
      EDisconnected,
      /**
       * Set only by requestDisconnect. canReconnect() is false in this state until
       * setCanReconnect() moves it to EDisconnected.
       */
      EDisconnectedByUser,
      EConnected
    }
	////////////////////////////////////////////////////
	// private members
    ///////////////////////////////////////////////////
    private GoogleApiClient mGoogleApiClient; 			// Google API client
    /**
     * All Drive operations first check this for EConnected. It is set by the connection callbacks,
     * disconnect() and requestDisconnect(), not read from the client.
     */
    private TCloudConnectionState mConnectionStatus;	// Connection state
    private boolean mUseAppFolder;						// App folder flag
    /**
     * Once true, onConnected confirms authorization at once instead of looking up the app folder
     * again. Nothing here sets it back to false.
     */
    private boolean bHaveApplicationFolderInCloud;		// R66 Application folder cloud flag
    /**
     * Cleared on the first successful connection and never set again. needsAuthorization() uses it
     * to tell "user declined before ever connecting" apart from a later disconnect.
     */
    private boolean mNeverConnected;					// "Connection has never been done" flag
    private int mNbTrialsToGetAppFolder;				// Trials to get Application folder
    private DisconnectTask disconnectTask; 				// Disconnect task
    private Timer 		   disconnectTimer;				// Disconnect Timer
    private QueryAppFolderTask queryAppFolderTask; 		// Query application folder task
    private Timer 		   queryAppFolderTimer;			// Query application folder timer
    private SyncTask syncTask;							// Sync task
    private Timer 		   syncTimer;					// Sync Timer
    /**
     * One listener per DriveId, so a file already watched is not registered again or read again by
     * addFileChangeListener.
     */
    private HashMap<DriveId, FileChangeListener> mFileChangeListenerMap;	// file change listener map
    /**
     * Ends with a separator and is prefixed to plain file names to build local paths. It stays
     * null when the cloud data folder neither exists nor could be created.
     */
    private String mLocalStoragePathFolder;				// Local storage path folder
	////////////////////////////////////////////////////
	// private constants
	///////////////////////////////////////////////////
    private final static String mApplicationFolder 	= "ROUTE66";
    /**
     * Cloud titles carry this prefix and local or engine names do not; r66Name adds it and
     * plainName strips it.
     */
    private final static String mFilePrefix 		= "route66_";
    /**
     * Error codes passed to the engine: zero means success, every failure is negative.
     */
    static final int KNoError 			= 0;	// No error
    static final int KGeneral 			= -1;	// General error
    static final int KNotSupported 		= -4;	// Not supported error
    static final int KExist 			= -5;	// Already exist error
    static final int KNotFound 			= -11;	// Not found error
    static final int KInvalidInput 		= -15;	// Invalid input error
	////////////////////////////////////////////////////
	// constructors/destructor
	///////////////////////////////////////////////////
    public CloudSync()
    {
    	mConnectionStatus  = TCloudConnectionState.EUnknown;
        mUseAppFolder      = false;
        bHaveApplicationFolderInCloud = false; 
        mNeverConnected = true;
        // Number of extra lookups for the app folder before it is created (see
        // FolderExistCallback). It is never reset, so the retries are shared across reconnects.
        mNbTrialsToGetAppFolder = 5;
        mFileChangeListenerMap = new HashMap<DriveId, FileChangeListener>();
        
          
        // May be null when neither resource path is set; new File(null) then throws
        // NullPointerException.
        final String path = getDataFolderPath();
        
        R66Log.debug(CloudSync.class, "CloudSync.CloudSync(): path = " + path); 
        
        boolean bCloudFolderExists = false; 
        File cloudDataFolder = new File(path);
        if(!cloudDataFolder.exists())
        {
          try 
          {
            if(!cloudDataFolder.mkdirs())
              R66Log.debug(CloudSync.class, "CloudSync.CloudSync(): failed to create path = " + path);
            else
            {
              R66Log.debug(CloudSync.class, "CloudSync.CloudSync(): successfully create path = " + path);
              bCloudFolderExists = true;
            }
          }
          catch(java.lang.SecurityException e) 
          {
        	R66Log.debug(CloudSync.class, "CloudSync.CloudSync(): SecurityException e = " + (e!=null?e.getMessage():"")); 
          }
        }
        else
        {
          R66Log.debug(CloudSync.class, "CloudSync.CloudSync(): path = " + path + " exists");
          bCloudFolderExists = true;
        }
        
        // The separator is added here so later code can append a bare file name, e.g.
        // ".../Data/Cloud" + "/" + "fav.dat".
        if(bCloudFolderExists)
          mLocalStoragePathFolder = path + File.separatorChar;
    } 

	////////////////////////////////////////////////////
	// public methods
	///////////////////////////////////////////////////
    /**
    * Called when the client is connected.
    */
    @Override
    public void onConnected(Bundle connectionHint) 
    {
      R66Log.debug(CloudSync.class, "CloudSync.onConnected(): bHaveApplicationFolderInCloud = " + bHaveApplicationFolderInCloud); 

      // Set before anything else so that the isConnected() checks in the calls below pass.
      mConnectionStatus = TCloudConnectionState.EConnected;
      mNeverConnected   = false;
      
      // Asks Drive to refresh its local cache first, so the following queries see recent server
      // state.
      if(getGoogleApiClient()!=null)
      {
    	R66Log.debug(CloudSync.class, "CloudSync.onConnected(): requestSync"); 
        Drive.DriveApi.requestSync(getGoogleApiClient());
      }
  
      // When the app folder is already known, authorization is confirmed at once. Otherwise
      // confirmation waits until FolderExistCallback finds the folder or
      // FolderCreateResultCallback creates it.
      if(bHaveApplicationFolderInCloud)
    	sendAuthorizationConfirmationCallback(KNoError);
      else
      {
        // Search for R66 application folder
        queryFileInFolder(mApplicationFolder, null, null, TQueryAction.EQACreateContentOnCloud);
      }
    }

    /**
    * Adds a file change listener to the driveFile
    * Name is the local file name
    */          
    void addFileChangeListener(DriveFile driveFile, String fileName, boolean bAllowMetadataChangedEventHandling)
    {
      // A null driveFile is ignored. Registering also reads the current cloud content into local
      // storage right away.
      if(driveFile!=null)
      {
        FileChangeListener fileChangeListener = null;
        DriveId fileDriveId = driveFile.getDriveId();
        
        R66Log.debug(CloudSync.class, "CloudSync.addFileChangeListener(): fileName = " + fileName + ", driveFile = " + driveFile + ", driveId = " + fileDriveId); 
        if(fileDriveId!=null)
        {
          // An existing listener for this DriveId means the file is already watched, so it returns
          // without reading the content again.
          fileChangeListener = mFileChangeListenerMap.get(fileDriveId);
          if(fileChangeListener != null)
          {
            R66Log.debug(CloudSync.class, "CloudSync.addFileChangeListener(): there is a listener for fileName = " + fileName); 
            return;
          } 
          else
          {
            fileChangeListener = new FileChangeListener(fileName, bAllowMetadataChangedEventHandling);
            mFileChangeListenerMap.put(fileDriveId, fileChangeListener);
          }
        }
        
        // Without a DriveId the listener cannot be stored in the map; a new unmapped one is made
        // each time.
        if(fileChangeListener == null)
          fileChangeListener = new FileChangeListener(fileName, bAllowMetadataChangedEventHandling);
          
        R66Log.debug(CloudSync.class, "CloudSync.addFileChangeListener(): fileName = " + fileChangeListener.getName()); 
        
        // Reads through the listener's name and path, so the local file is the plain name under
        // mLocalStoragePathFolder.
        updateFileContentOnStorage(fileChangeListener.getName(), fileChangeListener.getLocalStoragePath(), driveFile);
        // After the first read only content changes trigger reloads; a metadata-only change is
        // ignored unless this flag is set to true again.
        fileChangeListener.setAllowMetadataChangedEventHandling(false);
        driveFile.addChangeListener(getGoogleApiClient(), fileChangeListener);
      }
    }

    /**
   * @return  local path where to store cloud related data
   */ 
    private String getDataFolderPath()
    {
      String path = null; 
    
      // The phone resource path is preferred over the memory-card one; an empty string counts as
      // unset.
      if(AppUtils.APP_RES_PATH_PHONE!=null && AppUtils.APP_RES_PATH_PHONE.length()>0)
        path = AppUtils.APP_RES_PATH_PHONE; 
      else if(AppUtils.APP_RES_PATH_MMC!=null && AppUtils.APP_RES_PATH_MMC.length()>0)
        path = AppUtils.APP_RES_PATH_MMC; 
        
      // No separator is added before "Data", so the resource path must already end with one. For
      // example, "/res/" becomes "/res/Data/Cloud".
      if(path!=null)
      {
        // data directory path
        path += "Data" + File.separatorChar + "Cloud"; 
      }
      else
        path = null; 
              
      return path; 
    }

   /**
    * Called when the connection to Drive is suspended.
    */
    @Override
    public void onConnectionSuspended(int cause) 
    {
      R66Log.debug(CloudSync.class, "CloudSync.onConnectionSuspended(): cause = " + cause); 
      // Only the state changes here; nothing in this method reconnects the client.
      mConnectionStatus = TCloudConnectionState.EDisconnected;
    }

   /**
   * Called when currently associated account cannot be used to sign in to Drive.
   */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) 
    {
      R66Log.debug(CloudSync.class, "CloudSync.onConnectionFailed(): connectionResult is valid = " + (connectionResult!=null?" true":"false"));
      
      // connectionResult can be null in some cases.

      Activity currentActivity = Native.getCurrentActivity();

      // With no current activity nothing can show a resolution, and the engine gets no callback at
      // all.
      if(currentActivity!=null)
      {
        // A resolution starts an activity, and the answer comes back as an activity result with
        // RESOLVE_CONNECTION_REQUEST_CODE. In that case the engine callback is not sent here.
        if(connectionResult!=null && connectionResult.hasResolution())
        {
          R66Log.debug(CloudSync.class, "CloudSync.onConnectionFailed(): connectionResult.hasResolution()");
          try 
          {
            // Start an Activity that tries to resolve the error
            connectionResult.startResolutionForResult(currentActivity, RESOLVE_CONNECTION_REQUEST_CODE);
          }
          catch(IntentSender.SendIntentException e) 
          {
            // There was an error with the resolution intent.
            R66Log.error(CloudSync.class, "CloudSync.onConnectionFailed(): error message = " + (e!=null?e.getMessage():""));
            sendAuthorizationConfirmationCallback(KNotSupported); // The current app doesn't support cloud related features
          }
        }
        else
        {
          R66Log.debug(CloudSync.class, "CloudSync.onConnectionFailed(): connectionResult.hasResolution() = false");
          sendAuthorizationConfirmationCallback(KNotSupported); // The current app doesn't support cloud related features
        }
      }
    }

   /**
    * Determines whether authorization is needed by checking internal state
    *
    * @return  true if authorization is needed, false otherwise
    */
    public boolean needsAuthorization() 
    {
      R66Log.debug(this, "CloudSync.needsAuthorization(): mConnectionStatus = " + mConnectionStatus);
      // Authorization is needed before any attempt, or when the user disconnected without ever
      // having connected once.
      return mConnectionStatus == TCloudConnectionState.EUnknown || (mConnectionStatus == TCloudConnectionState.EDisconnectedByUser && mNeverConnected);
    }

   /**
    * Asks for authorization by starting the authorization flow.
    */
    public void askForAuthorization() 
    {
      R66Log.debug(CloudSync.class, "CloudSync.askForAuthorization()"); 
    
      // Create the API client and bind it to an instance variable.
      // We use this instance as the callback for connection and connection failures.
      // Since no account name is passed, the user is prompted to choose.
      if(mGoogleApiClient == null) 
      {
        // The client is built only once. Later calls do nothing, and reconnecting goes through
        // connect().
        Activity currentActivity = Native.getCurrentActivity();
        if(currentActivity!=null)
        {
          mGoogleApiClient = new GoogleApiClient.Builder(currentActivity)
                                                    .addApi(Drive.API)
                                                    .addScope(Drive.SCOPE_FILE)
                                                    .addScope(Drive.SCOPE_APPFOLDER)
                                                      .addConnectionCallbacks(this)
                                                      .addOnConnectionFailedListener(this)
                                                      .build();
          if(mGoogleApiClient!=null)
          {
            // Set before connect() so the state reads "authorization requested" until onConnected
            // or onConnectionFailed changes it.
            mConnectionStatus = TCloudConnectionState.ERequestedAuthorization;
            mGoogleApiClient.connect();
          }
        }
      }
    }

    /**
    * Connect to google drive
    */
    public void connect()
    {
      R66Log.debug(CloudSync.class, "CloudSync.connect()");
      // Does nothing until askForAuthorization has built the client.
      if(mGoogleApiClient != null) 
        mGoogleApiClient.connect();
    }

    /**
    * Disconnect from google drive.
    */
    public void disconnect()
    {
      R66Log.debug(CloudSync.class, "CloudSync.disconnect()"); 
      if(mGoogleApiClient != null) 
      {
        // With no client nothing happens, and neither the state nor the engine is told.
        mGoogleApiClient.disconnect();
        mConnectionStatus = TCloudConnectionState.EDisconnected;
        // Disconnecting reports KNotSupported to the engine, the same code as a failed
        // authorization.
        sendAuthorizationConfirmationCallback(KNotSupported);
      }
    }
    
   /**
    * Sets connection status on EDisconnectedByUser state
    */
    public void requestDisconnect()
    {
      // The order matters: disconnect() sets EDisconnected, and it is then overwritten here. This
      // state is set even when there is no client.
      disconnect();
      mConnectionStatus = TCloudConnectionState.EDisconnectedByUser;
    }
    
   /**
    * Determines if there is a connection between the device and Google Drive
    *
    * @return  true if device is connected, false otherwise
    */
    public boolean isConnected() 
    {
      return mConnectionStatus == TCloudConnectionState.EConnected;
    }

   /**
    * Determines if the device is disconnected from Google Drive
    *
    * @return  true if device is disconnected, false otherwise
    */
    public boolean isDisconnected() 
    {
      // EUnknown and ERequestedAuthorization count as neither connected nor disconnected.
      return mConnectionStatus == TCloudConnectionState.EDisconnected || mConnectionStatus == TCloudConnectionState.EDisconnectedByUser;
    }
    
   /**
    * Determines if user previously requested disconnection.
    *
    * @return  false if the connection state is EDisconnectedByUser, true otherwise
    */
    public boolean canReconnect() 
    {
      R66Log.debug(CloudSync.class, "CloudSync.canReconnect(): " + (mConnectionStatus != TCloudConnectionState.EDisconnectedByUser?" true":"false")); 
      return mConnectionStatus != TCloudConnectionState.EDisconnectedByUser;
    }
    
   /**
    * Sets connection state from EDisconnectedByUser to EDisconnected
    */
    public void setCanReconnect()
    {
      // Only the user-disconnected state is relaxed; any other state is left as it is.
      if(mConnectionStatus == TCloudConnectionState.EDisconnectedByUser)
        mConnectionStatus = TCloudConnectionState.EDisconnected;
    }
   
   /**
    * Starts disconnection timer and task
    */
    public void startDisconnectTask()
    {
      // Only one disconnect can be pending. A second call while one is scheduled does nothing
      // until cancelDisconnectTask clears both fields.
      if(disconnectTimer==null && disconnectTask==null)
      {
        disconnectTimer = new Timer("Disconnect timer"); 
        disconnectTask = new DisconnectTask();
        // The disconnect runs 3000 ms later and is posted to the UI thread by DisconnectTask.
        disconnectTimer.schedule(disconnectTask, 3000);
      } 
    }
   /**
    * Cancels disconnection timer and task
    */
    public void cancelDisconnectTask()
    {
      // Both references are cleared so that startDisconnectTask can schedule again.
      if(disconnectTask!=null)
      {
        disconnectTask.cancel();
        disconnectTask = null;
      }
      
      if(disconnectTimer!=null)
      {
        disconnectTimer.cancel();
        disconnectTimer = null;
      }
    }
   /**
    * Determines if device was never connected to google drive
    *
    * @return  true if device was never connected to cloud
    */
    public boolean neverConnected()
    {
      return mNeverConnected;
    }
    
   /**
    * @return  instance of the google api client
    */
    private GoogleApiClient getGoogleApiClient() 
    {
      return mGoogleApiClient;
    }
    
   /**
    * Create a new file and save it to Drive.
    */
    public void createFile(String name, String updateFileContentPath)
    {
      // Chooses the app folder or the root folder; mUseAppFolder is set only in the constructor
      // shown here.
      if(mUseAppFolder)
        createFileInAppFolder(name, updateFileContentPath);
      else
        createFileInRootFolder(name, updateFileContentPath);
    }
        
   /**
    * Create a new file and save it to Drive.
    */
    public void createFileInRootFolder(String name, String updateFileContentPath)
    {
      R66Log.debug(CloudSync.class, "CloudSync.createFileInRootFolder(): fileName = " + name + ", contentFilePath = " + updateFileContentPath);
      // When not connected this only logs; the engine gets no created callback. createFileInFolder
      // behaves differently.
      if(mConnectionStatus==TCloudConnectionState.EConnected)
        Drive.DriveApi.newDriveContents(getGoogleApiClient()).setResultCallback(new ContentsResourceResultCallback(name, updateFileContentPath, false));
      else 
        R66Log.debug(CloudSync.class, "CloudSync.createFileInRootFolder(): mConnectionStatus is false!");
    }
    
   /**
    * Create a new file and save it to Drive.
    */
    public void createFileInAppFolder(String name, String updateFileContentPath)
    {
      R66Log.debug(CloudSync.class, "CloudSync.createFileInAppFolder(): fileName = " + name + ", contentFilePath = " + updateFileContentPath);
      if(mConnectionStatus==TCloudConnectionState.EConnected)
        Drive.DriveApi.newDriveContents(getGoogleApiClient()).setResultCallback(new ContentsResourceResultCallback(name, updateFileContentPath, true));
      else 
        R66Log.debug(CloudSync.class, "CloudSync.createFileInAppFolder(): mConnectionStatus is false!");
    }
    
   /**
    * Create a new file and save it to the specified folder.
    */
    public void createFileInFolder(DriveId parentFolderId, String name, String updateFileContentPath)
    {
      R66Log.debug(CloudSync.class, "CloudSync.createFileInFolder(): parentFolderId = " + parentFolderId + ", fileName = " + name);
      // Unlike the root and app folder variants, a missing connection is reported to the engine as
      // KGeneral.
      if(isConnected())
        Drive.DriveApi.newDriveContents(getGoogleApiClient()).setResultCallback(new ContentsResourceResultCallback(parentFolderId, name, updateFileContentPath));
      else
      {
        R66Log.debug(CloudSync.class, "CloudSync.createFileInFolder(): isConnected() = false");
        sendContentCreatedCallback(name, KGeneral);
      }
    }
    
    /**
    * Keep a file in the cache.
    * @param fileId the id of the file to be pinned
    */
    public void pinFile(DriveId fileId)
    {
      R66Log.debug(CloudSync.class, "CloudSync.pinFile(): fileId = " + fileId);
      if(mConnectionStatus == TCloudConnectionState.EConnected)
      {
        DriveFile driveFile = Drive.DriveApi.getFile(getGoogleApiClient(), fileId);
        // The metadata is read first so MetadataCallback can skip files that cannot be pinned or
        // are already pinned.
        if(driveFile!=null)
          driveFile.getMetadata(getGoogleApiClient()).setResultCallback(new MetadataCallback(fileId));
        else 
          R66Log.error(CloudSync.class, "CloudSync.pinFile(): file is null!");
      }  
      else 
        R66Log.debug(CloudSync.class, "CloudSync.pinFile(): mConnectionStatus is false!");
    }
    
   /**
    * Create a new folder
    * @param folderName name of the new folder to create
    */
    public void createFolder(String folderName)
    {
      if(mUseAppFolder)
        createFolderInAppFolder(folderName);
      else
        createFolderInRootFolder(folderName);
    }
    
   /**
    * Create a new folder in the root folder
    * @param folderName name of the new folder to create
    */
    public void createFolderInRootFolder(String folderName)
    {
      R66Log.debug(CloudSync.class, "CloudSync.createFolderInRootFolder(): folderName = " + folderName);
      // Not being connected is only logged; no callback reaches the engine.
      if(mConnectionStatus == TCloudConnectionState.EConnected)
      {
        MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder().setTitle(folderName).build();
        Drive.DriveApi.getRootFolder(getGoogleApiClient()).createFolder(getGoogleApiClient(), metadataChangeSet).setResultCallback(new FolderCreateResultCallback(folderName));
      }
      else 
        R66Log.debug(CloudSync.class, "CloudSync.createFolderInRootFolder(): mConnectionStatus is false!");
    }

   /**
    * Create a new folder in the app folder
    * @param folderName name of the new folder to create
    */
    public void createFolderInAppFolder(String folderName)
    {
      R66Log.debug(CloudSync.class, "CloudSync.createFolderInAppFolder(): folderName = " + folderName);
      if(mConnectionStatus == TCloudConnectionState.EConnected)
      {
        MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder().setTitle(folderName).build();
        Drive.DriveApi.getAppFolder(getGoogleApiClient()).createFolder(getGoogleApiClient(), metadataChangeSet).setResultCallback(new FolderCreateResultCallback(folderName));
      }
      else 
        R66Log.debug(CloudSync.class, "CloudSync.createFolderInAppFolder(): mConnectionStatus is false!");
    }
    
   /**
    * Create a new folder in the specified folder id
    * @param folderName name of the new folder to create
    */
    public void createFolderInFolder(DriveId parentFolderId, String folderName)
    {
      R66Log.debug(CloudSync.class, "CloudSync.createFolderInFolder(): parentFolderId = " + parentFolderId + ", folderName = " + folderName);
      if(mConnectionStatus == TCloudConnectionState.EConnected)
      {
        // parentFolderId must refer to an existing folder; the result is handled by
        // FolderCreateResultCallback.
        DriveFolder parentFolder = Drive.DriveApi.getFolder(getGoogleApiClient(), parentFolderId); 
        MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder().setTitle(folderName).build();
        parentFolder.createFolder(getGoogleApiClient(), metadataChangeSet).setResultCallback(new FolderCreateResultCallback(folderName));
      }
      else 
        R66Log.debug(CloudSync.class, "CloudSync.createFolderInFolder(): mConnectionStatus is false!");
    }
   
   /**
    * Create a folder and then the given file in it
    * @param folderName name of the new folder to create
    */
    public void createFolder(String folderName, String updateFileName, String updateFileContentPath)
    {
      // The file is created inside the new folder once FolderCreateResultCallback reports success.
      if(mConnectionStatus == TCloudConnectionState.EConnected)
      {
        if(mUseAppFolder)
        {
          MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder().setTitle(folderName).build();
          Drive.DriveApi.getAppFolder(getGoogleApiClient()).createFolder(getGoogleApiClient(), metadataChangeSet).setResultCallback(new FolderCreateResultCallback(folderName, updateFileName, updateFileContentPath));
        }
        else
        {
          MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder().setTitle(folderName).build();
          Drive.DriveApi.getRootFolder(getGoogleApiClient()).createFolder(getGoogleApiClient(), metadataChangeSet).setResultCallback(new FolderCreateResultCallback(folderName, updateFileName, updateFileContentPath));
        }
      }
      else
        R66Log.debug(CloudSync.class, "CloudSync.createFolder(): mConnectionStatus is false!");
    }
    
   /**
    * Query a file with name in Google drive without creating it.
    * @param name the name of the file
    */
    public void queryFile(String name)
    {
      queryFile(name, null, CloudSync.TQueryAction.EQANone);
    }
    
   /**
    * Query a file with name in Google drive without creating it.
    * @param name the name of the file
    * @param action type of action to be performed if file doesn't exist 
    */
    public void queryFile(String name, CloudSync.TQueryAction action)
    {
      queryFile(name, null, action);
    }
    
   /**
    * Query a file with name in Google drive 
    * @param name the name of the file
    * @param updateFileContentPath path where the content will be updated
    * @param queryAction action to be performed if the file isn't found on cloud
    */
    public void queryFile(String name, String updateFileContentPath, TQueryAction queryAction)
    {
      queryFileOrFolder(name, true, queryAction, updateFileContentPath);
    }
    
   /**
    * Query a folder with name in Google drive
    * @param name the name of the folder
    * @param bShouldCreate true user wants to create the folder if it doesn't exist
    */
    public void queryFolder(String name, boolean bShouldCreate)
    {
      // Folders only support a lookup or a create; no content action applies to them.
      queryFileOrFolder(name, false, bShouldCreate ? TQueryAction.EQACreateContentOnCloud : TQueryAction.EQANone, null);
    }
    
   /**
    * Query a file with name in Google drive  
	* @param name the name of the file or folder to be queried
	* @param bIsFile true if the name is a file
	* @param queryAction the action type to take if the file or folder isn't found on Google drive
	* @param updateFileContentPath the path to the file content that will be saved on cloud
    */
    public void queryFileOrFolder(String name, boolean bIsFile, TQueryAction queryAction, String updateFileContentPath)
    {
      // When not connected nothing is queried and no callback is sent.
      if(isConnected())
      {
        // Matches by exact title anywhere in Drive. The caller passes the prefixed cloud name.
        Query query =
                        new Query.Builder().addFilter(Filters.eq(SearchableField.TITLE, name)).build();
        Drive.DriveApi.query(getGoogleApiClient(), query).setResultCallback(new FileOrFolderExistCallback(name, bIsFile, queryAction, updateFileContentPath));
      }
    }

   /**
    * Query a file in a specific folder with folder id 
    * @param parentFolderId the id of the folder to be queried
    * @param fileName the name of the file to be queried
    * @param updateFileContentPath the path to the file content that will be saved on cloud
    * @param queryAction the action type to take if the folder exists
    */
    public void queryFileInFolder(DriveId parentFolderId, String fileName, String updateFileContentPath, CloudSync.TQueryAction queryAction)
    {
      R66Log.debug(CloudSync.class, "CloudSync.queryFileInFolder(): parentFolderId = " + parentFolderId + ", fileName = " + fileName+ ", updateFileContentPath = " + updateFileContentPath + ", queryAction = " + queryAction); 
    
      if(mConnectionStatus == TCloudConnectionState.EConnected)
      {
        DriveFolder parentFolder = Drive.DriveApi.getFolder(getGoogleApiClient(), parentFolderId);
      
        Query query 	 = null;
        // A null file name with the register action lists every child of the folder, so listeners
        // can be added for all files.
        if(fileName!=null || queryAction!=TQueryAction.EQARegisterFileChangeListener)
          query = new Query.Builder().addFilter(Filters.eq(SearchableField.TITLE, fileName)).build();
        else
          query = new Query.Builder().build();
        parentFolder.queryChildren(getGoogleApiClient(), query).setResultCallback(new ChildrenRetrievedCallback(parentFolderId, fileName, updateFileContentPath, queryAction));
      }
      else 
        R66Log.debug(CloudSync.class, "CloudSync.queryFileInFolder(): mConnectionStatus is false!");
    }

   /**
    * Query a file in a specific folder with folder name 
    * @param folderName the name of the folder to be queried
    * @param fileName the name of the file to be queried
    * @param updateFileContentPath the path to the file content that will be saved on cloud
    * @param queryAction the action type to take if the folder exists
    */
    public void queryFileInFolder(String folderName, String fileName, String updateFileContentPath, CloudSync.TQueryAction queryAction)
    {
      if(isConnected())
      {
        // Looks up the folder by title first; FolderExistCallback then searches inside each
        // matching folder.
        Query query = new Query.Builder().addFilter(Filters.eq(SearchableField.TITLE, folderName)).build();
        Drive.DriveApi.query(getGoogleApiClient(), query).setResultCallback(new FolderExistCallback(folderName, fileName, updateFileContentPath, queryAction));
      }
    }

   /**
    * Fetch a file drive id
    * @param id the resource id of the file
    */
    public void fetchDriveId(String id)
    {
      // There is no connection check here; the result is only logged by IdCallback.
      Drive.DriveApi.fetchDriveId(getGoogleApiClient(), id).setResultCallback(new IdCallback(id));
    }
    
   /**
    * Update a file on cloud with updateContentPath content
    * @param name the name of the file that needs to be updated on cloud
    * @param updateContentPath the path to the file content that will be saved on cloud
    * @param fileDriveId the id of the file that needs to be updated on cloud
    * @param bCreated true if we call this method following file.create
    */
    public void updateFileContentOnCloud(String name, String updateContentPath, DriveId fileDriveId, boolean bCreated)
    {
      // Any missing input or a lost connection is reported as KGeneral through the created or
      // updated callback, chosen by bCreated.
      if(fileDriveId!=null && updateContentPath!=null && updateContentPath.length()>0 && isConnected())
      {
        DriveFile driveFile  = Drive.DriveApi.getFile(getGoogleApiClient(), fileDriveId);
        updateFileContentOnCloud(name, updateContentPath, driveFile, bCreated);
      }
      else
      {
        R66Log.error(CloudSync.class, "CloudSync.updateFileContentOnCloud(): invalid input or not connected"); 
        if(bCreated)
          sendContentCreatedCallback(name, CloudSync.KGeneral);
        else
          sendContentUpdatedCallback(name, CloudSync.KGeneral);
      }
    }
    
   /**
    * Update a file on Google Drive
    * @param name the name of the file that needs to be updated on cloud
    * @param updateContentPath the path to the file content that will be saved on cloud
    * @param driveFile the drive file to be updated on cloud
    * @param bCreated true if we call this method following file.create
    */
    public void updateFileContentOnCloud(String name, String updateContentPath, DriveFile driveFile, boolean bCreated)
    {
      R66Log.debug(CloudSync.class, "CloudSync.updateFileContentOnCloud(): name = " + name + ", updateContentPath = " + updateContentPath + ", driveFile = " + driveFile + ", callCreateFileCallback = " + bCreated); 
      // The write runs on an AsyncTask, because it blocks on Drive calls.
      if(driveFile!=null && updateContentPath!=null && updateContentPath.length()>0)
        new WriteContentsAsyncTask(name, updateContentPath, bCreated).execute(driveFile);
      else
      {
        R66Log.error(CloudSync.class, "CloudSync.updateFileContentOnCloud(): invalid input");
        if(bCreated)
          sendContentCreatedCallback(name, CloudSync.KGeneral);
        else
          sendContentUpdatedCallback(name, CloudSync.KGeneral);
      }
    }
    
   /**
    * Update a file on storage with cloud content
    * @param name the name of the file on cloud
    * @param updateContentPath the local path where the cloud content will be saved
    * @param fileDriveId the id of the file on Google Drive that was changed
    */
    public void updateFileContentOnStorage(String name, String updateContentPath, DriveId fileDriveId)
    {
      if(isConnected())
      {
        // Failures on this path are only logged; the engine gets no notification.
        if(fileDriveId!=null && updateContentPath!=null && updateContentPath.length()>0)
        {
          DriveFile driveFile  = Drive.DriveApi.getFile(getGoogleApiClient(), fileDriveId);
          updateFileContentOnStorage(name, updateContentPath, driveFile);
        }
        else
          R66Log.error(CloudSync.class, "CloudSync.updateFileContentOnStorage(): invalid input"); 
      }
      else 
          R66Log.error(CloudSync.class, "CloudSync.updateFileContentOnStorage(): isConnected() = false"); 
    }  
       
   /**
    * Update a file on storage with cloud content
    * @param name the name of the file on cloud
    * @param updateContentPath the local path where the cloud content will be saved
    * @param driveFile the drive file to be read from cloud
    */
    public void updateFileContentOnStorage(String name, String updateContentPath, DriveFile driveFile)
    {
      R66Log.debug(CloudSync.class, "CloudSync.updateFileContentOnStorage(): name = " + name + ", updateContentPath = " + updateContentPath + ", driveFile = " + driveFile); 
      // Reads on an AsyncTask; the engine hears only about success, through
      // contentUpdateNotification.
      if(driveFile!=null && updateContentPath!=null && updateContentPath.length()>0)
        new ReadContentsAsyncTask(name, updateContentPath).execute(driveFile);
      else
        R66Log.error(CloudSync.class, "CloudSync.updateFileContentOnStorage(): invalid input");
    }  
       
   /**
    * Delete a file on Google Drive
    * @param name the name of the file that needs to be deleted on cloud
    * @param driveFile the drive file to be deleted on cloud
    */
    public void deleteFileOnCloud(String name, DriveFile driveFile)
    {
      R66Log.debug(CloudSync.class, "CloudSync.deleteFileOnCloud(): name = " + name + ", driveFile = " + driveFile); 
      // Removal is done by DeleteContentAsyncTask, which commits the file under the title
      // "deleted".
      if(driveFile!=null)
        new DeleteContentAsyncTask(name).execute(driveFile);
      else
        R66Log.error(CloudSync.class, "CloudSync.deleteFileOnCloud(): invalid input");
    }

    /////////////////////////////////////////////////////////////
    // Public statics
    /////////////////////////////////////////////////////////////
    public static void sendAuthorizationConfirmationCallback(final int errorCode)
    {
      // The native callbacks are always called on the engine thread, whatever thread reports the
      // result.
      AppUtils.runOnEngineThread(new Runnable() 
      {
        @Override
        public void run() 
        {
          authorizationConfirmationCallback(errorCode); 
        }
      });
    }
    
    public static void sendContentAvailableCallback(final String fileName, final int errorCode)
    {
      AppUtils.runOnEngineThread(new Runnable() 
      {
        @Override
        public void run() 
        {
          // The engine always gets the plain name, e.g. "route66_fav.dat" becomes "fav.dat".
          contentAvailableCallback(plainName(fileName), errorCode); 
        }
      });
    }
    
    public static void sendContentCreatedCallback(final String fileName, final int errorCode)
    {
      AppUtils.runOnEngineThread(new Runnable() 
      {
        @Override
        public void run() 
        {
          contentCreatedCallback(plainName(fileName), errorCode); 
        }
      });
    }
    
    public static void sendContentUpdatedCallback(final String fileName, final int errorCode)
    {
      AppUtils.runOnEngineThread(new Runnable() 
      {
        @Override
        public void run() 
        {
          contentUpdatedCallback(plainName(fileName), errorCode); 
        }
      });
    }
    
    public static void sendContentUpdateNotification(final String storageContentPath)
    {
      AppUtils.runOnEngineThread(new Runnable() 
      {
        @Override
        public void run() 
        {
          contentUpdateNotification(storageContentPath); 
        }
      });
    }
    
	////////////////////////////////////////////////////
	// Callbacks
	///////////////////////////////////////////////////
	/**
	 * Notifies the engine of the result of an attempt to authorize the application to access google drive
	 * @param errorCode whether the authorization was successful or not
	 */
    public static native void authorizationConfirmationCallback(int errorCode);  

	/**
	 * Callback raised by application after user tries to obtain a directory or file information from R66 Cloud Sync 
	 * @param name the file name
	 * @param errorCode whether file content is available on cloud
	 */
    public static native void contentAvailableCallback(String name, int errorCode);
    
	/**
	 * Callback raised by application after user tries to create a directory input file on cloud
	 * @param name the file name
	 * @param errorCode whether file content was successfully created on cloud
	 */
    public static native void contentCreatedCallback(String name, int errorCode);

	/**
	 * Callback raised by R66 Cloud Sync to notify that file content has been updated on storage.
	 * @param updateContentPath the path to update the file content
	 */
    public static native void contentUpdateNotification(String updateContentPath);   
    
	/**
	 * Callback raised by R66 Cloud Sync after updating directory content on cloud.
	 * @param name the file name
	 * @param errorCode the error code
	 */
    public static native void contentUpdatedCallback(String name, int errorCode);
	////////////////////////////////////////////////////
	// private static methods
	///////////////////////////////////////////////////
    /**
    * Creates the file content on cloud from the local file at updateContentPath
    * @param updateContentPath the path of the file that will be saved on google drive
    * @return error code
    */
    private static int createContent(final String updateContentPath)
    {
      int errorCode = KNoError;
      R66Log.debug(CloudSync.class, "CloudSync.createContent(): path = " + updateContentPath); 
      
      // The return value reports only the input and connection checks. The real result comes later
      // through contentCreatedCallback.
      if(updateContentPath!=null && updateContentPath.length()!=0) 
      {
        // A missing instance or no connection is reported as KNotSupported, not as an input error.
        final CloudSync cloudSync = R66Activity.getCloudSyncInstance();
        if(cloudSync!=null && cloudSync.isConnected())
        {
          // Adding 1 turns "no separator" (-1) into 0, which is rejected below. For example,
          // "/a/fav.dat" gives pos 3 and fileName "fav.dat".
          int pos = updateContentPath.lastIndexOf(File.separatorChar)+1;
          if(pos>0)
          {
            final String fileName = updateContentPath.substring(pos);
            R66Log.debug(CloudSync.class, "CloudSync.createContent(): filename = " + fileName);

            // A path ending in a separator gives an empty name and is rejected as KInvalidInput.
            if(fileName.length()>0) 
            {
              Runnable r = new Runnable() 
              {
                public void run() 
                {
                  if(cloudSync!=null)
                    cloudSync.queryFileInFolder(CloudSync.mApplicationFolder, CloudSync.r66Name(fileName), updateContentPath, CloudSync.TQueryAction.EQACreateContentOnCloud); 
                }
              };
              // The Drive query is posted to the UI thread instead of running on the calling
              // thread.
              R66Application.getInstance().getUIHandler().post(r);  
            }
            else
              errorCode = KInvalidInput;
          }
          else
            errorCode = KInvalidInput;
        }
        else
          errorCode = KNotSupported;
      }
      else 
        errorCode = KInvalidInput;
        
      return errorCode;
    }

    /**
    * Main function to update a directory on cloud with updateContentPath content 
    * @param updateContentPath the path of the file that will be updated on google drive
    * @return error code
    */
    private static int updateContent(final String updateContentPath)
    {
      int errorCode = KNoError;
      R66Log.debug(CloudSync.class, "CloudSync.updateContent(): path = " + updateContentPath); 
      
      if(updateContentPath!=null && updateContentPath.length()!=0) 
      {
        final CloudSync cloudSync = R66Activity.getCloudSyncInstance();
        if(cloudSync!=null && cloudSync.isConnected())
        {
          // The same path splitting as createContent, e.g. "/a/fav.dat" gives "fav.dat".
          int pos = updateContentPath.lastIndexOf(File.separatorChar)+1;
          if(pos>0)
          {
            final String fileName = updateContentPath.substring(pos);
            R66Log.debug(CloudSync.class, "CloudSync.updateContent(): filename = " + fileName);

            if(fileName.length()>0) 
            {
              Runnable r = new Runnable() 
              {
                public void run() 
                {
                  if(cloudSync!=null)
                  {
                    // Unlike createContent, the file is searched by title across all of Drive, not
                    // only inside the app folder.
                    cloudSync.queryFile(CloudSync.r66Name(fileName), updateContentPath, CloudSync.TQueryAction.EQAUpdateContentOnCloud);
                  }
                }
              };
              R66Application.getInstance().getUIHandler().post(r);  
            }
            else
              errorCode = KInvalidInput;
          }
          else
            errorCode = KInvalidInput;
        }
        else
          errorCode = KNotSupported;
      }
      else
        errorCode = KInvalidInput;
        
      return errorCode;
    }

    /**
    * Check if file content for the file name is available on cloud
    * @param name the file that needs to be checked against cloud
    * @return error code
    */
    private static int isContentAvailable(final String name)
    {
      int errorCode = KNoError;
      R66Log.debug(CloudSync.class, "CloudSync.isContentAvailable(): fileName = " + name); 
      
      if(name!=null && name.length()!=0) 
      {
        final CloudSync cloudSync = R66Activity.getCloudSyncInstance();
        if(cloudSync!=null && cloudSync.isConnected()) 
        {
          Runnable r = new Runnable() 
          {
            public void run() 
            {
              // The connection is checked again when the posted task runs, because the state may
              // change between posting and running.
              CloudSync cloudSync = R66Activity.getCloudSyncInstance();
              if(cloudSync!=null && cloudSync.isConnected()) 
                cloudSync.queryFile(CloudSync.r66Name(name));
            }
          };
          R66Application.getInstance().getUIHandler().post(r);  
        }
        else
          errorCode = KNotSupported;
      }
      else
        errorCode = KInvalidInput;
        
      return errorCode;
    }      
    
    /////////////////////////////////////////////////////////////
    // Private methods
    /////////////////////////////////////////////////////////////
    /**
    * Adds the cloud file name prefix to fileName
    */
    private static String r66Name(String fileName)
    {
      // Example: "fav.dat" becomes "route66_fav.dat".
      return mFilePrefix + fileName;
    }

    /**
    * Closes a stream if it is set, logging any close error
    */
    private static void closeQuietly(Closeable stream)
    {
      if(stream!=null)
      {
        try
        {
          stream.close();
        }
        catch(IOException e)
        {
          R66Log.debug(CloudSync.class, "CloudSync.closeQuietly(): e = " + e.getMessage());
        }
      }
    }

    /**
    * Re-format fileName to not contain google drive prefix
    * @param fileName the file name that is being queried
    */
    private static String plainName(String fileName)
    {
      // Only a leading prefix is removed; a name without it comes back unchanged.
      if(fileName.indexOf(mFilePrefix)==0)
        return fileName.substring(mFilePrefix.length());
      else 
        return fileName;
    }

    /////////////////////////////////////////////////////////////
    // Nested classes, callbacks and listeners
    /////////////////////////////////////////////////////////////
    /**
    * File change listener
    */
    class FileChangeListener implements ChangeListener
    {
      ///////////////////////////////////////////////////
      // private members
      ///////////////////////////////////////////////////
      private String  mName;
      private String  mLocalStoragePath;
      private boolean mAllowMetadataChangedEventHandling;
      
      FileChangeListener(String name, boolean bAllowMetadataChangedEventHandling) 
      {
        // The stored name is always the plain one, so the local path never carries the cloud
        // prefix.
        mName = plainName(name);
       
        mLocalStoragePath = mLocalStoragePathFolder + mName;
        mAllowMetadataChangedEventHandling = bAllowMetadataChangedEventHandling;
        
        R66Log.debug(CloudSync.class, "FileChangeListener.FileChangeListener(): mName = " + mName + ", mLocalStoragePath = " + mLocalStoragePath + ", mAllowMetadataChangedEventHandling = " + mAllowMetadataChangedEventHandling); 
      }
      
     /**
      * Called when there is change to file content or metadata
      */
      @Override
      public void onChange(ChangeEvent event) 
      {
        if(event!=null)
        {
          boolean bUpdateFileContentOnStorage = false; 
          
          // A content change always reloads the local file. A metadata-only change reloads it only
          // while the flag allows.
          if(event.hasContentChanged())
            bUpdateFileContentOnStorage = true; 
          else if(event.hasMetadataChanged() && mAllowMetadataChangedEventHandling)
            bUpdateFileContentOnStorage = true; 
            
          R66Log.debug(CloudSync.class, "FileChangeListener.onEvent(): mName = " + mName + ", mLocalStoragePath = " + mLocalStoragePath + ", driveId = " + event.getDriveId() + ", has content changed = " + event.hasContentChanged() + ", has metadata changed = " + event.hasMetadataChanged() + ", mAllowMetadataChangedEventHandling = " + mAllowMetadataChangedEventHandling + ", bUpdateFileContentOnStorage = " + bUpdateFileContentOnStorage); 
          
          if(bUpdateFileContentOnStorage)
          {
            // At most one metadata-only change triggers a reload; later ones need the flag set
            // again.
            mAllowMetadataChangedEventHandling = false;
            updateFileContentOnStorage(mName, mLocalStoragePath, event.getDriveId());
          }
        }
        else
        {
          R66Log.error(CloudSync.class, "FileChangeListener.onEvent(): event = null"); 
        }
      }
      
      public void setAllowMetadataChangedEventHandling(boolean allowMetadataChangedEventHandling) 
      {
        mAllowMetadataChangedEventHandling = allowMetadataChangedEventHandling;
      }
      
      public String getLocalStoragePath() 
      {
        return mLocalStoragePath ;
      }
      
      public String getName() 
      {
        return mName;
      }
    }
    
    /**
    * Async task to write content on cloud
    */
    public class WriteContentsAsyncTask extends AsyncTask<DriveFile, Void, Boolean> 
    {
      private String 	mName;
      private String 	mFileInputPath;
      private boolean 	mCallCreateFileCallback;

      WriteContentsAsyncTask(String name, String updateFileContentPath, boolean bCreated) 
      {
        mName 			  = name;
        mFileInputPath 	  = updateFileContentPath;
        mCallCreateFileCallback   = bCreated;
      }

      @Override
      protected Boolean doInBackground(DriveFile... args)
      {
        boolean bResult = false;

        if(args!=null && args.length!=0)
        {
          if(mFileInputPath!=null && mFileInputPath.length()>0)
          {
            R66Log.debug(CloudSync.class, "WriteContentsAsyncTask.doInBackground(): mFileInputPath = " + mFileInputPath); 
            File srcFile = new File(mFileInputPath);
          
            if(srcFile.exists())
            {
              // Only the first DriveFile argument is used.
              DriveFile driveFile = args[0];
              if(driveFile!=null)
              {
                R66Log.debug(CloudSync.class, "WriteContentsAsyncTask.doInBackground(): driveFile = " + driveFile.toString());
                DriveApi.DriveContentsResult contentsResult = null;
                InputStream  iStream = null;
                OutputStream oStream = null;
                try 
                {
                  // await() blocks, which is why this runs in doInBackground and not on the UI
                  // thread.
                  contentsResult = driveFile.open(getGoogleApiClient(), DriveFile.MODE_WRITE_ONLY, null).await();
                
                  if(!contentsResult.getStatus().isSuccess()) 
                  {
                    R66Log.debug(CloudSync.class, "WriteContentsAsyncTask.doInBackground(): contentsResult.getStatus().isSuccess() is false");
                    return false;
                  }
                
                  // Read content from srcFile
                  iStream = new FileInputStream(srcFile);
                
                  // Write srcFile content into contentsResult.getDriveContents()
                  int 		   c;
                  byte[] 		   buf = new byte[1024];
                  oStream = contentsResult.getDriveContents().getOutputStream();
                  // Copies in 1024-byte chunks until read returns -1 at end of file.
                  while((c = iStream.read(buf)) > 0) 
                  {
                    oStream.write(buf, 0, c);
                  }
                  iStream.close();
                  oStream.close();
                
                  // The commit also sets the title, so the file on Drive always ends up titled
                  // mName.
                  MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder().setTitle(mName).build();
                  com.google.android.gms.common.api.Status status = contentsResult.getDriveContents().commit(getGoogleApiClient(), metadataChangeSet).await();

                  // true only when the commit succeeded; an exception anywhere leaves it false.
                  bResult = status.getStatus().isSuccess();
                }
                catch(Exception e)
                {
                  closeQuietly(iStream);
                  closeQuietly(oStream);
                  if(contentsResult!=null && contentsResult.getDriveContents()!=null)
                    contentsResult.getDriveContents().discard(getGoogleApiClient());
                  R66Log.error(CloudSync.class, "WriteContentsAsyncTask.doInBackground(): exception while appending to the output stream, e = " + (e!=null?e.getMessage():""));
                }
              }
              else
                R66Log.error(CloudSync.class, "WriteContentsAsyncTask.doInBackground(): file is null");  
            }
            else
              R66Log.error(CloudSync.class, "WriteContentsAsyncTask.doInBackground(): mFileInputPath doens't exist");
          }
          else
            R66Log.error(CloudSync.class, "WriteContentsAsyncTask.doInBackground(): mFileInputPath is invalid");  
        }
        else 
          R66Log.error(CloudSync.class, "WriteContentsAsyncTask.doInBackground(): invalid input");
          
        return bResult;
      }

      @Override
      protected void onPostExecute(Boolean result) 
      {
        super.onPostExecute(result);
        // Runs on the UI thread and answers the engine with exactly one created or updated
        // callback.
        if(!result) 
        {
          R66Log.error(CloudSync.class, "WriteContentsAsyncTask.onPostExecute(): error while writing mFileInputPath = " + mFileInputPath + ", in file " + mName); 
          if(mCallCreateFileCallback)
            sendContentCreatedCallback(mName, KGeneral);
          else
            sendContentUpdatedCallback(mName, KGeneral);
        }
        else 
        {
          if(mCallCreateFileCallback)
            sendContentCreatedCallback(mName, KNoError);
          else
            sendContentUpdatedCallback(mName, KNoError);
          R66Log.error(CloudSync.class, "WriteContentsAsyncTask.onPostExecute(): successfully written mFileInputPath = " + mFileInputPath + ", in file " + mName); 
          
          // After a successful write, a sync is requested so the change reaches Drive sooner.
          if(isConnected() && getGoogleApiClient()!=null)
            Drive.DriveApi.requestSync(getGoogleApiClient());
        }
      }
    }
    
    class ReadContentsAsyncTask extends AsyncTask<DriveFile, Void, Boolean> 
    {
      private String 	mName;
      private String 	mFileOutputPath;

      public ReadContentsAsyncTask(String name, String updateFileContentPath)
      {
        mName 			  = name;
        mFileOutputPath = updateFileContentPath;
      }

      @Override
      protected Boolean doInBackground(DriveFile... args)
      {
        boolean bResult = false;
       
        if(args!=null && args.length!=0)
        {
          R66Log.debug(CloudSync.class, "ReadContentsAsyncTask.doInBackground(): mName = " + mName + ", mFileOutputPath = " + mFileOutputPath); 
          if(mFileOutputPath!=null && mFileOutputPath.length()>0)
          {
            File dstFile = new File(mFileOutputPath);
            DriveApi.DriveContentsResult contentsResult = null;
            InputStream iStream = null;
            OutputStream oStream = null;
            DriveFile driveFile = args[0];
            if(driveFile!=null)
            {
              try 
              {
                contentsResult = driveFile.open(getGoogleApiClient(), DriveFile.MODE_READ_ONLY, null).await();
            
                if(!contentsResult.getStatus().isSuccess()) 
                {
                  R66Log.debug(CloudSync.class, "ReadContentsAsyncTask.doInBackground(): contentsResult.getStatus().isSuccess() = false"); 
                  return false;
                }
               
                iStream = contentsResult.getDriveContents().getInputStream();
                
                // Write the drive contents into dstFile
                int 		   len;
                byte[] 		   buf = new byte[1024];
                // Replaces any existing local file at mFileOutputPath.
                oStream = new FileOutputStream(dstFile);
                while((len = iStream.read(buf)) > 0) 
                {
                  oStream.write(buf, 0, len);
                }
               
                iStream.close();
                oStream.close();
               
                // Read-only contents are released with discard, since there is nothing to commit.
                contentsResult.getDriveContents().discard(getGoogleApiClient());
                bResult = true;
              }
              catch(Exception e)
              {
                closeQuietly(iStream);
                closeQuietly(oStream);
                if(contentsResult!=null && contentsResult.getDriveContents()!=null)
                  contentsResult.getDriveContents().discard(getGoogleApiClient());
                R66Log.error(CloudSync.class, "ReadContentsAsyncTask.doInBackground(): Exception while reading from the stream e = " + (e!=null?e.getMessage():"")); 
              }
            }
            else
              R66Log.error(CloudSync.class, "ReadContentsAsyncTask.doInBackground(): file is null");  
          }
          else
          {
            R66Log.debug(CloudSync.class, "ReadContentsAsyncTask.doInBackground(): invalid output path"); 
          }
        }
        else 
        {
          R66Log.error(CloudSync.class, "ReadContentsAsyncTask.doInBackground(): invalid input");
        }
          
        return bResult;
      }
    
      @Override
      protected void onPostExecute(Boolean result) 
      {
        super.onPostExecute(result);
        if(!result) 
          R66Log.error(CloudSync.class, "ReadContentsAsyncTask.onPostExecute(): error while reading file mName = " + mName + ", in file " + mFileOutputPath); 
        else 
        {
          R66Log.error(CloudSync.class, "ReadContentsAsyncTask.onPostExecute(): successfully reading file mName = " + mName + ", in file " + mFileOutputPath); 
          // The engine gets the local path that was written, not the cloud name.
          sendContentUpdateNotification(mFileOutputPath);
        }
      }
    }
    
    public class DeleteContentAsyncTask extends AsyncTask<DriveFile, Void, Boolean> 
    {
      private String 	mName;
	
      DeleteContentAsyncTask(String name) 
      {
        mName = name;
      }

      @Override
      protected Boolean doInBackground(DriveFile... args)
      {
        boolean bResult = false;
       
        if(args!=null && args.length!=0)
        {
          R66Log.debug(CloudSync.class, "DeleteContentAsyncTask.doInBackground(): mName = " + mName); 
          DriveFile driveFile = args[0];
          if(driveFile!=null)
          {
            R66Log.debug(CloudSync.class, "DeleteContentAsyncTask.doInBackground(): driveFile = " + driveFile.toString()); 
          
            // The contents are opened write-only and committed without writing anything, so the
            // file stays on Drive.
            DriveApi.DriveContentsResult contentsResult = driveFile.open(getGoogleApiClient(), DriveFile.MODE_WRITE_ONLY, null).await();
          
            if(contentsResult==null || !contentsResult.getStatus().isSuccess()) 
              R66Log.error(CloudSync.class, "DeleteContentAsyncTask.doInBackground(): contentsResult is null or contentsResult.getStatus().isSuccess() is false"); 
            else if(contentsResult.getDriveContents()!=null)
            {
              // The "deleted" title marks the file. A title query for the original name no longer
              // matches it.
              MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder().setTitle("deleted").build();
              com.google.android.gms.common.api.Status status = contentsResult.getDriveContents().commit(getGoogleApiClient(), metadataChangeSet).await();
              
              bResult = status.getStatus().isSuccess();
            }
            else
              R66Log.error(CloudSync.class, "DeleteContentAsyncTask.doInBackground(): contentsResult.getDriveContents() is null");  
          }
          else
          {
            R66Log.error(CloudSync.class, "DeleteContentAsyncTask.doInBackground(): file is null");  
          }
        }
        else 
        {
          R66Log.error(CloudSync.class, "DeleteContentAsyncTask.doInBackground(): invalid input");
        }
          
        return bResult;
      }

      @Override
      protected void onPostExecute(Boolean result) 
      {
      	super.onPostExecute(result);
      	if(!result) 
        {
          R66Log.error(CloudSync.class, "DeleteContentAsyncTask.onPostExecute(): error deleted file = " + mName); 
        }
      	else 
        {
      	  R66Log.error(CloudSync.class, "DeleteContentAsyncTask.onPostExecute(): successfully deleted file = " + mName); 
        }
      }
    }
    
   /**
    * Callback to handle Drive operations
    * that return a DriveIdResult
    */
    class IdCallback implements ResultCallback<DriveApi.DriveIdResult> 
    {
      private String mId;
      public IdCallback(String id) 
      {
        mId = id;
      }
        
      @Override
      public void onResult(DriveApi.DriveIdResult result) 
      {
        DriveId folderDriveId = null;
        // The id is only logged; nothing else uses the result.
        if(!result.getStatus().isSuccess()) 
          R66Log.error(CloudSync.class, "CloudSync.onResult(): cannot find DriveId. Are you authorized to view this file?"); 
        else 
        {
          folderDriveId = result.getDriveId();
          R66Log.debug(CloudSync.class, "CloudSync.onResult(): id = " + mId + ", folderDriveId = " + folderDriveId.toString()); 
        }
      }
    }

   /**
    * Callback to handle Drive operations
    * that return a MetadataBufferResult
    */
    class FolderExistCallback implements ResultCallback<DriveApi.MetadataBufferResult> 
    {
      private String 	mFolderName;
      private String 	mFileName;
      private String 	mFileUpdateContentPath;
      private TQueryAction 	mQueryAction;

      FolderExistCallback(String folderName, String fileName, String updateFileContentPath, TQueryAction queryAction)
      {
        mFolderName 			= folderName;
        mFileName 				= fileName;
        mFileUpdateContentPath  = updateFileContentPath;
        mQueryAction 			= queryAction;
      }
        
      @Override
      public void onResult(DriveApi.MetadataBufferResult result) 
      {
        boolean bFolderExists = false;
        // A failed query counts the same as "folder not found", so with EQACreateContentOnCloud it
        // leads to a retry or a create.
        if(!result.getStatus().isSuccess()) 
          R66Log.error(CloudSync.class, "FolderExistCallback.onResult(): problem while retrieving results for mFolderName = " + mFolderName); 
        else 
        {
          R66Log.debug(CloudSync.class, "FolderExistCallback.onResult(): mFolderName = " + mFolderName); 
          MetadataBuffer buffer = result.getMetadataBuffer();
          if(buffer!=null)
          {
            R66Log.debug(CloudSync.class, "FolderExistCallback.onResult(): buffer.nitems = " + buffer.getCount()); 
            for(int i=0; i<buffer.getCount(); i++)
            {
              Metadata item = buffer.get(i);
              if(item!=null)
              {
                R66Log.debug(CloudSync.class, "FolderExistCallback.onResult(): item i = " + i + ", name = " + item.getTitle());
                if(mFolderName.equals(item.getTitle()) && item.isFolder())
                {
                  bFolderExists = true;
                  R66Log.debug(CloudSync.class, "FolderExistCallback.onResult(): found folder " + mFolderName + ", drive id = " + item.getDriveId()); 
                  
                  if(item.getDriveId()!=null)
                  {
                    // The file lookup goes down into the folder only when there is a file name, or
                    // when the action is to register listeners. A folder-only query such as the
                    // one from onConnected stops here.
                    if((mFileName!=null && mFileName.length()>0) || mQueryAction == TQueryAction.EQARegisterFileChangeListener)
                    {
                      // Look for the file mName in the folder
                      queryFileInFolder(item.getDriveId(), mFileName, mFileUpdateContentPath, mQueryAction);
                    }
                  }
                }
              }
            }
            buffer.release();
          }
          else
            R66Log.debug(CloudSync.class, "FolderExistCallback.onResult(): buffer is null");
        }
          
        if(!bFolderExists)
        {
          // When the folder is not found and the action is EQACreateContentOnCloud, the app folder
          // is first looked up again up to mNbTrialsToGetAppFolder times, 5000 ms apart. With the
          // initial count of 5 that is five more queries, about 25 s, before createFolder makes
          // it. Any other folder name is created at once.
          if(mQueryAction == TQueryAction.EQACreateContentOnCloud)
          {
            // Create the R66 application folder, if it doesn't exist on cloud  
            if(!bHaveApplicationFolderInCloud && mFolderName=="ROUTE66" && mNbTrialsToGetAppFolder>0)
            {
              // If app folder isn't found, query for it again later.
              --mNbTrialsToGetAppFolder;
              
              R66Log.debug(CloudSync.class, "FolderExistCallback.onResult(): app folder doesn't exist on cloud, mNbTrialsToGetAppFolder = " + mNbTrialsToGetAppFolder); 
            
              queryAppFolderTimer = new Timer("Query app folder timer"); 
              queryAppFolderTask = new QueryAppFolderTask();
              queryAppFolderTimer.schedule(queryAppFolderTask, 5000);
            }
            else
              createFolder(mFolderName, mFileName, mFileUpdateContentPath);
          }
          else if(mQueryAction == TQueryAction.EQANone)
          {
            if(mFileName!=null && mFileName.length()>0)
              sendContentAvailableCallback(mFileName, KNotFound);
          }
          else if(mQueryAction == TQueryAction.EQAUpdateContentOnCloud)
          {
            if(mFileName!=null && mFileName.length()>0)
              sendContentUpdatedCallback(mFileName, KNotFound);
          }
        }
        else
        {
          if(!bHaveApplicationFolderInCloud && mFolderName=="ROUTE66")
          {
            bHaveApplicationFolderInCloud = true;
            sendAuthorizationConfirmationCallback(KNoError);
          }
        }
      }
    }

   /**
    * Callback to handle Drive operations
    * that return a MetadataBufferResult
    */
    class FileOrFolderExistCallback implements ResultCallback<DriveApi.MetadataBufferResult> 
    {
      private String 		mName;
      private boolean 		mIsFile;
      private TQueryAction 	mQueryAction;
      private String 		mUpdateContentPath;

      FileOrFolderExistCallback(String name, boolean bIsFile, TQueryAction queryAction, String updateContentPath)
      {
        mName 			= name;
        mIsFile 		= bIsFile;
        mQueryAction 	= queryAction;
        mUpdateContentPath  = updateContentPath;
      }
    
      @Override
      public void onResult(DriveApi.MetadataBufferResult result) 
      {
        boolean bItemExists = false;
        // A failed query or a lost connection at result time counts as "not found". With
        // EQACreateContentOnCloud that still calls createFile, which then only logs that it is not
        // connected.
        if(!result.getStatus().isSuccess() || !isConnected()) 
          R66Log.error(CloudSync.class, "FileOrFolderExistCallback.onResult(): problem while retrieving results for mName = " + mName); 
        else
        {
          R66Log.debug(CloudSync.class, "FileOrFolderExistCallback.onResult(): mName = " + mName + ", mIsFile = " + mIsFile); 
          MetadataBuffer buffer = result.getMetadataBuffer();
          if(buffer!=null)
          {
            R66Log.debug(CloudSync.class, "FileOrFolderExistCallback.onResult(): buffer.nitems = " + buffer.getCount());
            for(int i=0; i<buffer.getCount(); i++)
            {
              Metadata item = buffer.get(i);
              if(item!=null)
              {
                R66Log.debug(CloudSync.class, "FileOrFolderExistCallback.onResult(): item i = " + i + ", name = " + item.getTitle()); 
              
                // The title query searches the whole Drive, not one folder. Every file whose title
                // matches exactly runs the action, so duplicate titles are each handled.
                if(mName.equals(item.getTitle()))
                {
                  if(mIsFile && !item.isFolder())
                  {
                    R66Log.debug(CloudSync.class, "FileOrFolderExistCallback.onResult(): found file " + mName + ", drive id = " + item.getDriveId() + ", pinnable = " + item.isPinnable() + ", pinned = " + item.isPinned()); 
                    
                    DriveId fileDriveId = item.getDriveId();  
                    // Found files are pinned so they stay cached on the device. This is skipped
                    // for files about to be marked deleted.
                    if(mQueryAction != TQueryAction.EQADeleteFile && item.isPinnable() && !item.isPinned())
                      pinFile(fileDriveId);
                      
                    bItemExists = true;
                    
                    if(fileDriveId!=null)
                    {
                      if(mQueryAction == TQueryAction.EQAUpdateContentOnCloud)
                      {
                        // Write file content on cloud
                        updateFileContentOnCloud(mName, mUpdateContentPath, fileDriveId, false);
                      }
                      else if(mQueryAction == TQueryAction.EQAUpdateContentOnStorage)
                      {
                        // Write file content on storage 
                        updateFileContentOnStorage(mName, mUpdateContentPath, fileDriveId);
                      }
                      else if(mQueryAction == TQueryAction.EQARegisterFileChangeListener)
                      {
                        // Register the file listener
                        DriveFile driveFile = Drive.DriveApi.getFile(getGoogleApiClient(), fileDriveId);
                        if(driveFile!=null)
                          addFileChangeListener(driveFile, mName, true);
                      }
                      else if(mQueryAction == TQueryAction.EQADeleteFile)
                      {
                        // Delete file content on cloud
                        DriveFile driveFile = Drive.DriveApi.getFile(getGoogleApiClient(), fileDriveId);
                        if(driveFile!=null)
                          deleteFileOnCloud(mName, driveFile);
                      }
                      else if(mQueryAction == TQueryAction.EQANone)
                      {
                        // Register the file listener if it isnt already registered
                        DriveFile driveFile = Drive.DriveApi.getFile(getGoogleApiClient(), fileDriveId);
                        if(driveFile!=null)
                          addFileChangeListener(driveFile, mName, true);
                      }
                    }
                    else
                      R66Log.error(CloudSync.class, "FileOrFolderExistCallback.onResult(): driveId is null");
                  }
                  else if(!mIsFile && item.isFolder())
                  {
                    R66Log.debug(CloudSync.class, "FileOrFolderExistCallback.onResult(): found folder " + mName + ", drive id = " + item.getDriveId()); 
                    bItemExists = true;
                  }
                }
              }
            }
            buffer.release();
          }
          else
            R66Log.debug(CloudSync.class, "FileOrFolderExistCallback.onResult(): buffer is null");
        }

        // Not found, by kind: a file is created, or reported KNotFound for none or
        // update-on-cloud. A folder is only created when the action asks for it. Other actions
        // report nothing.
        if(!bItemExists)
        {
          if(mIsFile)
          {
            if(mQueryAction == TQueryAction.EQACreateContentOnCloud)
              createFile(mName, mUpdateContentPath);
            else if(mQueryAction == TQueryAction.EQANone)
              sendContentAvailableCallback(mName, KNotFound);
            else if(mQueryAction == TQueryAction.EQAUpdateContentOnCloud)
              sendContentUpdatedCallback(mName, KNotFound);
          }
          else
          {
            if(mQueryAction == TQueryAction.EQACreateContentOnCloud)
              createFolder(mName);
          }
        }  
        else
        {
          // A found file answers the availability check only for EQANone; the other actions report
          // through their own tasks.
          if(mIsFile && mQueryAction == TQueryAction.EQANone)
            sendContentAvailableCallback(mName, KNoError);
        }
      }
    }

   /**
    * Callback to handle Drive file query
    * that return a MetadataBufferResult
    */
    class ChildrenRetrievedCallback implements ResultCallback<DriveApi.MetadataBufferResult> 
    {
      private DriveId    mParentFolderId;
      private String     mFileName;
      private String     mUpdateFileContentPath;
      private TQueryAction mQueryAction;

      ChildrenRetrievedCallback(DriveId parentFolderId, String fileName, String updateFileContentPath, TQueryAction queryAction)
      {
        mParentFolderId = parentFolderId;
        mFileName       = fileName;
        mUpdateFileContentPath  = updateFileContentPath;
        mQueryAction    = queryAction;
      }
  
      @Override
      public void onResult(DriveApi.MetadataBufferResult result) 
      {
        R66Log.debug(CloudSync.class, "ChildrenRetrievedCallback.onResult(): parentFolderId = " + (mParentFolderId!=null?mParentFolderId:"null") + ", mFileName = " + mFileName); 
      
        boolean bFileExists = false;
        if(!result.getStatus().isSuccess() || !isConnected()) 
          R66Log.debug(CloudSync.class, "ChildrenRetrievedCallback.onResult(): problem while retrieving files or not connected"); 
        else
        {
          MetadataBuffer buffer = result.getMetadataBuffer();
          if(buffer!=null)
          {
            boolean bRegisterListenersForAllFiles = false;
            // A null file name with EQARegisterFileChangeListener matches the unfiltered query
            // from queryFileInFolder(DriveId, ...). Every non-folder child with a non-empty title
            // then gets a listener.
            if(mQueryAction == TQueryAction.EQARegisterFileChangeListener && mFileName==null)
              bRegisterListenersForAllFiles = true;
            R66Log.debug(CloudSync.class, "ChildrenRetrievedCallback.onResult(): buffer.nitems = " + buffer.getCount() + ", bRegisterListenersForAllFiles = " + bRegisterListenersForAllFiles); 
            for(int i=0; i<buffer.getCount(); i++)
            {
              Metadata item = buffer.get(i);
              if(item!=null)
              {
                R66Log.debug(CloudSync.class, "ChildrenRetrievedCallback.onResult(): i = " + i + ", item.name = " + item.getTitle() + ", item.createdDate = " + item.getCreatedDate() + ", item.driveId = " + item.getDriveId());
                
                final String itemTitle = item.getTitle();
                if(!item.isFolder()) 
                {
                  // Each matching child runs the action, so several children with the same title
                  // are each updated, read or deleted. bFileExists turns true on the first match.
                  if((bRegisterListenersForAllFiles && itemTitle.length()>0) || (item.getTitle().equals(mFileName)))
                  {
                    bFileExists = true;
                    DriveId fileDriveId = item.getDriveId();  
                    
                    if(fileDriveId!=null)
                    {
                      if(mQueryAction == TQueryAction.EQAUpdateContentOnCloud)
                      {
                        // Write file content on cloud
                        updateFileContentOnCloud(mFileName, mUpdateFileContentPath, fileDriveId, false);
                      }
                      else if(mQueryAction == TQueryAction.EQAUpdateContentOnStorage)
                      {
                        // Write file content on storage 
                        updateFileContentOnStorage(mFileName, mUpdateFileContentPath, fileDriveId);
                      }
                      else if(mQueryAction == TQueryAction.EQARegisterFileChangeListener)
                      {
                        // Register the file listener
                        DriveFile driveFile = Drive.DriveApi.getFile(getGoogleApiClient(), fileDriveId);
                        // Uses the item's own title instead of mFileName, because mFileName is
                        // null when listeners are registered for all files.
                        if(driveFile!=null)
                          addFileChangeListener(driveFile, item.getTitle(), true);
                      }
                      else if(mQueryAction == TQueryAction.EQADeleteFile)
                      {
                        // Delete file content on cloud
                        DriveFile driveFile = Drive.DriveApi.getFile(getGoogleApiClient(), fileDriveId);
                        if(driveFile!=null)
                          deleteFileOnCloud(mFileName, driveFile);
                      }
                      else if(mQueryAction == TQueryAction.EQANone)
                      {
                        // Register the file listener if it isnt already registered
                        DriveFile driveFile = Drive.DriveApi.getFile(getGoogleApiClient(), fileDriveId);
                        if(driveFile!=null)
                          addFileChangeListener(driveFile, mFileName, true);
                      }
                    }
                    else
                      R66Log.error(CloudSync.class, "FileOrFolderExistCallback.onResult(): driveId is null");
                  }
                }
              }
            }
            buffer.release();
          }
          else
            R66Log.debug(CloudSync.class, "ChildrenRetrievedCallback.onResult(): buffer is null");
        }
          
        // Not found: only create, none and update-on-cloud answer the engine here.
        // Update-on-storage, register and delete with no match send nothing.
        if(!bFileExists)
        {
          if(mQueryAction == TQueryAction.EQACreateContentOnCloud)
            createFileInFolder(mParentFolderId, mFileName, mUpdateFileContentPath);
          else if(mQueryAction == TQueryAction.EQANone)
            sendContentAvailableCallback(mFileName, KNotFound);
          else if(mQueryAction == TQueryAction.EQAUpdateContentOnCloud)
            sendContentUpdatedCallback(mFileName, KNotFound);
        }
        else if(mQueryAction == TQueryAction.EQANone)
          sendContentAvailableCallback(mFileName, KNoError);
        else if(mQueryAction == TQueryAction.EQACreateContentOnCloud)
          sendContentCreatedCallback(mFileName, KExist);
      }
    }

   /**
    * Callback to handle Drive operation
    * that return a DriveFolder.DriveFolderResult
    */
    class FolderCreateResultCallback implements ResultCallback<DriveFolder.DriveFolderResult> 
    {
      private String mFolderName;
      private String mFileName;
      private String mFileUpdateContentPath;

      FolderCreateResultCallback(String folderName)
      {
        mFolderName 	= folderName;
      }
    
      FolderCreateResultCallback(String folderName, String fileName, String fileUpdateContentPath)
      {
        mFolderName 		   = folderName;
        mFileName 			   = fileName;
        mFileUpdateContentPath = fileUpdateContentPath;
      }
    
      @Override
      public void onResult(DriveFolder.DriveFolderResult result) 
      {
        if(result.getStatus().isSuccess()) 
        {
          R66Log.debug(CloudSync.class, "FolderCreateResultCallback.onResult(): created folder " + mFolderName + ", mFileName = " + mFileName + ", with id " + result.getDriveFolder().getDriveId().encodeToString() + ", id.toString() = " + result.getDriveFolder().getDriveId().toString()); 
        
          // A file was waiting for this folder; it is now created inside it.
          if(mFileName!=null && mFileName.length()>0)
          {
            // Create the file in folder
            createFileInFolder(result.getDriveFolder().getDriveId(), mFileName, mFileUpdateContentPath);
          }
          
          if(!bHaveApplicationFolderInCloud && mFolderName=="ROUTE66")
          {
            // R66 application folder was created. Good.
            bHaveApplicationFolderInCloud = true;
            sendAuthorizationConfirmationCallback(KNoError);
          }
        }
        else
        {
          R66Log.debug(CloudSync.class, "FolderCreateResultCallback.onResult(): error while trying to create the folder"); 
          // A failure is reported only when a file was waiting; a bare folder create fails
          // silently.
          if(mFileName!=null && mFileName.length()>0)
            sendContentCreatedCallback(mFileName, CloudSync.KGeneral);
        }
      }
    }
  
   /**
    * Callback to handle Drive operation
    * that return a DriveResource.MetadataResult
    */
    class PinningCallback implements ResultCallback<DriveResource.MetadataResult> 
    {
      private DriveId mFileId;
    
      PinningCallback(DriveId fileId)
      {
        mFileId = fileId;
      }
    
      @Override
      public void onResult(DriveResource.MetadataResult result) 
      {
        if(!result.getStatus().isSuccess()) 
          R66Log.debug(CloudSync.class, "PinningCallback.onResult(): problem while trying to pin the file with mFileId = " + mFileId); 
        else
          R66Log.debug(CloudSync.class, "PinningCallback.onResult(): file with mFileId = " + mFileId + " was successfully pinned to the device"); 
      }
    }
  
   /**
    * Callback to handle Drive operation
    * that return a DriveResource.MetadataResult
    */
    class MetadataCallback implements ResultCallback<DriveResource.MetadataResult> 
    {
      private DriveId mFileId;
    
      MetadataCallback(DriveId fileId)
      {
        mFileId = fileId;
      }
    
      @Override
      public void onResult(DriveResource.MetadataResult result) 
      {
        R66Log.debug(CloudSync.class, "MetadataCallback.onResult(): mFileId = " + mFileId); 
        // Pinning needs a pinnable, not yet pinned file and a live connection; any other case is
        // only logged.
        if(result!=null)
        {
          if(!result.getStatus().isSuccess()) 
            R66Log.debug(CloudSync.class, "MetadataCallback.onResult(): problem while trying to retrieve the file metadata"); 
          else if(!result.getMetadata().isPinnable()) 
          {
            R66Log.debug(CloudSync.class, "MetadataCallback.onResult(): file is not pinnable"); 
          }
          else if(result.getMetadata().isPinned()) 
          {
            R66Log.debug(CloudSync.class, "MetadataCallback.onResult(): file is already pinned"); 
          }
          else if(isConnected()) 
          {
            DriveFile driveFile  = Drive.DriveApi.getFile(getGoogleApiClient(), mFileId);
            if(driveFile!=null)
            {
              // The result of the pin request is only logged by PinningCallback.
              MetadataChangeSet newMetadata = new MetadataChangeSet.Builder().setPinned(true).build();
              driveFile.updateMetadata(getGoogleApiClient(), newMetadata).setResultCallback(new PinningCallback(mFileId));
            }
          }
          else
            R66Log.debug(CloudSync.class, "MetadataCallback.onResult(): isConnected() = false"); 
        }
        else
          R66Log.debug(CloudSync.class, "MetadataCallback.onResult(): result = null!"); 
      }
    }
    
   /**
    * Callback to handle Drive operation
    * that return a DriveApi.DriveContentsResult
    */
    class ContentsResourceResultCallback implements ResultCallback<DriveApi.DriveContentsResult> 
    {
      private DriveId mParentFileId;
      private String  mFileName;
      private String  mContentFilePath;
      private boolean mUseAppFolder;
      
      /**
       * Used for files in the root or app folder. mParentFileId stays null, which selects that
       * branch in onResult.
       */
      ContentsResourceResultCallback(String fileName, final String contentFilePath, boolean bUseAppFolder) 
      {
        mFileName        = fileName;
        mContentFilePath = contentFilePath;
        mUseAppFolder    = bUseAppFolder;
      }
      
      /**
       * Used for files in a given folder. mUseAppFolder stays false and is not read on this path.
       */
      ContentsResourceResultCallback(DriveId parentFolderId, String fileName, String contentFilePath) 
      {
        mParentFileId    = parentFolderId;
        mFileName        = fileName;
        mContentFilePath = contentFilePath;
      }
      
      @Override
      public void onResult(DriveApi.DriveContentsResult result) 
      {
        R66Log.debug(CloudSync.class, "ContentsResourceResultCallback.onResult(): mParentFileId = " + (mParentFileId!=null?mParentFileId:"null") + ", mFileName = " + mFileName); 
        // Failures and a lost connection are reported as KGeneral, so the engine always hears back
        // about the create.
        if(!result.getStatus().isSuccess()) 
        {
          R66Log.error(CloudSync.class, "ContentsResourceResultCallback.onResult(): error while trying to create new file contents"); 
          sendContentCreatedCallback(mFileName, KGeneral);
        }
        else if(!isConnected()) 
        {
          R66Log.error(CloudSync.class, "ContentsResourceResultCallback.onResult(): isConnected() = false!");
          sendContentCreatedCallback(mFileName, KGeneral);
        }
        else if(mParentFileId==null)
        {
          // Create a file in the application folder or in the root folder
          MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
                                                                      .setTitle(mFileName)
                                                                      .setPinned(true)
                                                                      .build();

                                                                      
          // New files start pinned with empty contents. The bytes are written afterwards by
          // FileResultCallback.
          if(mUseAppFolder)
            Drive.DriveApi.getAppFolder(getGoogleApiClient())
                           .createFile(getGoogleApiClient(), metadataChangeSet, result.getDriveContents())
                             .setResultCallback(new FileResultCallback(mFileName, mContentFilePath));
          else
            Drive.DriveApi.getRootFolder(getGoogleApiClient())
                           .createFile(getGoogleApiClient(), metadataChangeSet, result.getDriveContents())
                             .setResultCallback(new FileResultCallback(mFileName, mContentFilePath));
        }
        else
        {
          // Create a file in the specified parent folder 
          DriveFolder driveFolder = Drive.DriveApi.getFolder(getGoogleApiClient(), mParentFileId);

          // The metadata is the same as for root files: prefixed title and pinned.
          MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
                                                                     .setTitle(mFileName)
                                                                     .setPinned(true)
                                                                     .build();

          driveFolder.createFile(getGoogleApiClient(), metadataChangeSet, result.getDriveContents())
                          .setResultCallback(new FileResultCallback(mFileName, mContentFilePath));
        }
      }
    }
  
   /**
    * Callback to handle Drive operation
    * that return a DriveFolder.DriveFileResult
    */
    class FileResultCallback implements ResultCallback<DriveFolder.DriveFileResult> 
    {
      private String mFileName;
      private String mContentUpdatePath;
      
      FileResultCallback(String fileName, String contentUpdatePath) 
      {
        mFileName            = fileName;
        mContentUpdatePath   = contentUpdatePath;
      }
    
      @Override
      public void onResult(DriveFolder.DriveFileResult result) 
      {
        // Every exit from this method sends exactly one created callback, either here or later
        // from WriteContentsAsyncTask.
        if(result==null)
        {
          R66Log.debug(CloudSync.class, "FileResultCallback.onResult(): result = null");
          sendContentCreatedCallback(mFileName, KGeneral);
          return;
        }
        else if(!result.getStatus().isSuccess()) 
        {
          R66Log.debug(CloudSync.class, "FileResultCallback.onResult(): Error while trying to create " + mFileName + " file");
          sendContentCreatedCallback(mFileName, KGeneral);
          return;
        }
        else
        {
          R66Log.debug(CloudSync.class, "FileResultCallback.onResult(): created file " + mFileName + ", mContentUpdatePath = " + mContentUpdatePath + ", file id = " + result.getDriveFile().getDriveId()); 
        }
        
        DriveFile driveFile = result.getDriveFile();
        if(driveFile!=null)
        {
          
          // Copy storage file content into file's contents resource 
          if(mContentUpdatePath!=null && mContentUpdatePath.length()>0)
            updateFileContentOnCloud(mFileName, mContentUpdatePath, driveFile, true);
          else
            sendContentCreatedCallback(mFileName, KNoError);
          // The listener is registered after the content upload is queued, so its first read
          // follows the upload.
          addFileChangeListener(driveFile, mFileName, false);
        }
        else
          sendContentCreatedCallback(mFileName, KGeneral);

      }
    }
    
    /**
    * Disconnects from google drive
    */
    public class DisconnectTask extends TimerTask
    {
      @Override
      public void run() 
      {
        // The timer thread only posts; disconnect() runs on the UI thread.
        Runnable r = new Runnable() 
        {
          public void run() 
          {
        	// The state is checked when the task runs, so a disconnect that already happened is
        	// not repeated.
        	if(isConnected())
        	{
              R66Log.debug(CloudSync.class, "DisconnectTask.run(): disconnect()");
              disconnect();
            }
          }
        };

        R66Application.getInstance().getUIHandler().post(r); 
      }
    }
    
    /**
    * Queries for application folder
    */
    public class QueryAppFolderTask extends TimerTask
    {
      @Override
      public void run() 
      {
        Runnable r = new Runnable() 
        {
          public void run() 
          {
            // The same lookup as onConnected. Its callback decides whether to retry again or
            // create the folder.
            queryFileInFolder(mApplicationFolder, null, null, TQueryAction.EQACreateContentOnCloud);
          }
        };

        R66Application.getInstance().getUIHandler().post(r); 
      }
    }
    
    /**
    * Synchronizes with google drive
    */
    public class SyncTask extends TimerTask
    {
      @Override
      public void run() 
      {
        Runnable r = new Runnable() 
        {
          public void run() 
          {
        	// Skipped when the connection was lost before the posted task ran.
        	if(isConnected() && getGoogleApiClient()!=null)
        	{
              R66Log.debug(CloudSync.class, "SyncTask.run(): Drive.DriveApi.requestSync(getGoogleApiClient())");
              Drive.DriveApi.requestSync(getGoogleApiClient());
            }
          }
        };

        R66Application.getInstance().getUIHandler().post(r); 
      }
    }
    
    /////////////////////////////////////////////////////////////
    // Nested enums, structs and unions
    /////////////////////////////////////////////////////////////
    /**
    * Attributes used to determine the action needed to be taken if the queried file isn't found on cloud
    */
    enum TQueryAction 
    {
      /**
       * Despite the name, these choose what to do both when the item is found and when it is not.
       * Found: update cloud, update storage, register a listener, delete, or (EQANone) register a
       * listener and report KNoError. Not found: EQACreateContentOnCloud creates it, while EQANone
       * and EQAUpdateContentOnCloud report KNotFound.
       */
      EQANone, EQACreateContentOnCloud, EQAUpdateContentOnCloud, EQAUpdateContentOnStorage, EQARegisterFileChangeListener, EQADeleteFile  
    };
}
