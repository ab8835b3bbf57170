/*
 * Downloads a zipped native library for this device's ABI over HTTP in a background task, extracts
 * the archive's first entry into the destination directory and renames it to the requested library
 * name. Static fields hold at most one running task and its listener, both guarded by the class
 * lock. downloadLibrary starts the task, cancelDownload stops it only for the listener that
 * started it, and onTaskFinished clears both fields so a new download can begin. The listener
 * hears the start and progress of the download, then one finished callback with the error code,
 * then an installed callback once extraction and renaming succeed.
 */
package com.zenrelor.maps5.engine;

import android.os.AsyncTask;
import android.os.Build;

import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.R66Error;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class NativeLibraryDownloader {

  private static final String LIBRARY_FILE_NAME_FORMAT =
      "lib_api_%1$d_%2$s_%3$s.so";

  /**
   * Only "armeabi-v7a" is kept as the ABI segment; any other Build.CPU_ABI value, such as "x86",
   * falls back to "armeabi". The same release tag goes into the download URL.
   */
  private static final String LIBRARY_NAME =
      String.format(
          LIBRARY_FILE_NAME_FORMAT,
          16,
          Build.CPU_ABI.equals("armeabi-v7a") ? Build.CPU_ABI : "armeabi",
          "588A1D9");

  /**
   * The server holds the library zipped, so the archive name is the library name plus ".zip".
   * onPreExecute places this file in the destination directory.
   */
  private static final String LIBRARY_DOWNLOAD_FILE = LIBRARY_NAME + ".zip";

  private static final String LIBRARY_DOWNLOAD_URL_FORMAT =
      "http://libs.example/maps7libs/%1$s/%2$s";

  private static final String LIBRARY_DOWNLOAD_URL = String.format(
      LIBRARY_DOWNLOAD_URL_FORMAT, "588A1D9",
      LIBRARY_DOWNLOAD_FILE);

  /**
   * Non-null while a task runs, so it doubles as the in-use flag; only onTaskFinished clears it.
   */
  private static LibraryDownloadTask downloadTask;

  private static LibraryDownloadListener downloadListener;

  public static interface LibraryDownloadListener {
    void onLibraryDownloadStart(final long totalBytes);

    void onLibraryDownloadProgress(final long downloadedBytes);

    void onLibraryDownloadFinished(final R66Error error);

    void onLibraryInstalled();
  }

  static {
    R66Log.info(NativeLibraryDownloader.class,
        "Native download URL: " + LIBRARY_DOWNLOAD_URL);
  }

  /**
   * Returns KInUse if a task is already running, KInvalidInput for a null listener, and otherwise
   * KNoError after starting the task. The outcome of the download itself arrives later through the
   * listener.
   */
  public static final synchronized R66Error downloadLibrary(
      final String destinationPath,
      final String destinationLibraryName,
      final LibraryDownloadListener listener) {
    R66Error result = R66Error.KNoError;
    if (downloadTask != null) {
      result = R66Error.KInUse;
    } else if (listener != null) {
      downloadListener = listener;
      downloadTask = new LibraryDownloadTask(destinationPath,
          destinationLibraryName,
          downloadListener);
      downloadTask.execute();
      result = R66Error.KNoError;
    } else {
      result = R66Error.KInvalidInput;
    }

    return result;
  }

  /**
   * Any listener other than the one that started the download gets KInvalidInput. cancel(false)
   * does not interrupt the thread; the read loop stops at its next isCancelled check, and
   * onCancelled then reports KCancel.
   */
  public static final synchronized R66Error cancelDownload(
      LibraryDownloadListener listener) {
    R66Error result = R66Error.KNoError;
    if (downloadTask == null) {
      result = R66Error.KNotFound;
    } else if (listener == downloadListener) {
      result = downloadTask.cancel(false) ? R66Error.KNoError : R66Error.KGeneral;
    } else {
      result = R66Error.KInvalidInput;
    }
    return result;
  }

  public static final synchronized boolean isDownloading() {
    return downloadTask != null;
  }

  /**
   * The error argument is not read; clearing both fields is what lets downloadLibrary start again.
   */
  private static final synchronized void onTaskFinished(R66Error error) {
    downloadTask = null;
    downloadListener = null;
  }

  private static final class LibraryDownloadTask
      extends AsyncTask<String, Long, R66Error> {

    private final File destinationPath;
    private final File destinationLibraryName;
    private final LibraryDownloadListener listener;
    private File downloadedFile;

    public LibraryDownloadTask(
        String destinationPath,
        String destinationLibraryName,
        LibraryDownloadListener listener) {
      this.destinationPath = new File(destinationPath);
      this.destinationLibraryName = new File(destinationPath, destinationLibraryName);
      this.listener = listener;
      this.downloadedFile = null;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();

      downloadedFile = new File(this.destinationPath.getAbsolutePath(),
          NativeLibraryDownloader.LIBRARY_DOWNLOAD_FILE);
    }

    @Override
    protected R66Error doInBackground(String... params) {
      R66Error result = R66Error.KNoError;

      // A leftover archive from an earlier run is removed before a fresh one is written.
      if (downloadedFile.exists()) {
        downloadedFile.delete();
      }

      InputStream is = null;
      FileOutputStream os = null;
      long downloadSize = 0;
      long downloadedBytes = 0;
      int lastRead = 0;
      try {
        URL url = new URL(LIBRARY_DOWNLOAD_URL);
        URLConnection connection = url.openConnection();
        is = connection.getInputStream();
        os = new FileOutputStream(downloadedFile);
        // getContentLength gives -1 when the server sends no length. That value is passed on
        // unchanged to onLibraryDownloadStart, which is called on the background thread.
        downloadSize = connection.getContentLength();
        listener.onLibraryDownloadStart(downloadSize);
        byte[] buff = new byte[2048];
        while ((lastRead = is.read(buff)) != -1 && !isCancelled()) {
          os.write(buff, 0, lastRead);
          downloadedBytes += lastRead;
          if (lastRead != 0) {
            publishProgress(downloadedBytes);
          }
        }
        // A short body counts as an error only when the length is known: with 1000 bytes announced
        // and 900 received the result is KRecvFailed, while a length of -1 skips this check.
        if (!isCancelled() && downloadSize >= 0 && downloadedBytes != downloadSize) {
          result = R66Error.KRecvFailed;
        }
      } catch (MalformedURLException malformedURLException) {
        result = R66Error.KInvalidInput;
      } catch (FileNotFoundException fileNotFoundException) {
        result = R66Error.KNotFound;
      } catch (UnknownHostException hostException) {
        result = R66Error.KNetworkCouldntResolveHost;
      } catch (SocketException socketException) {
        result = R66Error.KNetworkFailed;
      } catch (SocketTimeoutException timeoutException) {
        result = R66Error.KNetworkTimeout;
      } catch (IOException ioException) {
        result = R66Error.KIo;
      } catch (Throwable t) {
        result = R66Error.KGeneral;
      } finally {
        // Cancellation overrides any other result. Any failure deletes the partial archive and
        // nulls downloadedFile, so onPostExecute has nothing to extract.
        if (isCancelled()) {
          result = R66Error.KCancel;
        }
        if (result != R66Error.KNoError) {
          if (downloadedFile.exists()) {
            downloadedFile.delete();
          }
          downloadedFile = null;
        }
        // On cancel the finished callback is left to onCancelled, so the listener hears it only
        // once.
        if (result != R66Error.KCancel) {
          listener.onLibraryDownloadFinished(result);
        }
        if (os != null) {
          try {
            os.close();
          } catch (Throwable e) {
          }

        }
        if (is != null) {
          try {
            is.close();
          } catch (Throwable e) {
          }
        }
      }

      return result;
    }

    @Override
    protected void onProgressUpdate(Long... values) {
      super.onProgressUpdate(values);
      listener.onLibraryDownloadProgress(values[0]);
    }

    @Override
    protected void onPostExecute(R66Error result) {
      super.onPostExecute(result);

      File libraryFile = downloadedFile;
      // the archive's first entry is extracted next to the downloaded archive
      if (result == R66Error.KNoError
          && downloadedFile.getName().endsWith(".zip")) {
        // If the archive has no entries, libraryFile stays null and the rename step below is
        // skipped.
        libraryFile = null;
        ZipInputStream zis = null;
        FileOutputStream libraryOutputStream = null;
        try {
          zis = new ZipInputStream(new FileInputStream(downloadedFile));
          ZipEntry entry;
          if ((entry = zis.getNextEntry()) != null) {
            libraryFile = new File(downloadedFile.getParent(),
                entry.getName());
            // An entry such as "../other.so" would resolve outside the archive's directory; the
            // IOException then turns the result into KIo.
            if (!isInsideDirectory(downloadedFile.getParentFile(), libraryFile)) {
              throw new IOException("Archive entry outside destination directory: "
                  + entry.getName());
            }
            if (libraryFile.exists()) {
              libraryFile.delete();
            }
            libraryFile.createNewFile();
            int bytesRead;
            libraryOutputStream = new FileOutputStream(libraryFile);
            byte[] buffer = new byte[2048];
            while ((bytesRead = zis.read(buffer)) != -1) {
              libraryOutputStream.write(buffer, 0, bytesRead);
            }
          }
        } catch (IOException ioException) {
          result = R66Error.KIo;
        } finally {
          if (zis != null) {
            try {
              zis.closeEntry();
              zis.close();
            } catch (IOException ioException) {
              // no-op
            }
          }
          if (libraryOutputStream != null) {
            try {
              libraryOutputStream.close();
            } catch (IOException ioException) {
              // no-op
            }
          }
          // The archive is deleted whether or not extraction worked.
          downloadedFile.delete();
        }
      }
      // The file is renamed only when the entry name differs from the requested name; a failed
      // rename becomes KGeneral.
      if (result == R66Error.KNoError
          && libraryFile != null
          && !libraryFile.getName().equals(destinationLibraryName.getName())) {
        if (!libraryFile.renameTo(destinationLibraryName)) {
          result = R66Error.KGeneral;
        }
      }

      // Static state is cleared before the listener is notified, so onLibraryInstalled may start
      // another download.
      onTaskFinished(result);

      if (result == R66Error.KNoError) {
        listener.onLibraryInstalled();
      }
    }

    private static boolean isInsideDirectory(File directory, File file)
        throws IOException {
      String directoryPath = directory.getCanonicalPath();
      // The trailing separator stops a sibling such as /data/libs2 from matching /data/libs by
      // prefix.
      if (!directoryPath.endsWith(File.separator)) {
        directoryPath = directoryPath + File.separator;
      }
      return file.getCanonicalPath().startsWith(directoryPath);
    }

    @Override
    protected void onCancelled() {
      super.onCancelled();
      // Runs on the UI thread instead of onPostExecute, so the task slot must be freed here.
      onTaskFinished(R66Error.KCancel);
      listener.onLibraryDownloadFinished(R66Error.KCancel);
    }
  }
}
