/*
 * Stores itself in the static instance during onCreate, then starts Analytics with the tracking id
 * from resources.
 */
package net.zennomex.appstore;

import android.content.Context;

import net.zennomex.core.BaseApplication;
import net.zennomex.googleanalytics.Analytics;

/**
 * The store's application: reachable from anywhere through get(), and the owner of Analytics.
 */
public class Application extends BaseApplication<Application> {
    private static final String LOGTAG = "appstore";
    /**
     * Until onCreate has run, get() returns null and getContext() throws.
     */
    private static Application instance;

    public static Application get() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static String getLOGTAG() {
        return LOGTAG;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Analytics.build(this, getString(R.string.ga_trackingId));
    }
}
