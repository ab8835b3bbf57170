/*
 * Checks the cloud sync the engine drives through Native and CloudSync: authorization, creating
 * and updating a file on Drive, copying Drive content back into the local cloud folder, and a
 * lookup of a missing file. A second Drive client, otherDevice, reads and writes the files inside
 * ROUTE66, so each step is checked from Drive's side. Callbacks arrive after work on other
 * threads, so each check goes through waitFor. A third test starts with no network and expects
 * authorization to be answered only after a connectivity broadcast.
 */
package com.zenrelor.maps5.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.start.StartHost;
import com.zenrelor.maps5.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Cloud sync as the engine asks for it: the Drive stand-in keeps the user's Drive in the app's
 * files folder, where the app folder "ROUTE66" already is (made by the user's other device, so
 * CloudSync finds it at once instead of looking again for 25 s before making it).
 */
@RunWith(DeviceRunner.class)
public class CloudSyncTest {
    /**
     * These are the classes whose methods callJava invokes as native code would: Native for the
     * authorization request, and CloudSync for the file operations.
     */
    private static final String NATIVE = "com.zenrelor.maps5.engine.Native";
    private static final String CLOUD_SYNC = "com.zenrelor.maps5.cloud.CloudSync";

    private Application app;
    /** The user's other device, on the same Drive. */
    private GoogleApiClient otherDevice;

    @Before
    public void setUp() throws Exception {
        EngineStandIn.reset();
        app = RuntimeEnvironment.getApplication();
        otherDevice = new GoogleApiClient.Builder(app).addApi(Drive.API).build();
        // Creating ROUTE66 before the app starts lets CloudSync find its folder instead of making
        // one. fileOnDrive later requires there to be exactly one such folder.
        Drive.DriveApi.getRootFolder(otherDevice).createFolder(otherDevice, new MetadataChangeSet.Builder().setTitle("ROUTE66").build()).await();
    }

    @Test
    public void engineFileGoesToTheDriveFolderAndComesBack() throws Exception {
        new StartHost().startToMap(60000);
        EngineStandIn.callJava(NATIVE, "requestCloudSyncAuthorization");
        waitFor(() -> EngineStandIn.lastCall("CloudSync.authorizationConfirmationCallback") != null);
        // The confirmation callback must carry the single argument 0, shown as [0].
        assertEquals("[0]", Arrays.toString(EngineStandIn.lastCall("CloudSync.authorizationConfirmationCallback").args));

        File source = new File(AppUtils.APP_RES_PATH_MMC, "fav.dat");
        Files.write(source.toPath(), "v1".getBytes(StandardCharsets.UTF_8));
        // createContent must return KNoError at once. The upload itself is reported later by
        // contentCreatedCallback, with the bare file name and 0.
        assertEquals(CloudSync.KNoError, EngineStandIn.callJava(CLOUD_SYNC, "createContent", source.getPath()));
        waitFor(() -> EngineStandIn.lastCall("CloudSync.contentCreatedCallback") != null);
        assertEquals("[fav.dat, 0]", Arrays.toString(EngineStandIn.lastCall("CloudSync.contentCreatedCallback").args));
        // On Drive the file is titled with the route66_ prefix before the local name, so fav.dat
        // becomes route66_fav.dat.
        assertEquals("v1", readOnDrive("route66_fav.dat"));

        // CloudSync reads the file back into its local folder and tells the engine once it is written.
        final File local = new File(cloudFolder(), "fav.dat");
        waitFor(() -> EngineStandIn.lastCall("CloudSync.contentUpdateNotification") != null);
        assertEquals("v1", read(local));
        // The notification carries the path of the copy in the cloud folder, not the path of the
        // source file under APP_RES_PATH_MMC.
        assertEquals(local.getPath(), EngineStandIn.lastCall("CloudSync.contentUpdateNotification").args[0]);

        // The engine's file changes and goes to Drive again.
        Files.write(source.toPath(), "v2".getBytes(StandardCharsets.UTF_8));
        // updateContent follows the same pattern as createContent: KNoError at once, then
        // contentUpdatedCallback with the name and 0.
        assertEquals(CloudSync.KNoError, EngineStandIn.callJava(CLOUD_SYNC, "updateContent", source.getPath()));
        waitFor(() -> EngineStandIn.lastCall("CloudSync.contentUpdatedCallback") != null);
        assertEquals("[fav.dat, 0]", Arrays.toString(EngineStandIn.lastCall("CloudSync.contentUpdatedCallback").args));
        assertEquals("v2", readOnDrive("route66_fav.dat"));

        // A change made on the other device reaches the local copy.
        writeOnDrive("route66_fav.dat", "v3");
        // No engine call is made here. The test waits for the local file's text alone, so
        // CloudSync must pick up the other device's change without being asked.
        waitFor(() -> "v3".equals(read(local)));

        // A name that was never created must end in contentAvailableCallback with that name and
        // KNotFound.
        EngineStandIn.callJava(CLOUD_SYNC, "isContentAvailable", "other.dat");
        waitFor(() -> EngineStandIn.lastCall("CloudSync.contentAvailableCallback") != null);
        assertEquals("[other.dat, " + CloudSync.KNotFound + "]", Arrays.toString(EngineStandIn.lastCall("CloudSync.contentAvailableCallback").args));
    }

    /** The engine's file in the cloud folder keeps its data, and Drive gets the same data. */
    @Test
    public void engineFileInTheCloudFolderKeepsItsDataWhenItGoesToDrive() throws Exception {
        new StartHost().startToMap(60000);
        EngineStandIn.callJava(NATIVE, "requestCloudSyncAuthorization");
        waitFor(() -> EngineStandIn.lastCall("CloudSync.authorizationConfirmationCallback") != null);

        // The source lies in the same cloud folder that CloudSync writes Drive content back into,
        // so the upload and the copy back share one path. mkdirs is needed because the folder may
        // not exist yet.
        File local = new File(cloudFolder(), "fav.dat");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), "v1".getBytes(StandardCharsets.UTF_8));
        assertEquals(CloudSync.KNoError, EngineStandIn.callJava(CLOUD_SYNC, "createContent", local.getPath()));
        waitFor(() -> EngineStandIn.lastCall("CloudSync.contentCreatedCallback") != null);
        assertEquals("[fav.dat, 0]", Arrays.toString(EngineStandIn.lastCall("CloudSync.contentCreatedCallback").args));
        assertEquals("v1", readOnDrive("route66_fav.dat"));
        // The local file must still read v1 after CloudSync has both uploaded it and had Drive's
        // copy written back to the same path.
        assertEquals("v1", read(local));
    }

    @Test
    public void withoutNetworkTheEngineIsAnsweredWhenTheNetworkComes() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means the device has no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        new StartHost().startToMap(60000);

        EngineStandIn.callJava(NATIVE, "requestCloudSyncAuthorization");
        // Without a network, createContent must return KNotSupported at once instead of KNoError.
        assertEquals(CloudSync.KNotSupported, EngineStandIn.callJava(CLOUD_SYNC, "createContent", new File(AppUtils.APP_RES_PATH_MMC, "fav.dat").getPath()));
        // Ten seconds of idled looper time, a real pause for background threads and one more idle
        // give any early callback the chance to show up before the empty check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(EngineStandIn.calls("CloudSync.authorizationConfirmationCallback").isEmpty());

        // A connected Wi-Fi network plus the CONNECTIVITY_ACTION broadcast must lead CloudSync to
        // answer the authorization request left pending above.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> EngineStandIn.lastCall("CloudSync.authorizationConfirmationCallback") != null);
        assertEquals("[0]", Arrays.toString(EngineStandIn.lastCall("CloudSync.authorizationConfirmationCallback").args));
    }

    private File cloudFolder() {
        // The phone resource path is used when it is set and non-empty; otherwise the MMC path is
        // used. Data is appended with no separator, so the chosen path is expected to end in one.
        String res = AppUtils.APP_RES_PATH_PHONE != null && AppUtils.APP_RES_PATH_PHONE.length() > 0 ? AppUtils.APP_RES_PATH_PHONE : AppUtils.APP_RES_PATH_MMC;
        return new File(res + "Data" + File.separator + "Cloud");
    }

    /** The file of that title inside ROUTE66, as the other device finds it. */
    private DriveFile fileOnDrive(String title) {
        MetadataBuffer folders = Drive.DriveApi.query(otherDevice, titled("ROUTE66")).await().getMetadataBuffer();
        // Exactly one ROUTE66 folder and one file with the title are required, so a duplicate
        // folder or file fails the test here.
        assertEquals(1, folders.getCount());
        MetadataBuffer files = Drive.DriveApi.getFolder(otherDevice, folders.get(0).getDriveId()).queryChildren(otherDevice, titled(title)).await().getMetadataBuffer();
        assertEquals(1, files.getCount());
        DriveId id = files.get(0).getDriveId();
        return Drive.DriveApi.getFile(otherDevice, id);
    }

    private String readOnDrive(String title) throws Exception {
        // Read-only contents are discarded rather than committed, which leaves the Drive file as
        // it was.
        DriveContents contents = fileOnDrive(title).open(otherDevice, DriveFile.MODE_READ_ONLY, null).await().getDriveContents();
        String text = read(contents.getInputStream());
        contents.discard(otherDevice);
        return text;
    }

    private void writeOnDrive(String title, String text) throws Exception {
        // The text written replaces the file's whole content. Committing is what makes the change
        // reach Drive, where CloudSync can find it.
        DriveContents contents = fileOnDrive(title).open(otherDevice, DriveFile.MODE_WRITE_ONLY, null).await().getDriveContents();
        OutputStream out = contents.getOutputStream();
        out.write(text.getBytes(StandardCharsets.UTF_8));
        contents.commit(otherDevice, null).await();
    }

    private static Query titled(String title) {
        return new Query.Builder().addFilter(Filters.eq(SearchableField.TITLE, title)).build();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // read returns -1 at the end of the stream, and the loop stops on any count of zero or
        // less.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Runs the main looper until the condition holds (work also runs on the engine and task threads). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The 60 s limit is wall time and is checked only while the condition is false, so a
        // condition that already holds returns without idling.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
