/*
 * Keeps one process-wide list of install and uninstall listeners, created on the first get().
 * Activities add a listener when they are created and remove it when they are destroyed.
 * getAppReceiverCallbacks returns the live list itself, not a copy.
 */
package net.zennomex.appstore;

import java.util.ArrayList;
import java.util.List;

public class Callback {
    private static Callback instance;
    private List<AppReceiverCallback> appReceiverCallbacks;

    public Callback() {
        appReceiverCallbacks = new ArrayList<>();
    }

    /**
     * Double-checked locking, so only the first callers synchronise to create the single instance.
     */
    public static Callback get() {
        if (instance == null) {
            synchronized (Callback.class) {
                if (instance == null) {
                    instance = new Callback();
                }
            }
        }
        return instance;
    }

    public void addAppReceiverCallback(AppReceiverCallback appReceiverCallback) {
        appReceiverCallbacks.add(appReceiverCallback);
    }

    /**
     * Passing a listener that is not in the list leaves the list unchanged.
     */
    public void remove(AppReceiverCallback callback) {
        appReceiverCallbacks.remove(callback);
    }

    public List<AppReceiverCallback> getAppReceiverCallbacks() {return appReceiverCallbacks;}

    public interface AppReceiverCallback {
        void onInstall(String packageName);
        void onUninstall(String packageName);
    }

}
