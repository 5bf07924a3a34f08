package net.zennomex.appstorerx.Api;

import android.app.Activity;

/**
 * Client for the "Commercial" controller, adding the findBottom and findTop actions.
 */
public class Commercial extends Base {
    public Commercial(Activity activity) {
        super(activity, "Commercial");
    }

    /**
     * Get the bottom commercials
     *
     */
    public void findBottom(Callback call) {
        callApi("findBottom",call);
    }

    /**
     * Get the top commercials
     *
     */
    public void findTop(Callback call) {
        callApi("findTop",call);
    }
}
