/*
 * Checks the server for a newer version of one package, and offers a dialog to update or install.
 * Checks are spaced by a due time stored in the activity's preferences. hasUpdate tells whether
 * that stored time has passed. checkAppUpDate reads the installed versionCode through APK and
 * posts packageName and versionCode to the checkUpdate action. The reply either opens the update
 * dialog or calls unavailableUpdate. A server reply and an error both call setHasCheck, which
 * moves the next due check forward by time. The empty methods are hooks for subclasses.
 */
package net.zennomex.appstorerx.Package;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.Calendar;

import net.zennomex.appstorecore.Models.AppModel;
import net.zennomex.appstorerx.Api.Apps;
import net.zennomex.core.Files.APK;
import net.zennomex.core.R$string;
import net.zennomex.modelrx.Model;

import org.json.JSONObject;

public class Update extends AppInstall {
    protected String packageName ;
    /**
     * Interval between checks in milliseconds; the default 1000*60*60*24 is 86,400,000, one day.
     */
    protected long time = 1000 * 60 * 60 * 24;

    public  Update(Activity activity,String package_name) {
        super(activity);
        packageName = package_name ;
    }

    public  Update(Activity activity) {
        this(activity,activity.getPackageName());
    }

    public  Update(Activity activity, long _time) {
        this(activity);
        time = _time;
    }

    protected String getString(int code) {
        return mActivity.getString(code);
    }
    
    /**
     * One key per package, so instances for different packages keep separate schedules.
     */
    public String getKeyPref() {
        return "time_last_update" + packageName ;
    }

    public void setHasCheck() {
        SharedPreferences preferences = mActivity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Stores when the next check is due, not when this one ran. Checked at time T, it saves T
        // + time, e.g. T + 86,400,000 with the default. commit writes synchronously.
        Long last_update = Calendar.getInstance().getTimeInMillis() + time;
        editor.putLong(getKeyPref(),last_update);
        editor.commit();
    }
    public boolean hasUpdate(){
        SharedPreferences preferences = mActivity.getPreferences(Context.MODE_PRIVATE);
        Long last_update = preferences.getLong(getKeyPref(),0);
        // A missing key reads as 0, so the first call for a package returns true. After
        // setHasCheck it stays false until the stored time has passed.
        if( Calendar.getInstance().getTimeInMillis() > last_update){
            return true;
        }
        return  false;
    }


    /**
     * Check if the app with the given package has updated to the latest version or not.
     *
     */
    protected void checkAppUpdate(String packageName) {
        // get current version of the installed app
        APK hdApp = null;
        try {
            hdApp = new APK(mActivity);
            // If the package is not installed, setPackageName returns false and getVersionCode
            // gives -1, which is sent to the server as it is. Exceptions go to error, which still
            // records the check.
            hdApp.setPackageName(packageName);
            // check for update
            checkAppUpdate(packageName, hdApp.getVersionCode());
        } catch (Exception e) {
            error(e);
        }
    }
    protected void checkAppUpdate(String packageName, int version) {

        Apps apps = new Apps(mActivity);
        apps.setParam("packageName",packageName);
        apps.setParam("versionCode",version);
        apps.checkUpdate(new Model.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Any reply records the check, so the interval starts even when no update is
                // offered.
                Update.this.onFromserver();
                Update.this.onBeginUpDate();
                if(response.has("package")){
                    JSONObject pack = null ;
                    try {
                        pack = response.getJSONObject("package");
                    }catch (Exception e){
                        // When "package" exists but is not an object, pack stays null: onUpdate
                        // runs, then control falls through to unavailableUpdate.
                        Update.this.onUpdate();
                    }
                    if(pack != null){
                        AppModel packObj = new Gson().fromJson(pack.toString(),AppModel.class);
                        // A valid package object means an update exists; the return skips
                        // unavailableUpdate.
                        Update.this.availableUpdate(packObj);
                        return;
                    }
                }
                Update.this.unavailableUpdate();
            }

            @Override
            public void onError(Throwable e) {
                Update.this.error(e);
            }
        });
    }
    /**
     * Check if app has updated to the latest version or not.
     *
     */
    public void checkAppUpDate() {
        checkAppUpdate(packageName);
    }
    protected void updateApp(AppModel packObj) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.mActivity);
        alertDialog.setTitle(getString(R$string.lang_alert_title));
        alertDialog.setNegativeButton(getString(R$string.lang_btn_updateapp), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                download(packObj);
            }
        });
        alertDialog.setPositiveButton(getString(R$string.lang_alert_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Fires when the dialog is cancelled, e.g. by the back key. The dismiss() call in the
        // cancel button does not trigger it.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                Update.this.onCancelUpdate();
            }
        });
        alertDialog.setMessage(mActivity.getString(R$string.lang_HDPlaystore_update_msg, packObj.getName()));
        alertDialog.show();
    }

    @Override
    public void install(AppModel packObj) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.mActivity);
        alertDialog.setTitle(getString(R$string.lang_alert_title));
        alertDialog.setNegativeButton(getString(R$string.lang_btn_installapp), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                download(packObj);
            }
        });
        alertDialog.setPositiveButton(getString(R$string.lang_alert_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                Update.this.onCancelUpdate();
            }
        });
        alertDialog.setMessage(mActivity.getString(R$string.lang_install_app_msg, packObj.getName()));
        alertDialog.show();
    }
    @Override
    protected void onUpdate() {

    }

    @Override
    protected void onInstall(String packageName) {
        onInstall(packageName, 11271);
    }
    /**
     * Failures are spaced like successes: the next check waits a full interval.
     */
    protected void error(Throwable e) {
        setHasCheck();
    }
    protected void onFromserver() {
        setHasCheck();
    }
    @Override
    protected void onBeginUpDate() {
    }
    protected void unavailableUpdate( ) {
    }
    protected void availableUpdate(AppModel packObj) {
        updateApp(packObj);
    }
    protected void onCancelUpdate() {
    }


}
