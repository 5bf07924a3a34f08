/*
 * Registers this device with the store server and reports the result through
 * CallbackRegisterDevice. before() runs first. The server's device id is then saved in shared
 * preferences under "deviceId", and either isDeviceLock() runs when "isPushlish" is 0, or
 * success() runs. Request failures go to isError(). When the response also carries a "package"
 * entry with a higher versionCode than this installed app's, a dialog offers the update through
 * the inherited download.
 */
package net.zennomex.appstore;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import net.zennomex.appstore.Api.Apps;
import net.zennomex.appstore.System.Device;
import net.zennomex.appstorecore.Models.AppModel;
import net.zennomex.appstorerx.Package.Update;
import net.zennomex.core.Files.APK;
import net.zennomex.modelrx.Model;

import org.json.JSONObject;

public class Bootstap extends Update {

    public Bootstap(BaseActivity activity) {
        super(activity);
    }

    /**
     * Reads the id saved by registerDevice; returns null before the first successful registration.
     */
    public String getDeviceId() {
        return ((BaseActivity) mActivity).getSharedPref().getString("deviceId", null);
    }

    synchronized public void registerDevice(final CallbackRegisterDevice callback) {
        callback.before();

        Device mDevice = new Device();
        Apps mApps = new Apps(mActivity);

        // Sends the device properties, the stored id when there is one, this app's package name,
        // and its installed versionCode as "AppStoreVersion".
        mApps.setParams(mDevice.getAll());
        final String deviceId = getDeviceId();
        if (deviceId != null) {
            mApps.setParam("deviceId", deviceId);
        }
        mApps.setParam("packageName", mActivity.getPackageName());

        APK mApk = new APK(mActivity);
        mApk.setPackageName(mActivity.getPackageName());

        final int versionCode = mApk.getVersionCode();

        mApps.setParam("AppStoreVersion", versionCode);

        mApps.registerDevice(new Model.Callback() {

            @Override
            public void onSuccess(JSONObject response) {
                // Only a response that contains "deviceArray" leads to success() or
                // isDeviceLock(); without it, no further callback runs after before().
                if (response.has("deviceArray")) {
                    JSONObject deviceObject = null;
                    try {
                        deviceObject = response.getJSONObject("deviceArray");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Stays true unless the lock path runs, so an exception caught below still
                    // ends in success().
                    boolean can_callback_success = true;

                    if (deviceObject != null) {
                        // save deviceId
                        try {
                            JSONObject _id = deviceObject.getJSONObject("_id");
                            String deviceId = _id.getString("$id");
                            ((BaseActivity) mActivity).saveData("deviceId", deviceId.trim());

                            // check device is lock
                            int isPushlish = 1;
                            if (deviceObject.has("isPushlish")) {
                                isPushlish = deviceObject.getInt("isPushlish");
                            }
                            if (isPushlish == 0) {
                                can_callback_success = false;
                                callback.isDeviceLock();
                            } else {

                                if (response.has("package")) {
                                    JSONObject packObject = null;
                                    try {
                                        packObject = response.getJSONObject("package");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    if (packObject != null) {
                                        Gson gson = new Gson();
                                        AppModel packObj = gson.fromJson(packObject.toString(), AppModel.class);
                                        updateApp(packObj, versionCode);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // An error while reading the id or the package is printed here, and
                            // control still reaches the success check.
                            e.printStackTrace();
                        }

                    }
                    if (can_callback_success) {
                        callback.success();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                callback.isError(e);
            }
        });
    }

    /**
     * Prompts only when the server's versionCode is higher; for example, server 12 against
     * installed 10 shows the dialog, while 10 against 10 does nothing. The negative button starts
     * download(packObj), and the positive button just dismisses.
     */
    synchronized private void updateApp(final AppModel packObj, int versionCode) {
        if (packObj.getAttributes().getVersionCode() > versionCode) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(mActivity.getString(R.string.lang_alert_title));
            builder.setNegativeButton(mActivity.getString(R.string.lang_btn_updateapp), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    download(packObj);
                }
            });
            builder.setCancelable(true);
            builder.setPositiveButton(mActivity.getString(R.string.lang_alert_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setMessage(mActivity.getString(R.string.lang_HDPlaystore_update_msg, packObj.getName()));
            builder.show();
        }
    }

    /**
     * before() always runs first. After it, at most one of success, isError or isDeviceLock
     * follows.
     */
    public interface CallbackRegisterDevice {
        public void before();
        public void success();
        public void isError(Throwable e);
        public void isDeviceLock();
    }
}
