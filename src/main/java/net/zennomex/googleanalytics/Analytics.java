/*
 * Sends screen-view and event hits through one process-wide Google Analytics tracker. All state is
 * static: build stores the context and tracking id, then get creates the single instance, whose
 * constructor takes the GoogleAnalytics object from that context. The tracker itself is made on
 * first use and reused for every later hit.
 */
package net.zennomex.googleanalytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Analytics {
    protected static String GA_TRACKING_ID;
    protected static GoogleAnalytics sAnalytics;
    protected static Tracker sTracker;

    protected static Context mContext;
    protected static Analytics mAnalytics;
    public static Analytics get(){
        if(Analytics.mAnalytics == null){
            synchronized (Analytics.class) {
                if(Analytics.mAnalytics == null){
                    Analytics.mAnalytics = new Analytics();
                }
            }
        }
        return Analytics.mAnalytics;
    }
    /**
     * Call this before any plain get. The instance is created only once, so a context stored after
     * that is never read by the constructor.
     */
    public static Analytics build(Context context,String gaTrackingId) {
        setContext(context);
        setGaTrackingId(gaTrackingId);
        return get();
    }
    public static void setGaTrackingId(String gaTrackingId){
        GA_TRACKING_ID = gaTrackingId;
    }
    public static String getGaTrackingId(){
        return GA_TRACKING_ID;
    }
    public static void setContext(Context context){
        Analytics.mContext = context;
    }
    protected Analytics() {
        sAnalytics = GoogleAnalytics.getInstance(Analytics.mContext);
    }
    public synchronized Tracker getDefaultTracker() {
        // A tracking id set after this point does not change the tracker already made.
        if (sTracker == null) {
            sTracker = sAnalytics.newTracker(Analytics.getGaTrackingId());
        }
        return sTracker;
    }
    public synchronized void analyticsSendTracker(String strScreenName){
        getDefaultTracker();
        // The screen name stays on the shared tracker and goes with later hits too.
        Analytics.sTracker.setScreenName(strScreenName);
        Analytics.sTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    public synchronized void analyticsSendTracker(String strScreenName,String strCatalog,String strAction){
        getDefaultTracker();
        Analytics.sTracker.setScreenName(strScreenName);
        Analytics.sTracker.send(new HitBuilders.EventBuilder().setCategory(strCatalog).setAction(strAction).build());
    }
}
