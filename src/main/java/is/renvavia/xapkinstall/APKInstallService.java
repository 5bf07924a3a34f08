/*
 * Receives the callback of a PackageInstaller session, opens the system confirmation screen when
 * the user must approve the install, and relays the status code and message as a local broadcast
 * on InstallActivity's status action. Each callback is handled once, then the service stops
 * itself, and START_NOT_STICKY keeps the system from restarting it.
 */
package is.renvavia.xapkinstall;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class APKInstallService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Stays -100 when the intent has no extras; that value matches no case below and reaches
        // the default branch.
        int status = -100;
        String statusMsg = "";
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // If the key is absent, getInt yields 0, which is the value of STATUS_SUCCESS.
            status = extras.getInt(PackageInstaller.EXTRA_STATUS);
            statusMsg = extras.getString(PackageInstaller.EXTRA_STATUS_MESSAGE);
        }
        switch (status) {
            case PackageInstaller.STATUS_PENDING_USER_ACTION:
                try {
                    // The user has to confirm the install.
                    Intent confirmIntent = (Intent) extras.get(Intent.EXTRA_INTENT);
                    // A service has no task of its own, so starting an activity from it needs this
                    // flag.
                    confirmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(confirmIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Report the default status when the confirmation could not be shown.
                    status = -100;
                }
                break;
            case PackageInstaller.STATUS_SUCCESS:
                break;
            case PackageInstaller.STATUS_FAILURE:
            case PackageInstaller.STATUS_FAILURE_ABORTED:
            case PackageInstaller.STATUS_FAILURE_BLOCKED:
            case PackageInstaller.STATUS_FAILURE_CONFLICT:
            case PackageInstaller.STATUS_FAILURE_INCOMPATIBLE:
            case PackageInstaller.STATUS_FAILURE_INVALID:
            case PackageInstaller.STATUS_FAILURE_STORAGE:
                break;
            default:
                break;
        }

        // Sent for every outcome, including pending user action, so a receiver must tell outcomes
        // apart by the status; the extra keys must match the ones the receiver reads.
        Intent broadcastIntent = new Intent(InstallActivity.ACTION_INSTALL_STATUS);
        broadcastIntent.putExtra("Status", status);
        broadcastIntent.putExtra("StatusMessage", statusMsg);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
