/*
 * Client for app-related server actions. Each method passes its action name and the caller's
 * callback to the inherited callApi, using the base URL and header that Base sets up.
 */
package net.zennomex.appstorebase.Api;

import android.app.Activity;

import net.zennomex.modelvolley.Model;

public class Apps extends Base<Apps> {

    public Apps(Activity activity) {
        super(activity);
    }

    public void updateInstallCount(Model.Callback callback) {
        callApi("updateInstallCount", callback);
    }

    public void registerDevice(Model.Callback callback) {
        callApi("registerDevice", callback);
    }

    public void findFeatured(Model.Callback callback) {
        callApi("findFeatured", callback);
    }

    public void queryUpdate(Model.Callback callback) {
        callApi("queryUpdate", callback);
    }

    public void sendRating(Model.Callback callback) {
        callApi("sendRating", callback);
    }

    public void checkUpdate(Model.Callback callback) {
        callApi("checkUpdate", callback);
    }
}
