/*
 * Drives the native engine's lifetime: startInitialization creates an EngineInitHelper that posts
 * itself to the engine handler, prepares resources, loads the native library and calls initEngine,
 * and any failure it sees is posted to the UI handler and reaches engineInitializationFinished.
 * That method hands the result to AsyncEngineInitializationFinished, which either unpacks bundled
 * resources and retries initEngine once, or ends the attempt by clearing the helper, setting
 * engineInitialized on success, notifying every queued listener and emptying the list. The fields
 * engineInitHelper (non-null while an attempt runs), engineInitialized, resourcesUnpacked and
 * listeners are the state these steps share. destroyEngine tears the platform down again and
 * reports through its own listener.
 */
package com.zenrelor.maps5.engine;

import android.os.AsyncTask;
import android.os.Build;

import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.app.ResourcesManager;
import com.zenrelor.maps5.config.AppConfig;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.AppUtils;
import com.zenrelor.maps5.util.R66Error;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main class for handling the engine's lifetime. Ensure that the engine is
 * initialized or destroyed.
 * 
 */
public final class EngineManager {

	/** Engine init helper */
	private EngineInitHelper engineInitHelper = null;

	/** Is engine initialized */
	private boolean engineInitialized = false;

	/** Application reference */
	private R66Application app;

	/** Bundled resources were unpacked or not */
	private boolean resourcesUnpacked = false;

	/** Initialization listeners list */
	private List<IEngineInitializationListener> listeners = new ArrayList<IEngineInitializationListener>(1);

	/**
	 * Constructor
	 * @param app Application reference.
	 */
	public EngineManager(R66Application app) {
		this.app = app;
	}

	/**
	 * Interface for destroyed engine.
	 *
	 */
	public static interface IEngineDestroyedListener {

		/** Perform on engine destroyed action */
		public void onEngineDestroyed();
	}

	/**
	 * Check if every initialization thing is completed.
	 * 
	 * @return true if engine is initialized, otherwise false.
	 */
	public boolean isEngineInitialized() {
		return engineInitialized;
	}

	/**
	 * Make call to start initialization.
	 * 
	 * @param listener Sink of the initialization.
	 */
	public synchronized void startInitialization(IEngineInitializationListener listener) {
		R66Log.debug(this, "Engine init started");
		// A non-null helper means an attempt is already running, so a repeated call is ignored and
		// its listener is not queued; callers joining late should use add instead.
		if (engineInitHelper == null) {
			listeners.add(listener);

			engineInitHelper = new EngineInitHelper();
			// The backlight stays on for the whole attempt and is switched off again only in the
			// completing branch of onPostExecute.
			app.getR66WakeLock().setBacklightOn(true, false);
			engineInitHelper.startInitEngine(this, app, listener);
		}
	}

    /**
	 * Initialize the Engine.
	 * Do not invoke this method directly "ouside" the <code>EngineManager</code>. 
	 * 
	 * @param downloadMissingResources whether missing resources should be downloaded
	 */
	private int initEngine(boolean downloadMissingResources) {
		R66Application.getInstance().getEngineHandler().sendMessage(R66Application.getInstance().getEngineHandler().obtainMessage(1));	

		String forcedOffboardProxy = null;
		String forcedContentServer = null;

		boolean bIsFirstAppRun = R66Application.getInstance().isFirstRun();	
		boolean bAllowLoggingInReleaseMode = R66Application.getInstance().allowLoggingInReleaseMode();
	
		R66Log
		.debug(this,
				"EngineManager.initEngine(): AppUtils.APP_RES_PATH_PHONE = "
						+ (AppUtils.APP_RES_PATH_PHONE != null ? AppUtils.APP_RES_PATH_PHONE : "")
						+ ", AppUtils.APP_RES_PATH_MMC = "
						+ (AppUtils.APP_RES_PATH_MMC != null ? AppUtils.APP_RES_PATH_MMC : ""));

		int result = 0;
    	// On an emulator no device identification is passed and both locale separators are empty
    	// strings; otherwise the application's values are used.
    	if (AppConfig.getInstance().isEmulator()) {
			Native.JNIInitializePlatform(R66Application.VARIANT.VALUE, Native.getR66Egl().getRGBASize(), bIsFirstAppRun,
					downloadMissingResources, bAllowLoggingInReleaseMode, null, AppUtils.APP_RES_PATH_PHONE, AppUtils.APP_RES_PATH_MMC, Build.MANUFACTURER, Build.MODEL, "", "",
					forcedOffboardProxy, forcedContentServer, R66Application.getInstance().getApplicationContext(), "magicearthpro://");
    	}
    	else {    		
			Native.JNIInitializePlatform(R66Application.VARIANT.VALUE, Native.getR66Egl().getRGBASize(), bIsFirstAppRun,
					downloadMissingResources, bAllowLoggingInReleaseMode, app.getDeviceIdentification(), AppUtils.APP_RES_PATH_PHONE, AppUtils.APP_RES_PATH_MMC, Build.MANUFACTURER, Build.MODEL,
					app.getLocaleDecimalSeparator(), app.getLocaleGroupingSeparator(), forcedOffboardProxy, forcedContentServer,
					R66Application.getInstance().getApplicationContext(), "magicearthpro://");
		}
    		
		return result;
	}

	/**
	 * This method will cause the destruction of the engine. Use with care :-) !
	 * 
	 * @param listener listener
	 */
	public void destroyEngine(final IEngineDestroyedListener listener) {
		// Nothing happens unless initialization completed, so calling this during a running
		// attempt does not tear anything down.
		if (isEngineInitialized()) {
			final Timer timer = new Timer();
			// The listener is also invoked directly by destroyEngineProtected, so it can be called
			// twice: once on the calling thread and once from the timer thread after 2000 ms.
			timer.schedule(new TimerTask() { @Override public void run() {
					if (listener != null) {								
						listener.onEngineDestroyed();
					}
					// Cancelling after the single run ends the Timer's background thread.
					timer.cancel();
				}
			}, 2000);
	
			destroyEngineProtected(listener);
		}
	}

	/**
	 * Destroys the engine in a safe way (protects against exceptions)
	 */
	private final void destroyEngineProtected(IEngineDestroyedListener listener) {
		try {
			Native.setMapActivity(null);
			// The uninitialize call used depends on whether an SD card is present.
			if ( R66Application.isSdCardPresent() ) { 
				Native.uninitializePlatform();
			} else {
				Native.UnInitialize();
			}
						
			// Reached only if the native teardown did not throw, so a failing teardown leaves
			// engineInitialized true.
			engineInitialized = false;				
		}
		catch (Throwable t) {
			R66Log.error(EngineManager.class, "EngineManager.destroEngineProtected() - Encountered error (" + t.getClass().getSimpleName() + "): " + t.getMessage());
		}
		// Called even when teardown threw, because the catch above only logs.
		if (listener != null) {
			listener.onEngineDestroyed();
		}
	}

	/**
	 * Interface for engine initialization.
	 * 
	 */
	public static interface IEngineInitializationListener extends NativeLibraryDownloader.LibraryDownloadListener {

		public void onDownloadResourcesStarted(boolean hasProgress);

		public void onDownloadResourcesProgress(int progress);

		public void onDownloadResourcesFinished(int result);

		public void onEngineInitializationFinished(int result);

		public void onResourcesDownloadConfirmation(int downloadConfirmationCode);
	}
	
	/**
	 * Adapter for the <code>IEngineInitializationListener</code> interface that
	 * provides empty implementations of all its methods.
	 *
	 */
	public static class EngineInitializationAdapter implements IEngineInitializationListener {

		@Override
		public void onResourcesDownloadConfirmation(int downloadConfirmationCode) {			
		}

		@Override
		public void onDownloadResourcesStarted(boolean hasProgress) {
			
		}

		@Override
		public void onDownloadResourcesFinished(int result) {
			
		}

		@Override
		public void onDownloadResourcesProgress(int progress) {
			
		}

		@Override
		public void onEngineInitializationFinished(int result) {
			
		}

        @Override
        public void onLibraryDownloadStart(long downloadSize) {
            
        }
        
        @Override
        public void onLibraryDownloadProgress(long downloadProgress) {
            
        }
        
        @Override
        public void onLibraryDownloadFinished(R66Error result) {
            
        }
        
        @Override
        public void onLibraryInstalled() {
            
        }
	}

	/**
	 * Invoke this method in order to notify the listeners that downloading resource files has started
	 * 
	 * @param hasProgress
	 */
	public void downloadResourcesStarted(boolean hasProgress) {
		// These notifications reach only listeners queued before completion, since onPostExecute
		// clears the list afterwards.
		for (IEngineInitializationListener l : listeners) {
			l.onDownloadResourcesStarted(hasProgress);
		}
	}

	/**
	 * Invoke this method in order to notify listeners of download progress
	 * 
	 * @param nProcents
	 */
	public void downloadResourcesProgress(int nProcents) {
		for (IEngineInitializationListener l : listeners) {
			l.onDownloadResourcesProgress(nProcents);
		}
	}

	/**
	 * Invoke this method in order to notify listeners of download finished
	 * 
	 * @param nRet
	 */
	public void downloadResourcesFinished(int nRet) {
		for (IEngineInitializationListener l : listeners) {
			l.onDownloadResourcesFinished(nRet);
		}
	}

	/**
	 * Notification for finished engine initialization.
	 * @param result Result of engine initialization
	 */
	public void engineInitializationFinished(int result) {		
		R66Log.error(this, "Engine init finished result=" + result);
		// The native logger is switched on only for a no-error result.
		if (result == R66Error.KNoError.intValue) {
			R66Log.setUseNativeLogger(true);
		}

		// The AsyncTask is created and executed here, which is why EngineInitHelper posts its
		// failure reports to the UI handler rather than calling this directly.
		AsyncEngineInitializationFinished engineInitCompletion = new AsyncEngineInitializationFinished(result);
		engineInitCompletion.execute((Void) null);
	}

	public void resourcesDownloadConfirmation(int downloadConfirmationCode) {
		for (IEngineInitializationListener l : listeners) {
			l.onResourcesDownloadConfirmation(downloadConfirmationCode);
		}
	}

	/**
	 * Add new listener to listeners list.
	 * 
	 * @param l New listener for engine initializations.
	 * @return Result of query
	 */
	public boolean add(IEngineInitializationListener l) {
		// Before initialization finishes the listener is queued once, with duplicates rejected;
		// afterwards it is called back at once with KNoError and the method returns false because
		// nothing was queued.
		boolean added = false;
		if (!engineInitialized) {
			if (!listeners.contains(l)) {
				added = listeners.add(l);
			}
		} else {
			l.onEngineInitializationFinished(R66Error.KNoError.intValue);
		}
		return added;
	}

	/**
	 * Async task for calling completion method
	 * 
	 *
	 */
	private class AsyncEngineInitializationFinished extends AsyncTask<Void, Void, Integer> {
		private int engineInitializationResult;
		private boolean unpackResources = false;

		/**
		 * Constructor.
		 * 
		 * @param result Result of completion.
		 */
		public AsyncEngineInitializationFinished(int result) {
			this.engineInitializationResult = result;
			// Unpacking is chosen only for a KResourcesMissing result while resourcesUnpacked is
			// still false, so the unpack-and-retry path runs at most once per EngineManager.
			this.unpackResources = (result == R66Error.KResourcesMissing.intValue && !EngineManager.this.resourcesUnpacked);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// prepareResources runs on the background thread; without unpacking the original
			// result just passes through to onPostExecute.
			return unpackResources ? ResourcesManager.getInstance().prepareResources(R66Application.getInstance(), true) : engineInitializationResult;
		}

		@Override
		protected void onPostExecute(Integer unpackResourcesResult) {
			// Example: a first KResourcesMissing report unpacks resources, and a KNoError unpack
			// retries initEngine after 100 ms; a second KResourcesMissing then falls into the else
			// branch because resourcesUnpacked is true. If unpacking fails, the else branch
			// reports the original engine result, not the unpack result.
			if (unpackResources && unpackResourcesResult == R66Error.KNoError.intValue) {
				R66Log.error(this, "Finished unpacking bundled resources");
				EngineManager.this.resourcesUnpacked = true;
				R66Log.error(this, "Prepare to retry engine initialization");
				R66Application.getInstance().getEngineHandler().postDelayedInitEngine(new Runnable() {
					@Override
					public void run() {
						R66Log.error(this, "Retry engine initialization");
						EngineManager.this.initEngine(false);
					}
				}, 100L);
			}
			else {				
				// Clearing the helper lets a later startInitialization begin a new attempt.
				EngineManager.this.engineInitHelper = null;
				EngineManager.this.app.getR66WakeLock().setBacklightOn(false, false);
									
				if (engineInitializationResult == R66Error.KNoError.intValue) {					
					EngineManager.this.engineInitialized = true;					
				}

				for (IEngineInitializationListener l : EngineManager.this.listeners) {
					l.onEngineInitializationFinished(engineInitializationResult);
				}
				
				// Listeners are one-shot: after the final result each must register again to hear
				// about a new attempt.
				EngineManager.this.listeners.clear();
			}
		}
	}
	
	/**
	 * Helper class to handle engine initialization process.
	 *
	 */
	private final static class EngineInitHelper implements Runnable, NativeLibraryDownloader.LibraryDownloadListener {
		/** EngineManager instance */		
		private EngineManager engineManager;
		/** Post-initialization delay */
		private static final int POST_INIT_DELAY = 50;
		/** Number of initialization attempts */
		private byte initAttempts;
		/** Application instance */
		private R66Application application;
        /** Download listener */
        private NativeLibraryDownloader.LibraryDownloadListener downloadListener;
        /** Library download size */
        private long libraryDownloadSize;
        /** Library download processed data */
        private long libraryDownloadProgress;
		
		/**
		 * Start the initialization process.
		 * 
		 * @param application Application instance.
		 */
		public final void startInitEngine(EngineManager engineManager, R66Application application, NativeLibraryDownloader.LibraryDownloadListener downloadListener) {
			// Also called again from onLibraryInstalled, so the download counters are reset for
			// each pass.
			this.engineManager = engineManager;
			this.application = application;
            this.downloadListener = downloadListener;
            this.libraryDownloadSize = 0;
            this.libraryDownloadProgress = 0;
			// run executes on the engine handler's thread, not the caller's.
			application.getEngineHandler().postUnsafe(this);
		}		

		@Override
		public void run() { 
			// The counter survives reruns from onLibraryInstalled, so resource preparation below
			// happens on the first pass only.
			++this.initAttempts;
			
			if (this.initAttempts == 1) {
				// Preparation is forced when this is the first run of a new app version.
				boolean bForcePrepareResources = application.isNewVersionFirstRun(); 
				ResourcesManager.getInstance().prepareResources(application, bForcePrepareResources);
			}
			
			// A result other than KNoError, such as a library that still has to be downloaded, is
			// reported straight away and initEngine is not called.
			int res = Native.loadLibrary().intValue;
			
			if (res == R66Error.KNoError.intValue) {
			
                R66Log.info(EngineInitHelper.class, "Native library loaded successfully. Proceeding with engine initialization..");                
                
                // set log file path
                Native.JNISetLogFilePath(R66Application.getInstance().getLogFilePath());
    			// Only a failing result is reported from here; a no-error result sends no
    			// completion from this helper.
    			res = this.engineManager.initEngine(false);
                
                if (res != R66Error.KNoError.intValue) {
                    R66Log.info(EngineInitHelper.class, "ERROR! Engine initialization failed (error: " + res + ")!");
                    this.notifyEngineInitializationFinished(res);
                }
			}
			else {
			    this.notifyEngineInitializationFinished(res);
			}
		}
		
        @Override
        public void onLibraryDownloadStart(long downloadSize) {
            R66Log.info(EngineInitHelper.class, "Native library download started ( size: " + downloadSize + " bytes )");
            this.libraryDownloadSize = downloadSize;
            if (downloadListener != null) {
                downloadListener.onLibraryDownloadStart(downloadSize);
            }
        }
        
        @Override
        public void onLibraryDownloadProgress(long downloadProgress) {
            // onLibraryDownloadStart must run first with a non-zero size, since the percentage
            // below divides by libraryDownloadSize.
            libraryDownloadProgress = downloadProgress;
            if (downloadListener != null) {
                // The listener receives a percentage: 512 bytes of a 2048-byte download gives 100
                // * 512 / 2048 = 25.
                downloadListener.onLibraryDownloadProgress((100 * downloadProgress) / libraryDownloadSize);
            }
        }
        
        @Override
        public void onLibraryDownloadFinished(R66Error result) {
            R66Log.info(EngineInitHelper.class, "Native library download finished ( result: " + result.intValue + " )");
            if (downloadListener != null) {
                downloadListener.onLibraryDownloadFinished(result);
            }
            
            // A failed download ends the attempt through the same completion path as a failed load
            // or init.
            if (result != R66Error.KNoError) {
                // if library download failed inform the error to listener 
                this.notifyEngineInitializationFinished(result.intValue);
            }
        }
        
        @Override
        public void onLibraryInstalled() {
            R66Log.info(EngineInitHelper.class, "Native library successfully installed!");
            if (downloadListener != null) {
                downloadListener.onLibraryInstalled();
            }
            
            // initialize engine
            this.startInitEngine(engineManager, application, downloadListener);
        }
		
        private final void notifyEngineInitializationFinished(final int result) {
            // Posting to the UI handler moves the completion off the engine thread so
            // engineInitializationFinished creates its AsyncTask on the UI thread.
            R66Application.getInstance().getUIHandler().post(
                    new Runnable() {
                        @Override
                        public void run() {
            				EngineInitHelper.this.engineManager.engineInitializationFinished(result);
                        }
                    }
            );
        }
	}
}
