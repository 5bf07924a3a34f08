/*
 * Receives a broadcast and only writes a debug log entry.
 */
package net.zennomex.appstore.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.zennomex.appstore.System.Log;

public class CheckUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's action and extras are never read.
        Log.d("appdev", "CheckUpdateReceiver");
    }
}
