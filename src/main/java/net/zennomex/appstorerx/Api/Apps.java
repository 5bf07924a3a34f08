package net.zennomex.appstorerx.Api;

import android.content.Context;

/**
 * Client for the "Apps" server controller; each method posts one action name with the parameters
 * set on this instance.
 */
public class Apps extends Base {
    public Apps(Context activity) {
        super(activity, "Apps");
    }

    /**
     * Register a new device in the server
     *
     * @param call is a callback that receives the server response.
     */

    public void registerDevice(Callback call) {
        callApi("registerDevice", call);
    }

    public void sendRating(Callback call) {
        callApi("sendRating", call);
    }

    /**
     * Check the server for a newer version of the app
     *
     */
    public void checkUpdate(Callback call) {
        callApi("checkUpdate", call);
    }

    /**
     * Get all my apps
     *
     */
    public void myApps(Callback call) {
        callApi("myApps", call);
    }

    /**
     * The package name must be set as a parameter before the call, since callApi sends the request
     * at once.
     */
    public void findFirstByPackageName(String name,Callback call) {
        setParam("package", name);
        callApi("findFirstByPackageName", call);
    }
}
