/*
 * Tracks connectivity in static fields shared by all callers. Each broadcast runs checking, which
 * refreshes networkStatus and networkType through getNetworkStatus and then fires the single
 * registered Callback. isConnected and getNetworkType only read the values cached by the last
 * check, so they are stale until checking or getNetworkStatus has run.
 */
package net.zennomex.core.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class NetworkStatusReceiver extends BroadcastReceiver {
    protected static int networkType;
    protected static int networkStatus = 0; //0:no-connect, 1:wifi, 2:mobile
    protected static Callback mCallback = null;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        checking(context);
    }

    public static void checking(Context context){
        networkStatus = getNetworkStatus(context);

        if(mCallback != null){
            if(isConnected()){
                mCallback.isConnect();
            }
            else{
                mCallback.isDisconnect();
            }
        }
    }

    public static void setCallback(Callback callback){
        mCallback = callback;
    }

    // == Check ==
    public static boolean isConnected(){
        return networkStatus != 0;
    }

    public static int getNetworkType(){
        return networkType;
    }

    public static int getNetworkStatus(Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE ));
        final NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        try {
            // This runs before the null test, so a null info throws here, the exception is
            // swallowed, and networkType keeps its previous value.
            networkType = info.getType();
        } catch (Exception ignored){}
        if (info == null) {
            return networkStatus=0;
        } else {
            if (info.isConnected()) {
                // Only Wi-Fi maps to 1; every other connected network type maps to 2.
                if (networkType == ConnectivityManager.TYPE_WIFI)
                    return networkStatus=1;
                else
                    return networkStatus=2;
            } else {
                return networkStatus=0;
            }
        }
    }

    // == Wifi Signal Strength ==
    public static int getStrengths(Context context) {
        try {
            WifiManager wifiManager = ((WifiManager)context.getSystemService(Context.WIFI_SERVICE));
            // Buckets the RSSI into levels 0 to 3; if the service or connection info lookup
            // throws, 4 is returned instead.
            return WifiManager.calculateSignalLevel(wifiManager.getConnectionInfo().getRssi(), 4);
        } catch (Exception ignored) { }

        return 4;
    }

    // == Callback ==
    public interface Callback {
        /**
         * isConnect fires when the status is 1 or 2, and isDisconnect when it is 0.
         */
        void isConnect();
        void isDisconnect();
    }
}
