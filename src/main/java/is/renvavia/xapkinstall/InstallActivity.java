/*
 * Reads the file path, label, delete flag and minimum SDK from its starting intent, and stops
 * early when the device's SDK is lower. Otherwise it streams each APK into a fresh
 * PackageInstaller session and commits it with a PendingIntent aimed at APKInstallService. The
 * activity stays open until a final status reaches mStatusReceiver over LocalBroadcastManager, or
 * until a failure on the way. Either path ends in finishInstall, which shows the message, deletes
 * the file when asked and finishes.
 */
package is.renvavia.xapkinstall;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.zennomex.appstore.R;

/**
 * Installs the .apk or .xapk at "xapk_path" through one PackageInstaller session. An .xapk is a
 * zip: its APKs go into the session, its OBB files (stored under Android/obb/) are copied to the
 * same path on external storage. APKInstallService relays the session's status back here.
 */
public class InstallActivity extends Activity {
    /**
     * The receiver listens on the local broadcast manager for only this action, so a relayed
     * status must be sent locally under exactly this name.
     */
    public static final String ACTION_INSTALL_STATUS = "com.wuliang.lib.BROADCAST_XAPK_INSTALL_SERVICE";

    private File mFile;
    private String mLabel;
    private boolean mDeleteFile;

    private final BroadcastReceiver mStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "Status" extra reads as failure, as does every status other than pending
            // and success.
            int status = intent.getIntExtra("Status", PackageInstaller.STATUS_FAILURE);
            // Waiting for the user's confirmation is no result yet.
            if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                return;
            }
            finishInstall(getString(status == PackageInstaller.STATUS_SUCCESS ? R.string.lang_install_success : R.string.lang_install_failure, mLabel));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The "xapk_path" extra must be present, since a null path makes the File constructor
        // throw.
        mFile = new File(intent.getStringExtra("xapk_path"));
        mLabel = intent.getStringExtra("apk_label");
        mDeleteFile = intent.getBooleanExtra("apk_delete_file", false);

        // A missing "xapk_MinSdkLevel" extra reads as 0, which never blocks.
        if (Build.VERSION.SDK_INT < intent.getIntExtra("xapk_MinSdkLevel", 0)) {
            finishInstall(getString(R.string.lang_install_sdk_too_low, mLabel));
            return;
        }
        // Registered before install() so that no relayed status can arrive unheard; onDestroy
        // removes it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mStatusReceiver, new IntentFilter(ACTION_INSTALL_STATUS));
        try {
            install();
            // Getting here means the session was committed; the result comes later through the
            // receiver.
            Toast.makeText(this, getString(R.string.lang_installing, mLabel), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            finishInstall(getString(R.string.lang_install_failure, mLabel));
        }
    }

    private void install() throws IOException {
        PackageInstaller installer = getPackageManager().getPackageInstaller();
        // MODE_FULL_INSTALL makes the session hold a whole package rather than splits added to an
        // installed one.
        int sessionId = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
        try (PackageInstaller.Session session = installer.openSession(sessionId)) {
            // The suffix test ignores case, so "Game.XAPK" is opened as a zip; entries ending in
            // neither .apk nor .obb are skipped.
            if (mFile.getName().toLowerCase().endsWith(".xapk")) {
                try (ZipFile zip = new ZipFile(mFile)) {
                    Enumeration<? extends ZipEntry> entries = zip.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry entry = entries.nextElement();
                        String name = entry.getName();
                        if (name.toLowerCase().endsWith(".apk")) {
                            // The entry's own name becomes the session's name for that APK.
                            writeToSession(session, name, zip.getInputStream(entry), entry.getSize());
                        } else if (name.toLowerCase().endsWith(".obb")) {
                            File obb = new File(Environment.getExternalStorageDirectory(), name);
                            obb.getParentFile().mkdirs();
                            try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(obb)) {
                                copy(in, out);
                            }
                        }
                    }
                }
            } else {
                // writeToSession closes this stream.
                writeToSession(session, mFile.getName(), new FileInputStream(mFile), mFile.length());
            }
            Intent statusIntent = new Intent(this, APKInstallService.class);
            // Using sessionId as the request code keeps one PendingIntent per session, and
            // FLAG_MUTABLE lets the installer add its status extras to the intent the service
            // receives.
            PendingIntent pending = PendingIntent.getService(this, sessionId, statusIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            session.commit(pending.getIntentSender());
        }
    }

    private static void writeToSession(PackageInstaller.Session session, String name, InputStream in, long size) throws IOException {
        try (InputStream input = in; OutputStream out = session.openWrite(name, 0, size)) {
            copy(input, out);
            // fsync forces the written bytes to storage before the session is committed.
            session.fsync(out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 64 KiB chunks until read returns -1 and leaves both streams open.
        byte[] buffer = new byte[65536];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    private void finishInstall(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        // The file is deleted only when the intent asked for it, on success and failure alike.
        if (mDeleteFile && mFile.exists()) {
            mFile.delete();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mStatusReceiver);
    }
}
