/*
 * Checks that InstallActivity installs a file downloaded into the app's external cache through a
 * PackageInstaller session, and that APKInstallService turns each status it receives into a toast,
 * a confirmation prompt or the end of the activity. It also checks that the FileProvider serves
 * the downloaded file, and that DownloadTask yields null when it cannot save. Each test starts the
 * store stub first and stops it afterwards. downloaded() writes the stub's bytes where the app
 * expects them, and install() starts the activity. committed() then takes the commit intent that
 * was sent, and relay() delivers a copy of it with a chosen status.
 */
package net.zennomex.appstore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import is.renvavia.xapkinstall.APKInstallService;
import is.renvavia.xapkinstall.InstallActivity;
import net.zennomex.core.Net.DownloadTask;
import net.zennomex.storestub.StoreStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** InstallActivity with APKInstallService on the host's PackageInstaller; the provider. */
@RunWith(RobolectricTestRunner.class)
public class InstallTest {
    /**
     * A fresh stub comes from StoreRun.start() before each test and is stopped after it, so no
     * test reads requests or files left by another.
     */
    private StoreStub stub;
    private Application app;

    @Before
    public void startStore() throws Exception {
        stub = StoreRun.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopStore() {
        stub.stop();
    }

    /** A downloaded file in the folder the app downloads to, with the stub's bytes. */
    private File downloaded(String name) throws Exception {
        // The APKs folder under the external cache is the folder the provider serves under its
        // apks path, as the URI checked in providerServesTheDownloadedFile shows.
        File file = new File(app.getExternalCacheDir(), "APKs/" + name);
        file.getParentFile().mkdirs();
        // The content is the stub's own byte array, so later checks can compare sizes and OBB
        // bytes against what the stub holds.
        Files.write(file.toPath(), stub.file(name));
        return file;
    }

    private InstallActivity install(File file, int minSdk) {
        // The label "Bundle" is the name that every install toast below is checked against, and
        // apk_delete_file is why a successful install must leave the file gone.
        Intent intent = new Intent(app, InstallActivity.class)
                .putExtra("xapk_path", file.getPath())
                .putExtra("apk_delete_cache", true)
                .putExtra("apk_delete_file", true)
                .putExtra("xapk_MinSdkLevel", minSdk)
                .putExtra("apk_label", "Bundle");
        // setup() runs the activity through create, start, resume and visible, so the session is
        // already open when this returns.
        return Robolectric.buildActivity(InstallActivity.class, intent).setup().get();
    }

    /**
     * The session's commit reaches its status receiver, APKInstallService (Robolectric's host
     * sends it at once, without the status); the status is the one a device would put there.
     */
    private Intent committed() {
        // getNextStartedService removes the intent it returns, so a test that relays twice must
        // keep the first result rather than call this again.
        Intent relayed = shadowOf(app).getNextStartedService();
        assertEquals(APKInstallService.class.getName(), relayed.getComponent().getClassName());
        return relayed;
    }

    private void relay(Intent committed, int status) {
        // Copying the committed intent keeps its component and extras, so the service receives the
        // same session data plus the status a device would add.
        Intent relayed = new Intent(committed).putExtra(PackageInstaller.EXTRA_STATUS, status);
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            // With a pending status the service is expected to start the nested intent;
            // apkInstallAsksTheUserThenReportsAFailure checks for this action.
            relayed.putExtra(Intent.EXTRA_INTENT, new Intent("android.content.pm.action.CONFIRM_INSTALL"));
        }
        // The service is created and sent one start command with flags 0 and start id 1, the way
        // the system would deliver the status.
        Robolectric.buildService(APKInstallService.class, relayed).create().startCommand(0, 1);
        // Settling lets the service's toast and the activity's finish happen before the caller
        // asserts.
        StoreRun.settle();
    }

    @Test
    public void xapkInstallsItsApksCopiesItsObbAndDeletesTheFile() throws Exception {
        File file = downloaded("com.example.bundle.xapk");
        InstallActivity activity = install(file, 21);
        // All the APKs inside the XAPK go into a single session, so exactly one session exists.
        assertEquals(1, app.getPackageManager().getPackageInstaller().getAllSessions().size());
        // The OBB is copied into the shared storage folder Android/obb/<package>/, and its content
        // must equal the text the stub put in the bundle.
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.example.bundle/main.1.com.example.bundle.obb");
        assertArrayEquals("OBB com.example.bundle".getBytes("UTF-8"), Files.readAllBytes(obb.toPath()));

        relay(committed(), PackageInstaller.STATUS_SUCCESS);
        assertEquals(activity.getString(R.string.lang_install_success, "Bundle"), ShadowToast.getTextOfLatestToast());
        assertFalse(file.exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void apkInstallAsksTheUserThenReportsAFailure() throws Exception {
        File file = downloaded("com.example.maps.apk");
        InstallActivity activity = install(file, 21);
        Intent committed = committed();
        // A pending status shows the confirmation and leaves the activity running, waiting for the
        // user's answer.
        relay(committed, PackageInstaller.STATUS_PENDING_USER_ACTION);
        assertEquals("android.content.pm.action.CONFIRM_INSTALL", shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(activity.isFinishing());
        // The same committed intent is reused with a failure status, as the system would report
        // after the user's answer.
        relay(committed, PackageInstaller.STATUS_FAILURE);
        assertEquals(activity.getString(R.string.lang_install_failure, "Bundle"), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void belowTheSdkFloorNothingIsInstalled() throws Exception {
        File file = downloaded("com.example.future.apk");
        // A minimum SDK level of 99 is above the level Robolectric runs, so the activity refuses:
        // it opens no session, shows the too-low toast and finishes.
        InstallActivity activity = install(file, 99);
        assertEquals(0, app.getPackageManager().getPackageInstaller().getAllSessions().size());
        assertEquals(activity.getString(R.string.lang_install_sdk_too_low, "Bundle"), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void providerServesTheDownloadedFile() throws Exception {
        File file = downloaded("com.example.maps.apk");
        // The authority must match the provider declared for the app, and the file must lie under
        // the folder that the apks path maps to.
        Uri uri = FileProvider.getUriForFile(app, "net.zennomex.appstore.provider", file);
        assertEquals("content://net.zennomex.appstore.provider/apks/com.example.maps.apk", uri.toString());
        assertEquals("application/vnd.android.package-archive", app.getContentResolver().getType(uri));
        // A null projection still returns the OpenableColumns display name and size, which must
        // match the file's name and the stub's byte count.
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("com.example.maps.apk", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(stub.file("com.example.maps.apk").length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void plainDownloadTaskGivesNullWhenTheDownloadFails() throws Exception {
        // The store serves the file, but the folder to save it in is not there.
        DownloadTask task = new DownloadTask(null, app.getCacheDir() + "/no-such-folder/");
        // The file URL is built from the stub's API URL by swapping its apiv3/ part for the files
        // path, so the download itself would succeed.
        String url = stub.url().replace("apiv3/", "files/com.example.maps.apk");
        // The ten-second bound on get makes a hanging task fail the test instead of blocking it.
        assertEquals(null, task.execute(url).get(10, TimeUnit.SECONDS));
    }
}
