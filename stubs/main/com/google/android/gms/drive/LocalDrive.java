/*
 * Stand-in for Google Play services' Drive Android API (the service behind Drive.DriveApi), not the
 * real library: a small working replacement that keeps the files in a local folder of the app.
 *
 * Layout, under <context.getFilesDir()>/drive-standin/ (the context is the GoogleApiClient's):
 *   root/        the root folder ("My Drive")
 *   appfolder/   the app folder
 *   contents/    temporary files of contents being written, until commit or createFile
 * Each file or folder is stored under a generated id (a folder is a directory, a file a plain
 * file), with its metadata (title, pinned, created time) beside it in "<id>.meta", a properties
 * file. A DriveId is the path of the resource inside drive-standin/, so it stays the same when
 * the title changes. DriveApi.query searches both trees; titles may repeat, as on Drive.
 *
 * Every call does its work at once, and its PendingResult holds the result (see PendingResult).
 * Commits and metadata updates send a ChangeEvent to the file's listeners on the main looper.
 * requestSync has nothing to sync and succeeds.
 */
package com.google.android.gms.drive;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.events.ChangeEvent;
import com.google.android.gms.drive.events.ChangeListener;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

final class LocalDrive implements DriveApi
{
    private static final String FOLDER = "drive-standin";
    private static final String ROOT = "root";
    private static final String APP_FOLDER = "appfolder";
    private static final String CONTENTS = "contents";
    private static final String META = ".meta";
    private static final String KEY_TITLE = "title";
    private static final String KEY_PINNED = "pinned";
    private static final String KEY_CREATED = "created";

    /**
     * Guards the folder: contents are opened and committed from worker threads.
     */
    private static final Object sLock = new Object();

    /**
     * Change listeners by the absolute path of the file they watch.
     */
    private static final Map<String, List<ChangeListener>> sListeners = new HashMap<String, List<ChangeListener>>();

    ////////////////////////////////////////////////////
    // DriveApi
    ///////////////////////////////////////////////////
    @Override
    public PendingResult<DriveApi.MetadataBufferResult> query(GoogleApiClient apiClient, Query query)
    {
        synchronized (sLock)
        {
            try
            {
                final File base = base(apiClient);
                final List<Metadata> found = new ArrayList<Metadata>();
                // Scopes are never checked here, since the Builder keeps none, so the whole root
                // and app folder trees are searched. The real query returns only what the client's
                // granted scopes reach.
                collect(base, new DriveId(ROOT), query, true, found);
                collect(base, new DriveId(APP_FOLDER), query, true, found);
                return new PendingResult<DriveApi.MetadataBufferResult>(bufferResult(found));
            }
            catch (IOException e)
            {
                return new PendingResult<DriveApi.MetadataBufferResult>(failed(e));
            }
        }
    }

    @Override
    public PendingResult<DriveApi.DriveContentsResult> newDriveContents(GoogleApiClient apiClient)
    {
        synchronized (sLock)
        {
            try
            {
                final DriveResult result = succeeded();
                result.mDriveContents = new Contents(base(apiClient), null, DriveFile.MODE_WRITE_ONLY);
                return new PendingResult<DriveApi.DriveContentsResult>(result);
            }
            catch (IOException e)
            {
                return new PendingResult<DriveApi.DriveContentsResult>(failed(e));
            }
        }
    }

    /**
     * The resource id is the id a resource is stored under (the last part of its DriveId).
     */
    @Override
    public PendingResult<DriveApi.DriveIdResult> fetchDriveId(GoogleApiClient apiClient, String resourceId)
    {
        synchronized (sLock)
        {
            final File base = base(apiClient);
            DriveId driveId = find(base, new DriveId(ROOT), resourceId);
            if (driveId == null)
            {
                driveId = find(base, new DriveId(APP_FOLDER), resourceId);
            }
            if (driveId == null)
            {
                return new PendingResult<DriveApi.DriveIdResult>(failed(new FileNotFoundException(resourceId)));
            }
            final DriveResult result = succeeded();
            result.mDriveId = driveId;
            return new PendingResult<DriveApi.DriveIdResult>(result);
        }
    }

    @Override
    public DriveFolder getRootFolder(GoogleApiClient apiClient)
    {
        return new FolderResource(new DriveId(ROOT));
    }

    @Override
    public DriveFolder getAppFolder(GoogleApiClient apiClient)
    {
        return new FolderResource(new DriveId(APP_FOLDER));
    }

    @Override
    public DriveFile getFile(GoogleApiClient apiClient, DriveId id)
    {
        return new FileResource(id);
    }

    @Override
    public DriveFolder getFolder(GoogleApiClient apiClient, DriveId id)
    {
        return new FolderResource(id);
    }

    @Override
    public PendingResult<Status> requestSync(GoogleApiClient apiClient)
    {
        // This always succeeds here, however often it is called. The real requestSync is rate
        // limited and can fail.
        return new PendingResult<Status>(new Status(CommonStatusCodes.SUCCESS));
    }

    ////////////////////////////////////////////////////
    // the folder
    ///////////////////////////////////////////////////
    private static File base(GoogleApiClient apiClient)
    {
        final File base = new File(apiClient.getContext().getFilesDir(), FOLDER);
        new File(base, ROOT).mkdirs();
        new File(base, APP_FOLDER).mkdirs();
        new File(base, CONTENTS).mkdirs();
        return base;
    }

    private static File fileOf(File base, DriveId id)
    {
        return new File(base, id.getPath());
    }

    private static File metaFileOf(File file)
    {
        return new File(file.getPath() + META);
    }

    private static String newId()
    {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static Properties loadMeta(File file) throws IOException
    {
        final Properties properties = new Properties();
        final File metaFile = metaFileOf(file);
        if (metaFile.exists())
        {
            final InputStream in = new FileInputStream(metaFile);
            try
            {
                properties.load(in);
            }
            finally
            {
                in.close();
            }
        }
        return properties;
    }

    private static void storeMeta(File file, Properties properties) throws IOException
    {
        final OutputStream out = new FileOutputStream(metaFileOf(file));
        try
        {
            properties.store(out, null);
        }
        finally
        {
            out.close();
        }
    }

    /**
     * @return true if the change set changed anything
     */
    private static boolean apply(Properties properties, MetadataChangeSet changeSet)
    {
        boolean changed = false;
        if (changeSet.getTitle() != null)
        {
            properties.setProperty(KEY_TITLE, changeSet.getTitle());
            changed = true;
        }
        if (changeSet.getPinned() != null)
        {
            properties.setProperty(KEY_PINNED, changeSet.getPinned().toString());
            changed = true;
        }
        return changed;
    }

    private static void storeNewMeta(File file, MetadataChangeSet changeSet) throws IOException
    {
        final Properties properties = new Properties();
        properties.setProperty(KEY_CREATED, Long.toString(System.currentTimeMillis()));
        apply(properties, changeSet);
        storeMeta(file, properties);
    }

    /**
     * A resource with no .meta file, such as the root or app folder, reads with an empty title,
     * created time 0 (the epoch) and not pinned. The real API gives every resource its own title
     * and dates.
     */
    private static Metadata readMetadata(File base, DriveId id) throws IOException
    {
        final File file = fileOf(base, id);
        if (!file.exists())
        {
            throw new FileNotFoundException(id.getPath());
        }
        final Properties properties = loadMeta(file);
        return new Metadata(id,
                properties.getProperty(KEY_TITLE, ""),
                file.isDirectory(),
                new Date(Long.parseLong(properties.getProperty(KEY_CREATED, "0"))),
                Boolean.parseBoolean(properties.getProperty(KEY_PINNED)));
    }

    /**
     * Adds the children of a folder that match the query (and, if recursive, those of its
     * subfolders) to found.
     */
    private static void collect(File base, DriveId folderId, Query query, boolean recursive, List<Metadata> found) throws IOException
    {
        final File[] children = fileOf(base, folderId).listFiles();
        if (children == null)
        {
            throw new FileNotFoundException(folderId.getPath());
        }
        for (File child : children)
        {
            if (child.getName().endsWith(META))
            {
                continue;
            }
            final DriveId childId = folderId.child(child.getName());
            final Metadata metadata = readMetadata(base, childId);
            if (query.matches(metadata))
            {
                found.add(metadata);
            }
            if (recursive && child.isDirectory())
            {
                collect(base, childId, query, true, found);
            }
        }
    }

    private static DriveId find(File base, DriveId folderId, String id)
    {
        final File[] children = fileOf(base, folderId).listFiles();
        if (children != null)
        {
            for (File child : children)
            {
                if (child.getName().equals(id))
                {
                    return folderId.child(id);
                }
                if (child.isDirectory())
                {
                    final DriveId driveId = find(base, folderId.child(child.getName()), id);
                    if (driveId != null)
                    {
                        return driveId;
                    }
                }
            }
        }
        return null;
    }

    private static void fireChange(File base, DriveId id, boolean contentChanged, boolean metadataChanged)
    {
        final List<ChangeListener> listeners = sListeners.get(fileOf(base, id).getAbsolutePath());
        if (listeners == null)
        {
            return;
        }
        final ChangeEvent event = new ChangeEvent(id, contentChanged, metadataChanged);
        final Handler handler = new Handler(Looper.getMainLooper());
        for (final ChangeListener listener : new ArrayList<ChangeListener>(listeners))
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onChange(event);
                }
            });
        }
    }

    ////////////////////////////////////////////////////
    // results
    ///////////////////////////////////////////////////
    private static DriveResult succeeded()
    {
        return new DriveResult(new Status(CommonStatusCodes.SUCCESS));
    }

    private static DriveResult failed(IOException e)
    {
        // Every I/O failure here maps to INTERNAL_ERROR, with the exception text as the message.
        // The real Drive API reports its own Drive status codes, such as one for a resource that
        // is not available.
        return new DriveResult(new Status(CommonStatusCodes.INTERNAL_ERROR, e.toString(), null));
    }

    private static DriveResult bufferResult(List<Metadata> found)
    {
        // Results come out oldest first by created time here, whatever the query asks. The real
        // API orders results by the query's sort order.
        Collections.sort(found, new Comparator<Metadata>()
        {
            @Override
            public int compare(Metadata a, Metadata b)
            {
                return a.getCreatedDate().compareTo(b.getCreatedDate());
            }
        });
        final DriveResult result = succeeded();
        result.mMetadataBuffer = new MetadataBuffer(found);
        return result;
    }

    /**
     * One result type for every Drive call; each call sets the part its result interface reads.
     */
    static final class DriveResult implements DriveApi.DriveContentsResult, DriveApi.DriveIdResult, DriveApi.MetadataBufferResult,
            DriveFolder.DriveFileResult, DriveFolder.DriveFolderResult, DriveResource.MetadataResult
    {
        private final Status mStatus;
        DriveContents mDriveContents;
        DriveId mDriveId;
        MetadataBuffer mMetadataBuffer;
        DriveFile mDriveFile;
        DriveFolder mDriveFolder;
        Metadata mMetadata;

        DriveResult(Status status)
        {
            mStatus = status;
        }

        @Override
        public Status getStatus()
        {
            return mStatus;
        }

        @Override
        public DriveContents getDriveContents()
        {
            return mDriveContents;
        }

        @Override
        public DriveId getDriveId()
        {
            return mDriveId;
        }

        @Override
        public MetadataBuffer getMetadataBuffer()
        {
            return mMetadataBuffer;
        }

        @Override
        public DriveFile getDriveFile()
        {
            return mDriveFile;
        }

        @Override
        public DriveFolder getDriveFolder()
        {
            return mDriveFolder;
        }

        @Override
        public Metadata getMetadata()
        {
            return mMetadata;
        }
    }

    ////////////////////////////////////////////////////
    // resources
    ///////////////////////////////////////////////////
    static class Resource implements DriveResource
    {
        final DriveId mDriveId;

        Resource(DriveId driveId)
        {
            mDriveId = driveId;
        }

        @Override
        public DriveId getDriveId()
        {
            return mDriveId;
        }

        @Override
        public PendingResult<DriveResource.MetadataResult> getMetadata(GoogleApiClient apiClient)
        {
            synchronized (sLock)
            {
                try
                {
                    final DriveResult result = succeeded();
                    result.mMetadata = readMetadata(base(apiClient), mDriveId);
                    return new PendingResult<DriveResource.MetadataResult>(result);
                }
                catch (IOException e)
                {
                    return new PendingResult<DriveResource.MetadataResult>(failed(e));
                }
            }
        }

        @Override
        public PendingResult<DriveResource.MetadataResult> updateMetadata(GoogleApiClient apiClient, MetadataChangeSet changeSet)
        {
            synchronized (sLock)
            {
                try
                {
                    final File base = base(apiClient);
                    final File file = fileOf(base, mDriveId);
                    if (!file.exists())
                    {
                        throw new FileNotFoundException(mDriveId.getPath());
                    }
                    final Properties properties = loadMeta(file);
                    final boolean changed = apply(properties, changeSet);
                    storeMeta(file, properties);
                    final DriveResult result = succeeded();
                    result.mMetadata = readMetadata(base, mDriveId);
                    fireChange(base, mDriveId, false, changed);
                    return new PendingResult<DriveResource.MetadataResult>(result);
                }
                catch (IOException e)
                {
                    return new PendingResult<DriveResource.MetadataResult>(failed(e));
                }
            }
        }

        @Override
        public PendingResult<Status> addChangeListener(GoogleApiClient apiClient, ChangeListener listener)
        {
            synchronized (sLock)
            {
                final String key = fileOf(base(apiClient), mDriveId).getAbsolutePath();
                List<ChangeListener> listeners = sListeners.get(key);
                if (listeners == null)
                {
                    listeners = new ArrayList<ChangeListener>();
                    sListeners.put(key, listeners);
                }
                // Listeners are kept by absolute file path for the life of the process, shared by
                // every client and never removed, since DriveResource here has no
                // removeChangeListener. A listener added twice is called twice for each change.
                listeners.add(listener);
                return new PendingResult<Status>(new Status(CommonStatusCodes.SUCCESS));
            }
        }

        @Override
        public String toString()
        {
            return mDriveId.toString();
        }
    }

    static final class FileResource extends Resource implements DriveFile
    {
        FileResource(DriveId driveId)
        {
            super(driveId);
        }

        @Override
        public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient apiClient, int mode, DriveFile.DownloadProgressListener listener)
        {
            synchronized (sLock)
            {
                try
                {
                    final File base = base(apiClient);
                    if (!fileOf(base, mDriveId).isFile())
                    {
                        throw new FileNotFoundException(mDriveId.getPath());
                    }
                    final DriveResult result = succeeded();
                    // Any mode other than MODE_READ_ONLY, including the real MODE_READ_WRITE
                    // value, gives empty contents for writing here, whereas real MODE_READ_WRITE
                    // contents start with the file's bytes. The progress listener is never called,
                    // as nothing is downloaded.
                    result.mDriveContents = new Contents(base, mDriveId, mode);
                    return new PendingResult<DriveApi.DriveContentsResult>(result);
                }
                catch (IOException e)
                {
                    return new PendingResult<DriveApi.DriveContentsResult>(failed(e));
                }
            }
        }
    }

    static final class FolderResource extends Resource implements DriveFolder
    {
        FolderResource(DriveId driveId)
        {
            super(driveId);
        }

        /**
         * Without contents the new file is empty.
         */
        @Override
        public PendingResult<DriveFolder.DriveFileResult> createFile(GoogleApiClient apiClient, MetadataChangeSet changeSet, DriveContents driveContents)
        {
            synchronized (sLock)
            {
                try
                {
                    final File base = base(apiClient);
                    final DriveId id = mDriveId.child(newId());
                    final File file = fileOf(base, id);
                    if (driveContents != null)
                    {
                        ((Contents) driveContents).moveTo(file);
                    }
                    else if (!file.createNewFile())
                    {
                        throw new IOException("cannot create " + id.getPath());
                    }
                    storeNewMeta(file, changeSet);
                    final DriveResult result = succeeded();
                    result.mDriveFile = new FileResource(id);
                    return new PendingResult<DriveFolder.DriveFileResult>(result);
                }
                catch (IOException e)
                {
                    return new PendingResult<DriveFolder.DriveFileResult>(failed(e));
                }
            }
        }

        @Override
        public PendingResult<DriveFolder.DriveFolderResult> createFolder(GoogleApiClient apiClient, MetadataChangeSet changeSet)
        {
            synchronized (sLock)
            {
                try
                {
                    final DriveId id = mDriveId.child(newId());
                    final File folder = fileOf(base(apiClient), id);
                    if (!folder.mkdir())
                    {
                        throw new IOException("cannot create " + id.getPath());
                    }
                    storeNewMeta(folder, changeSet);
                    final DriveResult result = succeeded();
                    result.mDriveFolder = new FolderResource(id);
                    return new PendingResult<DriveFolder.DriveFolderResult>(result);
                }
                catch (IOException e)
                {
                    return new PendingResult<DriveFolder.DriveFolderResult>(failed(e));
                }
            }
        }

        @Override
        public PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient apiClient, Query query)
        {
            synchronized (sLock)
            {
                try
                {
                    final List<Metadata> found = new ArrayList<Metadata>();
                    collect(base(apiClient), mDriveId, query, false, found);
                    return new PendingResult<DriveApi.MetadataBufferResult>(bufferResult(found));
                }
                catch (IOException e)
                {
                    return new PendingResult<DriveApi.MetadataBufferResult>(failed(e));
                }
            }
        }
    }

    ////////////////////////////////////////////////////
    // contents
    ///////////////////////////////////////////////////
    static final class Contents implements DriveContents
    {
        private final DriveId mDriveId;
        private final InputStream mInputStream;
        private final File mTempFile;
        private final OutputStream mOutputStream;

        /**
         * @param driveId the file, or null for new contents (DriveApi.newDriveContents)
         */
        Contents(File base, DriveId driveId, int mode) throws IOException
        {
            mDriveId = driveId;
            if (mode == DriveFile.MODE_READ_ONLY)
            {
                mInputStream = new FileInputStream(fileOf(base, driveId));
                mTempFile = null;
                mOutputStream = null;
            }
            else
            {
                mInputStream = null;
                mTempFile = File.createTempFile("contents", null, new File(base, CONTENTS));
                mOutputStream = new FileOutputStream(mTempFile);
            }
        }

        @Override
        public InputStream getInputStream()
        {
            return mInputStream;
        }

        @Override
        public OutputStream getOutputStream()
        {
            return mOutputStream;
        }

        /**
         * Puts what was written in place of target.
         */
        void moveTo(File target) throws IOException
        {
            mOutputStream.close();
            Files.move(mTempFile.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }

        /**
         * Written contents replace the file's; the change set, if any, updates its metadata.
         */
        @Override
        public PendingResult<Status> commit(GoogleApiClient apiClient, MetadataChangeSet changeSet)
        {
            synchronized (sLock)
            {
                try
                {
                    final File base = base(apiClient);
                    final File file = fileOf(base, mDriveId);
                    // Read-only contents are just closed here, and their change set is still
                    // applied. The real API lets only contents opened for writing be committed.
                    final boolean contentChanged = mOutputStream != null;
                    if (contentChanged)
                    {
                        moveTo(file);
                    }
                    else
                    {
                        mInputStream.close();
                    }
                    boolean metadataChanged = false;
                    if (changeSet != null)
                    {
                        final Properties properties = loadMeta(file);
                        metadataChanged = apply(properties, changeSet);
                        storeMeta(file, properties);
                    }
                    fireChange(base, mDriveId, contentChanged, metadataChanged);
                    return new PendingResult<Status>(new Status(CommonStatusCodes.SUCCESS));
                }
                catch (IOException e)
                {
                    return new PendingResult<Status>(new Status(CommonStatusCodes.INTERNAL_ERROR, e.toString(), null));
                }
            }
        }

        @Override
        public void discard(GoogleApiClient apiClient)
        {
            try
            {
                if (mInputStream != null)
                {
                    mInputStream.close();
                }
                if (mOutputStream != null)
                {
                    mOutputStream.close();
                    mTempFile.delete();
                }
            }
            catch (IOException e)
            {
                // Nothing to keep: the contents are dropped either way.
            }
        }
    }
}
