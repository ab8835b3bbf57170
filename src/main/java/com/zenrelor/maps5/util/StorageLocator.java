/*
 * Builds a list of writable storage roots, each tagged INTERNAL_SD or EXTERNAL_SD, for the caller
 * to choose from. listStorageLocations asks up to three sources in turn: the primary external
 * storage reported by Environment, the mount points parsed from the output of the "mount" command,
 * and, only when no distinct system path passes, the second app-specific downloads directory from
 * getExternalFilesDirs. A candidate is kept only if isValidStorage can create a probe folder in
 * it. Probe folders are collected in static state and deleted at the end of each listing. The copy
 * flag read by shouldCopyResourcesFromSDCardRootToAppDownloadFolder is set only inside
 * listStorageLocations, so it is meaningful only after that call.
 */
package com.zenrelor.maps5.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.logging.R66Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public final class StorageLocator {
	
	// *******
	// Storage related implementation artifacts
	// *******
	private static boolean bCopyResourcesFromSDCardRootToAppDownloadFolder = false;
	public static boolean shouldCopyResourcesFromSDCardRootToAppDownloadFolder() { 
		return bCopyResourcesFromSDCardRootToAppDownloadFolder; 
	}

	/**
	 * Name of the probe folder created inside each candidate. listStorageLocations replaces it
	 * with "test" plus the current time in milliseconds before any probing, so each listing uses
	 * its own name.
	 */
	private static String testFolderName = "qazxywqazwsx";
	/**
	 * Probe folders that were left in place during a listing because bDeleteTestingFolder was
	 * false. They are deleted and the list is cleared at the end of listStorageLocations.
	 */
	private static ArrayList<File> testFoldersToBeErased = new ArrayList<File>();
	/**
	 * When true, isValidStorage deletes the probe folder both before and right after creating it,
	 * so a fixed name can be reused. It is true only when the fixed fallback name is in use.
	 */
	private static boolean bDeleteTestingFolder = false;

	// *******
	
	public static final class Storage {
		
		enum Type {
			
			PHONE,
			INTERNAL_SD,
			EXTERNAL_SD
			
		}
		
		private Type type;
		private File path;
		
		Storage() {
			this(null, null);
		}
		
		Storage(File path) {
			this(null, path);
		}
		
		Storage(Type type, File path) {   
			this.setType(type);
			this.setPath(path);
		}
		
		public Type getType() {
			return type;
		}

		public File getPath() {
			return path;
		}

		void setType(Type type) {
			this.type = type;
		}

		void setPath(File path) {
			this.path = path;
		}
		
		/**
		 * Two storages are equal when their types match and either both paths are null or both
		 * absolute paths are equal strings. getAbsolutePath does not resolve "..", so "/a/../b"
		 * and "/b" compare unequal.
		 */
		@Override
		public boolean equals(Object obj) {
			boolean bEqual = false;
			
			if((obj != null) && (obj instanceof Storage)) {
				Storage storage = (Storage) obj;
				
				if(storage.type == this.type) {
					String sPathA = null;
					
					if(storage.path != null) {
						sPathA = storage.path.getAbsolutePath();
					}
					
					if(sPathA != null) {
						String sPathB = null;
						
						if(this.path != null) {
							sPathB = this.path.getAbsolutePath();
						}
						
						bEqual = sPathA.equals(sPathB);
					} else {
						bEqual = (this.path == null);
					}
				}
			}
			
			return bEqual;
			
		}
		
	}
	
	/**
	 * Implementations return absolute path strings, or null when they find nothing usable.
	 */
	private interface IStorageEnumerator {
		
		String[] enumerate();
		
	}
	
	private static final class AndroidApiStorageEnumerator implements IStorageEnumerator {

		@Override
		public String[] enumerate() {
			String[] storagePaths = null;
			
			// When storage is not mounted, the method returns null, and listStorageLocations logs
			// a warning and carries on without a primary storage.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String path = Environment.getExternalStorageDirectory().getAbsolutePath();			
				R66Log.error(AndroidApiStorageEnumerator.class, "AndroidApiStorageEnumerator.enumerate(): path  = " + ((path != null) ? path : "null"));
				storagePaths = (path != null) ? new String[] { path } : null;				
			}
			
			return storagePaths;
		}
		
	}
	
	private static final class SystemStorageEnumerator implements IStorageEnumerator {
		
		private static final String MOUNT_COMMAND = "mount";
		/**
		 * The outer loop in enumerate runs over these types in this order, so results are grouped
		 * by type: every accepted vfat mount comes before any exfat mount, and so on.
		 */
		private static final String MOUNT_TYPE[] = {"vfat", "exfat", "texfat", "fuse"};
		/**
		 * Field positions after splitting a mount line on single spaces. For example, "dev
		 * /storage/sdcard1 vfat rw" gives mount[1] = "/storage/sdcard1" and mount[2] = "vfat".
		 */
		private static final byte MOUNT_DETAIL_MPOINT_IDX = 1;
		private static final byte MOUNT_DETAIL_TYPE_IDX = 2;
		private static final short OUTPUT_BUFFER_SIZE = 1024;

		@Override
		public String[] enumerate() {
			String[] paths = null;
			ArrayList<String> pathList = new ArrayList<String>(2);
			
			Process proc = null;
			InputStream is = null;
			ByteArrayOutputStream baos = null;
			
			try {
				proc = Runtime.getRuntime().exec(MOUNT_COMMAND);
				is = proc.getInputStream();
				byte[] buffer = new byte[OUTPUT_BUFFER_SIZE];
				baos = new ByteArrayOutputStream();
				
				// Reads the whole command output until end of stream before any parsing.
				while(true) {
					int iBytesRead = is.read(buffer);
					
					if(iBytesRead == -1) {
						break;
					}
					
					baos.write(buffer, 0, iBytesRead);
				}
				
				String mountResult = new String(baos.toByteArray());
				String lineSeparator = System.getProperty("line.separator");
				// On Android the separator is "\n". Each line is then split on single spaces.
				String[] mounts = mountResult.split(lineSeparator);
				
				for(int i = 0; i < MOUNT_TYPE.length; i++ ) {
					
					for(int k = 0; k < mounts.length; k++) {
						String[] mount = mounts[k].split(" ");
						
						// Lines with fewer than three fields cannot hold a mount point and a type,
						// so they are skipped.
						if(mount.length >= 3) {
							String sPath = mount[MOUNT_DETAIL_MPOINT_IDX];
							String sType = mount[MOUNT_DETAIL_TYPE_IDX];
							
							if( (sPath != null) && MOUNT_TYPE[i].equals(sType)) {
								
								// Rejects asec and firmware mount points. A fuse mount is accepted
								// only if "sdcard" appears after the first character, so
								// "/storage/sdcard0" passes while "/mnt/shell/emulated" is
								// ignored.
								if( (sPath.indexOf("/mnt/secure/asec") < 0) && (sPath.indexOf("/mnt/asec") < 0) && (sPath.indexOf("/vendor/firmware/misc") < 0) && (sPath.indexOf("/vendor/firmware/adsp") < 0)  && (sPath.indexOf("/firmware/mdm") < 0) && (sPath.indexOf("/firmware/q6") < 0) && (!sPath.equals("/firmware")) && (!sPath.equals("/firmware-mdm")) && (!MOUNT_TYPE[i].equals("fuse") || (sPath.indexOf("sdcard") > 0) ) ) {
									R66Log.error(SystemStorageEnumerator.class, "SystemStorageEnumerator.enumerate(): add mountPoint = " + sPath + ", MOUNT_TYPE = " + MOUNT_TYPE[i]);
									pathList.add(sPath);
								} else {
									R66Log.error(SystemStorageEnumerator.class, "SystemStorageEnumerator.enumerate(): ignored mountPoint = " + sPath + ", MOUNT_TYPE = " + MOUNT_TYPE[i]);
								}
							}
						}
					}
				}
				
			} catch(Throwable error) {
				// Any failure here, including a failed exec, is logged and swallowed. The paths
				// collected before the failure are still returned.
				R66Log.error(SystemStorageEnumerator.class, "SystemStorageEnumerator.enumerate(): error = " + ((error != null) ? error.getMessage() : ""));
			} finally {
				
				if(is != null) {
					try {
						is.close();
					} catch (IOException e) {}
				}
				
				if(baos != null) {
					try {
						baos.close();
					} catch (IOException e) {}
				}
				
				// The child process is destroyed only after its streams have been closed.
				if(proc != null) {
					proc.destroy();
				}
				
			}
			
			// An empty result is returned as null, not as an empty array.
			if(pathList.size() > 0) {
				paths = new String[pathList.size()];
				pathList.toArray(paths);
			}
			
			return paths;
		}
		
	}
	
	/**
	 * On API 19 and above, getExternalFilesDirs returns one downloads directory per shared volume.
	 * Index 0 is the primary volume, so index 1 is the first secondary volume, and it is returned
	 * only if it passes isValidStorage. The method returns null below KitKat, when there is no
	 * application instance or context, or on any error.
	 */
	public static final class ExternalFilesDirsEnumerator implements IStorageEnumerator {

		@Override
		public String[] enumerate() {
			R66Log.debug(ExternalFilesDirsEnumerator.class, "ExternalFilesDirsEnumerator.enumerate(): Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
			R66Application r66App = R66Application.getInstance();
			
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && (r66App != null)) {
            	Context context = r66App.getApplicationContext();
            	
            	if(context != null) {
            		R66Log.debug(ExternalFilesDirsEnumerator.class, "ExternalFilesDirsEnumerator.enumerate(): context != null");
            		try {
                        File[] filesDirs = context.getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS);
                        
                        if( (filesDirs != null) && (filesDirs.length > 1) && (filesDirs[1] != null) && StorageLocator.isValidStorage(filesDirs[1])) {
                        	return new String[] { filesDirs[1].getAbsolutePath() };
                        } 
            		}catch(Throwable error) {
            			R66Log.debug(ExternalFilesDirsEnumerator.class, "ExternalFilesDirsEnumerator.enumerate(): error = " + ((error != null) ? error.getMessage() : ""));
            		}
            	}
            }
            
			return null;
		}
	}
	
	/**
	 * A path is valid only if it is a readable, writable directory and mkdir of the probe folder
	 * succeeds. mkdir fails when the folder already exists, and a probe folder stays in place
	 * until the listing ends. So when the timestamped name is used, probing the same path twice in
	 * one listing fails the second time. Any exception is swallowed and the path counts as
	 * invalid.
	 */
	private static final boolean isValidStorage(File path) {
		boolean bIsValid = false;
		
		try {
			
			if(path == null) {
				return bIsValid;
			}
			
			if(path.isDirectory() && path.canRead() && path.canWrite()) {
				File test = new File(path, testFolderName);
				
				// In fixed-name mode, removes a folder left over from an earlier run so that mkdir
				// can succeed.
				if(bDeleteTestingFolder) {
					test.delete();
				}
				
				if(test.mkdir()) {
					R66Log.debug(StorageLocator.class, "######## - path " + path.getAbsolutePath() + " is valid");

					if(bDeleteTestingFolder) {
						test.delete();
					} else {
						testFoldersToBeErased.add(test);
					}
	
					bIsValid = true;
				}
			}
		} catch(Exception e) {}
		
		if(bIsValid == false) {
			R66Log.debug(StorageLocator.class, "######## - path " + path.getAbsolutePath() + " is NOT valid");
		}
		
		return bIsValid;
	}
	
	/**
	 * Builds the list in this order: the primary storage, then valid system mount points that
	 * differ from it, then the fallback. If both a primary and a distinct system path are valid,
	 * the primary becomes INTERNAL_SD and the system path is EXTERNAL_SD. If there is no primary,
	 * the first valid system path is INTERNAL_SD and each later one is EXTERNAL_SD. Returns null
	 * when nothing is valid.
	 */
	public static final Storage[] listStorageLocations() {
		Storage[] storages = null;
		ArrayList<Storage> storageList = new ArrayList<Storage>();
		// A fresh timestamp makes each listing's probe folder name unlikely to clash with a folder
		// already on the volume.
		testFolderName = Long.toString(System.currentTimeMillis());
		
		if( (testFolderName == null) || (testFolderName.length() == 0) ){
			bDeleteTestingFolder = true;
			testFolderName = "qazxywqazwsx";
		} else {
			testFolderName = "test" + testFolderName;
			bDeleteTestingFolder = false;
		}
		
		R66Log.debug(StorageLocator.class, "######## - testFolderName = " + testFolderName);
		
		// Use Android SDK for first possible external storagePath path
		IStorageEnumerator enumerator = new AndroidApiStorageEnumerator();
		String[] paths = enumerator.enumerate();
		Storage androidApiStorage = null;
		
		if( (paths != null) && (paths.length > 0) ) {
			File path = new File(paths[0]);
			
			if(isValidStorage(path)) {
				// Add Android API path (primary external storagePath):
				androidApiStorage = new Storage(Storage.Type.EXTERNAL_SD, path);
				storageList.add(androidApiStorage);
			}
		} else {
			R66Log.warn(StorageLocator.class, "Could not correctly retrieve path to external storagePath using Android API.");
		}
		
		// Parse the system for all other storage locations:
		enumerator = new SystemStorageEnumerator();
		paths = enumerator.enumerate();
		
		// Set only when a system path passes validation and differs from the primary. If it stays
		// false, the ExternalFilesDirs fallback is tried.
		boolean bFoundValidSystemPath = false;
		
		if( (paths != null) && (paths.length > 0) ) {
			
			for(int i = 0; i < paths.length; i++) {
				File path = new File(paths[i]);
				
				if(isValidStorage(path)) {
					Storage system;
					
					String sSystemPath = path.getAbsolutePath();
					
					if(androidApiStorage != null) {
						
						if(sSystemPath.equals(androidApiStorage.getPath().getAbsolutePath())) {
							continue;
						}
						// When a distinct secondary volume exists, the primary storage is demoted
						// to INTERNAL_SD, and the secondary takes EXTERNAL_SD.
						androidApiStorage.setType(Storage.Type.INTERNAL_SD);
					} 
					
					bFoundValidSystemPath = true;
					
					// INTERNAL_SD only when there is no primary and nothing has been added yet.
					// For example, with no primary, paths A and B become INTERNAL_SD and
					// EXTERNAL_SD.
					system = new Storage( (((androidApiStorage == null)) && (storageList.size() <= 0)) ? Storage.Type.INTERNAL_SD : Storage.Type.EXTERNAL_SD, path);
					storageList.add(system);
				}
				
			}
			
		} 
		
		if(!bFoundValidSystemPath) {
			R66Log.warn(StorageLocator.class, "StorageLocator.listStorageLocations(): no valid system paths!");
			
			paths = new ExternalFilesDirsEnumerator().enumerate();
			
			if( (paths != null) && (paths.length > 0) ) {
				R66Log.debug(StorageLocator.class, "StorageLocator.listStorageLocations(): ExternalFilesDirsEnumerator.enumerate() = " + paths[0]);
				
				if(androidApiStorage != null) {
					androidApiStorage.setType(Storage.Type.INTERNAL_SD);
				}
				
				File path = new File(paths[0]);
				
				// Same typing rule as for system paths. The fallback is INTERNAL_SD only when it
				// is the sole storage found.
				Storage.Type eType = ( (androidApiStorage == null) && (storageList.size() <= 0) ) ? Storage.Type.INTERNAL_SD : Storage.Type.EXTERNAL_SD;
				Storage system = new Storage(eType, path);
				storageList.add(system);
				
				if(eType == Storage.Type.EXTERNAL_SD) {
					bCopyResourcesFromSDCardRootToAppDownloadFolder = true;
				}
			}
			
		}
		
		// The first loop stops at the first exception. The catch then retries every folder, each
		// with its own catch, so one failure does not keep the others on disk.
		try {
			
			for(File testFile : testFoldersToBeErased) {
				
				if(testFile != null) {
					testFile.delete();
				}
				
			}
			
		} catch (Exception e) {
			
			R66Log.debug(StorageLocator.class, "StorageLocator.listStorageLocations(): exception while erasing testing files = " + ((e != null) ? e.getMessage() : ""));
			
			for(File testFile : testFoldersToBeErased) {
				
				if(testFile != null) {
					
					try {
						testFile.delete();
					} catch(Exception ex) {}
				}
				
			}
			
		}
		
		// Clears the list so the next listing does not try again to delete folders it did not
		// create.
		testFoldersToBeErased.clear();
		
		if(storageList.size() > 0) {
			storages = new Storage[storageList.size()];
			storageList.toArray(storages);
		}
		
		return storages;
	}
	
}
