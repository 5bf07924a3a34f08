package net.zennomex.appstore.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import net.zennomex.appstore.Callback;

/**
 * Hands package added and removed broadcasts to every listener in Callback.
 */
public class AppReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getData().getSchemeSpecificPart();
        // A copy, so a listener may remove itself while being called.
        for (Callback.AppReceiverCallback callback : new ArrayList<>(Callback.get().getAppReceiverCallbacks())) {
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                callback.onInstall(packageName);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                callback.onUninstall(packageName);
            }
        }
    }
}
