/*
 * Downloads one URL to a file path in two stages, so the target file only appears once the
 * transfer is complete. execute streams the response body through saveContent into a sibling file
 * with a ".tmp" suffix, then makeDownloadedFileAvailable renames that file onto the target. If an
 * exception occurs or the job is cancelled while saving, cleanUp deletes the temporary file.
 * cancel may be called from another thread: it sets a volatile flag that the copy loop checks
 * after each read, and execute then calls notifyCanceled instead of notifyCompleted.
 */
package com.zenrelor.maps5.update2.model;

import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.IProgressListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadJob implements IUpdateJob {

    private String url;
    private String filePath;
    /**
     * Written by cancel on another thread and read in the copy loop, hence volatile.
     */
    private volatile boolean canceled;
    /**
     * Last computed percentage, 0 to 100; it stays 0 when the server gives no positive content
     * length.
     */
    private int progress;

    public DownloadJob(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;

    }

    @Override
    public void execute(IProgressListener listener) {
        // Resetting the flag here means a cancel issued before execute starts is ignored.
        canceled = false;
        boolean success = true;
        HttpClient client = null;

        try {
            File file = new File(filePath);
            File parent = file.getParentFile();
            // Creates any missing parent directories so the temporary file can be opened next to
            // the target.
            if (!parent.exists()) {
                parent.mkdirs();

            }

            listener.notityStarted();

            client = new DefaultHttpClient();

            HttpGet get = new HttpGet(url);
            HttpResponse  responseGet = client.execute(get);
            HttpEntity resEntityGet = responseGet.getEntity();

            // Accepts any 2xx status that has a body (for example 206 / 100 == 2); otherwise
            // nothing is written and the job fails.
            if (resEntityGet != null && responseGet.getStatusLine().getStatusCode() / 100 == 2){
                saveContent(resEntityGet, listener);

            } else {
                success = false;

            }
        } catch (Exception e) {
            R66Log.error(this, "Error when downloading " + url);
            success = false;
            // Removes a partly written temporary file and leaves the target file as it was.
            cleanUp();

        } finally {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }

        // A cancel that arrives at any point before this check, even after the copy has finished,
        // is reported as cancelled, and no rename takes place.
        if (!canceled) {
            if (success) {
                // A successful transfer still fails if renaming the temporary file does not
                // succeed.
                success = makeDownloadedFileAvailable();

            }

            listener.notifyCompleted(success);

        } else {
            listener.notifyCanceled();

        }
    }

    @Override
    public void cancel() {
        canceled = true;

    }

    @Override
    public int getProgress() {
        return progress;
    }

    private void saveContent(HttpEntity resEntityGet, IProgressListener listener) throws IOException {
        // getContentLength returns -1 when the server sends no length, which keeps progress at 0.
        Long downloadSize = resEntityGet.getContentLength();
        R66Log.info(this, "Download size: " + downloadSize);
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(getTemporaryFilePath()));
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(resEntityGet.getContent());
            int read;
            byte[] buffer = new byte[2048];
            int totalRead = 0;
            int oldProgress = 0;
            while ((read = in.read(buffer)) != -1) {
                // The flag is checked after each read, so the chunk just read is dropped and the
                // loop stops at once.
                if (canceled) {
                    break;
                }

                out.write(buffer, 0, read);
                totalRead += read;
                // Multiplying by 100L uses long arithmetic, which keeps large files from
                // overflowing; for example, 1,500,000 of 3,000,000 bytes gives 50.
                progress = downloadSize > 0 ? (int) (totalRead * 100L / downloadSize) : 0;

                // The listener is notified only when the whole percentage rises, so there are at
                // most about 100 callbacks instead of one for every 2048-byte buffer.
                if (progress > oldProgress) {
                    listener.notifyProgress(this.progress);
                    oldProgress = progress;
                }
            }

            out.flush();
        } finally {
            // The nested finally closes the input stream even if closing the output throws.
            try {
                out.close();
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        }

        // A cancelled download leaves no partial temporary file behind.
        if(canceled){
            cleanUp();

        }
    }

    private boolean makeDownloadedFileAvailable() {
        boolean sucess = true;

        File temporaryDownloadFile = new File(getTemporaryFilePath());
        File downloadedFile = new File(filePath);

        // If no temporary file exists, the method still reports success.
        if (temporaryDownloadFile.exists()) {
            if (!temporaryDownloadFile.renameTo(downloadedFile)) {
                sucess = false;
                R66Log.error(this, "Could not rename file " + downloadedFile.getAbsolutePath());

            }
        }

        return sucess;
    }

    private void cleanUp() {
        File temporaryDownloadFile = new File(getTemporaryFilePath());

        if (temporaryDownloadFile.exists()) {
            if (!temporaryDownloadFile.delete()) {
                R66Log.error(this, "Could not delete file " + temporaryDownloadFile.getPath());
            }
        }
    }

    private String getTemporaryFilePath() {
        // The temporary file sits next to the target, so "update.apk" becomes "update.apk.tmp" and
        // the rename stays within one directory.
        return filePath + ".tmp";
    }
}
