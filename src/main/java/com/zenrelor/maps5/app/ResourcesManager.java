/*
 * Extracts a zip archive, bundled as the raw resource "data", into a resources directory on the
 * device, and skips the work when a stored preference already holds the current resource version.
 * prepareResources on the singleton tries the APP_RES_PATH_PHONE directory first and falls back to
 * APP_RES_PATH_MMC if that fails. Both attempts use one PackageArchivedResourcesProvider, which
 * writes each entry and deletes the files it created when a run fails. Results are R66Error codes,
 * where KNoError means success. The version string is saved only on success, so a failed run is
 * retried on the next call.
 */
package com.zenrelor.maps5.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.AppUtils;
import com.zenrelor.maps5.util.R66Error;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 *         PROVIDES LOGIC FOR EXTRACTING LOCAL APPLICATION RESOURCES (data)
 *         
 */
public final class ResourcesManager {

	/**
	 * The weak reference lets the manager be garbage collected when no caller holds it;
	 * getInstance then makes a new one, which loses nothing because the class keeps no instance
	 * state.
	 */
	private static WeakReference<ResourcesManager> INSTANCE_REF = null;

	private ResourcesManager()
	{
	}

    /**
     * PROVIDES LOGIC FOR EXTRACTING AND INSTALING APPLICATION RESOURCES
     */
    private static interface IResourcesProvider {

        /**
         * THIS METHOD RETRN R66Error code.KNoError ==> on success
         * otherwise some error code is returned ==> @see {@link R66Error}
         *
         * @param context
         * @param resourcesDestination - File object that represents a valid destination
         * @return
         */
        public int prepareResources(final Context context, final File resourcesDestination);

    } // END: private static interface IResourcesProvider


    /**
     * PROVIDES LOGIC FOR PACKAGE ARCHIVED APP RESOURCES
     */
    private static interface IPackageResourcesProvider extends IResourcesProvider {}

    /**
     * Extracts the raw archive into a destination directory and remembers each file it creates, so
     * a failed run can delete them again.
     */
    private static final class PackageArchivedResourcesProvider implements IPackageResourcesProvider {

        /**
         * Looked up by name among the package's raw resources when the provider is constructed.
         */
        private static final String RAW_RESOURCE_ARCHIVE_NAME = "data";
        private static final int BUFFER_SIZE = 1024;

        /**
         * Zero when getIdentifier finds no such resource; prepareResourcesInternal checks for that
         * before opening anything.
         */
        private final int ARCHIVE_RESOURCE_ID;
        /**
         * Paths of files created during the current run, in creation order; directories are not
         * recorded.
         */
        private final List<String> preparedResources;

        public PackageArchivedResourcesProvider(final Context context) {
            Resources resources = context.getResources();
            ARCHIVE_RESOURCE_ID = resources.getIdentifier(RAW_RESOURCE_ARCHIVE_NAME, "raw", context.getPackageName());
            preparedResources = new ArrayList<String>();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final int prepareResources(final Context context, final File resourcesDestination) {
            // Cleared first so that undo after a failed run deletes only that run's files, not
            // ones kept from an earlier successful run of the same provider.
            preparedResources.clear();
            int err = prepareResourcesInternal(context, resourcesDestination);
            if (err != R66Error.KNoError.intValue) {
                // Rollback covers files only, so directories made during the failed run stay
                // behind.
                undo();
            }
            return err;
        }

        // deletes the files extracted so far
        private final void undo() {
            File fPreparedResource = null;
            for (String preparedResource : preparedResources) {
                fPreparedResource = new File(preparedResource);
                try {
                    // File.delete reports failure by returning false, which is ignored here. Only
                    // thrown errors such as SecurityException are logged, and the loop goes on
                    // either way.
                    fPreparedResource.delete();
                } catch (Throwable th) {
                    R66Log.error(ResourcesManager.class, "ERROR! Unable to delete existing resource: " +
                            preparedResource + " (undo)!");
                }
            }
        }

		/**
		 * @param context
		 * @param resourcesDestination
		 * @return
		 */
		public int prepareResourcesInternal(final Context context,
				final File resourcesDestination) {
			ZipInputStream zis = null;
            try {

                R66Log.warn(ResourcesManager.class, "Trying to prepare resources into " + resourcesDestination.getPath());
                // getIdentifier returns 0 for an unknown name, so this path reports the archive as
                // missing without touching the destination.
                if (ARCHIVE_RESOURCE_ID == 0) {
                    R66Log.error(ResourcesManager.class, "ERROR! Unable to find raw archived resources named '" +
                            RAW_RESOURCE_ARCHIVE_NAME + "'");
                    return R66Error.KResourcesMissing.intValue;
                } else {
                    InputStream is = context.getResources().openRawResource(ARCHIVE_RESOURCE_ID);
                    if (is == null) {
                        R66Log.error(ResourcesManager.class, " ERROR! Unable to open raw input stream to resources archive [NULL]!");
                        return R66Error.KIo.intValue;
                    } else {
                        // Entries are read one after another from a single stream, and each read
                        // below returns only bytes of the current entry.
                        zis = new ZipInputStream(new BufferedInputStream(is));
                        FileOutputStream fos = null;
                        File zipEntryFile = null;
                        ZipEntry ze = null;
                        // One 1024-byte buffer is reused for every entry.
                        byte[] buffer = new byte[BUFFER_SIZE];
                        int read = 0;
                        while ((ze = zis.getNextEntry()) != null) {

                            // Entry names may hold subdirectories; for example, an entry named
                            // a/b.bin becomes destination/a/b.bin.
                            zipEntryFile = new File(resourcesDestination, ze.getName());
                            // A target that already exists as a directory is skipped, whether the
                            // entry is a directory or a file. An existing regular file is deleted
                            // so that createNewFile below can succeed.
                            if (zipEntryFile.exists())
                            {
                                if (zipEntryFile.isDirectory())
                                    continue;

                                if (!zipEntryFile.delete())
                                {
                                    R66Log.error(ResourcesManager.class, "ERROR! Unable to delete existing resource: " +
                                                 zipEntryFile.getName());
                                    return R66Error.KGeneral.intValue;
                                }
                            }

                            // mkdirs also returns false for an existing directory, but that case
                            // was skipped above, so false here means creation failed.
                            if (ze.isDirectory()) {
                                if (!zipEntryFile.mkdirs()) {
                                    R66Log.error(ResourcesManager.class, "ERROR! Unable to create directory for zip entry: " +
                                            ze.getName());
                                    return R66Error.KGeneral.intValue;
                                }
                                zis.closeEntry();
                                continue;
                            }

                            // Parent directories are made for file entries too, because an archive
                            // need not list a directory entry before the files inside it.
                            File zipEntryFileParentDir = zipEntryFile.getParentFile();
                            if (!zipEntryFileParentDir.isDirectory()) {
                                zipEntryFileParentDir.mkdirs();
                            }

                            // createNewFile returns false if the file already exists, which is
                            // treated as failure.
                            if (!zipEntryFile.createNewFile())
                            {
                                R66Log.error(ResourcesManager.class, "ERROR! Unable to create new file for zip entry: " +
                                        ze.getName());
                                return R66Error.KGeneral.intValue;
                            }

                            // Recorded before writing, so a write that fails midway still leaves
                            // the partial file for undo to delete.
                            preparedResources.add(zipEntryFile.getPath());
                            try {
                                fos = new FileOutputStream(zipEntryFile);
                                // read returns -1 at the end of the current entry, not at the end
                                // of the archive.
                                while ((read = zis.read(buffer)) != -1) {
                                    fos.write(buffer, 0, read);
                                }
                            } finally {
                                // Close errors are swallowed, and fos is reset so the next entry
                                // opens its own stream.
                                if (fos != null) {
                                    try {
                                        fos.close();
                                    } catch (Exception e) {
                                    }
                                    fos = null;
                                }
                            }

                            zis.closeEntry();
                        } // while ((ze = zis.getNextEntry()) != null)

                        // Reached once getNextEntry returns null; an archive with no entries also
                        // counts as success.
                        return R66Error.KNoError.intValue;
                    } // if (is == null) {...} else {}
                } // if (ARCHIVE_RESOURCE_ID == 0) {...} else {}
            } catch (Resources.NotFoundException e) {
                R66Log.error(ResourcesManager.class, "ERROR! Unable to find raw archived resources named '" +
                        RAW_RESOURCE_ARCHIVE_NAME + "'", e);
                return R66Error.KResourcesMissing.intValue;
            } catch (SecurityException e) {
                R66Log.error(ResourcesManager.class, "ERROR! Operation not allowed!", e);
                return R66Error.KAccessDenied.intValue;
            } catch (IOException e) {
                R66Log.error(ResourcesManager.class, "ERROR! IO operation failed!", e);
                return R66Error.KIo.intValue;
            } catch (final Throwable th) {
                R66Log.error(ResourcesManager.class, "ERROR! Unable to extract resources from package contained ZIP archive!", th);
                return R66Error.KGeneral.intValue;
            } finally {
                // Closing the zip stream also closes the buffered raw stream beneath it. On the
                // early returns above, zis is still null and nothing is closed here.
                if (zis != null) {
                    try {
                        zis.closeEntry();
                    } catch (IOException e) {
                        // ignore
                    }
                    try {
                        zis.close();
                    } catch (Exception e) {
                    }
                    zis = null;
                }
            }
		}

    } // END: private static final class PackageArchivedResourcesProvider implements IPackageResourcesProvider {...}


    /**
	 * @return
	 */
	public static final synchronized ResourcesManager getInstance()
	{
		// Synchronized so that concurrent callers share one instance while it is still reachable
		// through the weak reference.
		ResourcesManager instance = INSTANCE_REF != null ? INSTANCE_REF.get() : null;
		if (instance == null)
		{
			instance = new ResourcesManager();
			INSTANCE_REF = new WeakReference<ResourcesManager>(instance);
		}
		return instance;
	}

    /**
     * Preference key holding the resource version written after the last successful extraction.
     */
    private static final String RESOURCES_VERSION_PREFERENCE_KEY = "RESOURCES_VERSION";

    // extracts the packaged resources unless the stored resource version is current (or force is set)
    public final int prepareResources(final Context context, final boolean isForceUpdate)
     {

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        boolean update = isForceUpdate;
        if (!update)
        {
        	String currentAppResVer = prefs.getString(RESOURCES_VERSION_PREFERENCE_KEY, null);
        	// update stays false only when a version is stored and equals the literal; a missing
        	// value or any other value means extracting again.
        	update = !(currentAppResVer != null && currentAppResVer.equals("7.1.17.35.516AAF6.588A1D9"));
        }
        
        // When resources are current, nothing is extracted or written, and success is returned at
        // once.
        if (!update)
        	return R66Error.KNoError.intValue;
        
        // Starting from KResourcesMissing means that if both paths are null or neither directory
        // can be prepared, the call reports missing resources.
        int err = R66Error.KResourcesMissing.intValue;

        // One provider serves both attempts, and its prepareResources clears the list of created
        // files at each start.
        final IResourcesProvider packageResourcesProvider = new PackageArchivedResourcesProvider(context);

        File resourcesDestination = null;
        if (AppUtils.APP_RES_PATH_PHONE != null)
        {
            resourcesDestination = prepareDirectory(AppUtils.APP_RES_PATH_PHONE);
            if (resourcesDestination != null)
                err = packageResourcesProvider.prepareResources(context, resourcesDestination);
        }

        // The APP_RES_PATH_MMC path is tried only when the APP_RES_PATH_PHONE attempt did not
        // succeed; undo has already removed the files from that failed attempt.
        if ((err != R66Error.KNoError.intValue) && (AppUtils.APP_RES_PATH_MMC != null))
        {
            resourcesDestination = prepareDirectory(AppUtils.APP_RES_PATH_MMC);
            if (resourcesDestination != null)
                err = packageResourcesProvider.prepareResources(context, resourcesDestination);
        }

        // Only success stores the version, so after any failure the next call extracts again even
        // without isForceUpdate.
        if (err == R66Error.KNoError.intValue)
        {
        	// successfully updated resources -> store application version as new resource version
        	prefs.edit().putString(RESOURCES_VERSION_PREFERENCE_KEY, "7.1.17.35.516AAF6.588A1D9").commit();
        }
        
        return err;
    }

    /**
     * @param path
     * @return
     */
    private static final File prepareDirectory(final String path)
    {
        // Returns null for a path that is null, empty, cannot be created, is not a directory, or
        // lacks read or write access, and callers then skip that destination.
        if ((path == null) || (path.length() == 0))
            return null;

        File resourceDestinationPath = new File(path);

        if (!resourceDestinationPath.exists())
        {
            if (!resourceDestinationPath.mkdirs())
            {
                R66Log.error(ResourcesManager.class, "ERROR! Unable to create directory structure for given path: " + path);
                return null;
            }
        }

        // Catches a path that already exists as a regular file.
        if (!resourceDestinationPath.isDirectory())
        {
            R66Log.error(ResourcesManager.class, "ERROR! Specified path does not denote a directory: " + path);
            return null;
        }

        if (!resourceDestinationPath.canRead() || !resourceDestinationPath.canWrite())
        {
            R66Log.error(ResourcesManager.class, "ERROR! Given path has no READ/WRITE access: " + path);
            return null;
        }

        return resourceDestinationPath;
    }

}
