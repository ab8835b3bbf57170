/*
 * Single shared entry point for the update flow: asking the server, downloading the new package
 * and building the install intent. The instance owns one UpdateChecker. checkForUpdates must
 * obtain a link before downloadApplication is called. downloadApplication runs a DownloadJob
 * synchronously on the caller's thread and writes to the fixed path from
 * getApplicationUpdatePackageAbsolutePath. While the job runs it is held in a volatile field, so
 * cancelDownload on another thread can stop it.
 */
package com.zenrelor.maps5.update2.model;

import android.content.Intent;
import android.net.Uri;

import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.AppUtils;
import com.zenrelor.maps5.util.IProgressListener;

import java.io.File;

public class UpdateManager {

    public enum RequestType {
        APK;

        public static final String getString(RequestType type) {
            return type.toString().toLowerCase();

        }
    }

    private static final String UPDATE_APPLICATION_PACKAGE = "AndroidRoute66Maps5.apk";

    private static UpdateManager ourInstance = new UpdateManager();

    private UpdateChecker updateChecker;
    /**
     * Non-null only while downloadApplication is running; volatile so that other threads see it.
     */
    private volatile IUpdateJob currentJob;

    public static UpdateManager getInstance() {
        return ourInstance;
    }

    private UpdateManager() {
        updateChecker = new UpdateChecker();
    }

    public boolean checkForUpdates() {
        return updateChecker.check();
    }

    public boolean isUpdateAvailable() {
        return updateChecker.isUpdateAvailable();
    }

    public long getUpdateSize() {
        return updateChecker.getUpdateSize();
    }

    public void downloadApplication(IProgressListener progressListener) {
        if (updateChecker.getUpdateLink() == null) {
            // Thrown until an OK reply with a url= token has been parsed.
            throw new IllegalStateException("Check updates not completed");

        }

        String downloadURL = updateChecker.getUpdateLink().toString();
        currentJob = new DownloadJob(downloadURL, getApplicationUpdatePackageAbsolutePath());

        currentJob.execute(progressListener);
        // Cleared once execute returns, so later cancelDownload calls do nothing.
        currentJob = null;
    }

    public void cancelDownload() {
        // Copying to a local variable means the field cannot be cleared between the null check and
        // the call.
        IUpdateJob job = currentJob;
        if (job != null) {
            job.cancel();
        }
    }

    public Intent buildUpdateIntent() {
        Intent intent = null;
        File apkFile = new File(getApplicationUpdatePackageAbsolutePath());

        // Returns null when no package has been downloaded, so callers must check before starting
        // the intent.
        if (!apkFile.exists()) {
            R66Log.error(this, "Could not find APK file");
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            // The package-archive MIME type makes the system treat the file as an installable
            // package.
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");

        }

        return intent;
    }

    public IUpdateJob getCurrentJob() {
        return this.currentJob;
    }

    public static final String getApplicationUpdatePackageAbsolutePath(){
        return AppUtils.getApplicationPublicFilesAbsolutePath(UPDATE_APPLICATION_PACKAGE);
    }

    public static final void deleteApplicationUpdatePackage(){
        final String path = getApplicationUpdatePackageAbsolutePath();
        // Does nothing when no path is available or the file does not exist.
        if(path != null){
            File fUpdateApkFile = new File(path);
            if(fUpdateApkFile.exists()){
                fUpdateApkFile.delete();
            }
        }
    }
}
