/*
 * Looks up an app on the server by package name and passes the result to install(AppModel). The
 * lookup sets the package parameter. On success it reads the "array" object, maps it to AppModel
 * with Gson and calls install. A request failure and a non-object "array" both end in onError.
 */
package net.zennomex.appstorerx.Package;

import android.app.Activity;

import com.google.gson.Gson;

import net.zennomex.appstorecore.Models.AppModel;
import net.zennomex.appstorecore.Package.AppInstallAbstract;
import net.zennomex.appstorerx.Api.Apps;
import net.zennomex.modelrx.Model;

import org.json.JSONObject;

public class AppInstall extends AppInstallAbstract {
    public AppInstall(Activity activity) {
        super(activity);
    }

    /**
     * Install app  with packageName
     *
     * @param packageName PackageName of APP.
     */

    public  void install(String packageName){
       final Apps apps = new Apps(mActivity);
       apps.findFirstByPackageName(packageName, new Model.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Runs on every successful reply, before the payload is checked.
                AppInstall.this.onBeginUpDate();
                if (response.has("array")) {
                    JSONObject app = null;
                    try {
                        app = response.getJSONObject("array");
                    }catch (Exception e) {
                        e.printStackTrace();
                        AppInstall.this.onError();
                    }
                    // When "array" is missing nothing further happens; when it is not an object,
                    // onError reports it.
                    if (app != null) {
                        AppModel appModel = new Gson().fromJson(app.toString(),AppModel.class);
                        // Called through this, so a subclass override such as Update's
                        // confirmation dialog runs here.
                        AppInstall.this.install(appModel);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                AppInstall.this.onError();
            }
        });
    }

}
