/*
 * Checks whether a newer build of the running app exists on the server and, if the user agrees,
 * downloads and launches its installer. Constructing an Update immediately requests any of seven
 * permissions not yet granted. checkAppUpDate sends the package name and installed version code
 * through Apps.checkUpdate; a reply holding a "package" object is parsed into an AppModel and
 * offered in a confirm dialog by updateApp. Choosing update hands that model to Install, whose
 * download callback starts the system package installer and finishes the current activity.
 */
package net.zennomex.appstorebase.Package;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.PermissionChecker;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.zennomex.appstorebase.Api.Apps;
import net.zennomex.appstorebase.Models.AppModel;
import net.zennomex.core.Files.APK;
import net.zennomex.core.Helpers.StringHelper;
import net.zennomex.core.R;
import net.zennomex.modelvolley.Model;

import org.json.JSONObject;

public class Update {
    protected Activity mActivity;
    protected Context mContext;

    public Update(Activity activity) {
        mActivity = activity;
        mContext = activity.getApplicationContext();
        checkPermission();
    }

    /**
     * Collects each listed permission that is not granted and requests them all in one call with
     * request code 1; returns true only when none were missing, false while a request is pending,
     * and the user's answer arrives in the activity's permission result callback rather than here.
     */
    public boolean checkPermission() {
        List<String> perms = new ArrayList<String>();
        String INTERNET = Manifest.permission.INTERNET;
        if (!isPermission(INTERNET)) {
            perms.add(INTERNET);
        }
        String ACCESS_NETWORK_STATE = Manifest.permission.ACCESS_NETWORK_STATE;
        if (!isPermission(ACCESS_NETWORK_STATE)) {
            perms.add(ACCESS_NETWORK_STATE);
        }
        String ACCESS_WIFI_STATE = Manifest.permission.ACCESS_WIFI_STATE;
        if (!isPermission(ACCESS_WIFI_STATE)) {
            perms.add(ACCESS_WIFI_STATE);
        }

        String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (!isPermission(WRITE_EXTERNAL_STORAGE)) {
            perms.add(WRITE_EXTERNAL_STORAGE);
        }

        String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
        if (!isPermission(READ_EXTERNAL_STORAGE)) {
            perms.add(READ_EXTERNAL_STORAGE);
        }

        String GET_ACCOUNTS = Manifest.permission.GET_ACCOUNTS;
        if (!isPermission(GET_ACCOUNTS)) {
            perms.add(GET_ACCOUNTS);
        }

        String READ_CONTACTS = Manifest.permission.READ_CONTACTS;
        if (!isPermission(READ_CONTACTS)) {
            perms.add(READ_CONTACTS);
        }
        final boolean isPerm;
        if (perms.size() > 0) {
            permissionDialog(mActivity, perms.toArray(new String[0]), 1);
            isPerm = false;
        } else {
            isPerm = true;
        }
        return isPerm;
    }

    private boolean isPermission(String permission) {
        return PermissionChecker.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void permissionDialog(Activity activity, String[] perm, int permId) {
        ActivityCompat.requestPermissions(activity, perm, permId);
    }

    protected String getString(int id) {
        return mActivity.getString(id);
    }

    public void checkAppUpDate(final CallbackAppUpdate callback) {
        final Apps apps = new Apps(mActivity);
        // The identity sent is the running app itself: its package name and the version code APK
        // reads for it.
        String pagkageName = mActivity.getPackageName();
        APK apk = new APK(mActivity);
        apk.setPackageName(pagkageName);
        int versionCode = apk.getVersionCode();
        apps.setParam("packageName", pagkageName);
        apps.setParam("versionCode", versionCode);
        apps.checkUpdate(new Model.Callback() {
            @Override
            public void onSuccess(JSONObject o, String response) {
                // onBeginUpDate fires on every successful reply, before and regardless of whether
                // an update package is present.
                callback.onBeginUpDate();
                if (o.has("package")) {
                    JSONObject arr = null;
                    try {
                        arr = o.getJSONObject("package");
                    } catch (Exception e) {
                    }
                    if (arr != null) {
                        AppModel pack = new Gson().fromJson(arr.toString(), AppModel.class);
                        updateApp(pack);
                    }
                }
            }

            @Override
            public void onError(VolleyError e) {
                // The caller's error callback runs first, then Apps.volleyError handles the same
                // error.
                callback.error(e);
                apps.volleyError(e);
            }
        });
    }

    protected void updateApp(final AppModel packObj) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        dialog.setTitle(getString(R.string.lang_alert_title));
        // The update action sits on the negative button and cancel on the positive one; the
        // labels, not the button roles, tell the user which is which.
        dialog.setNegativeButton(getString(R.string.lang_btn_updateapp), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Install first reports the install count, whose result is ignored here, then
                // downloads the package and calls onDownloadSuccess with the saved path.
                Install installApp = new Install(mActivity, packObj, new Install.InstallAppCallback() {
                    @Override
                    public void onUpdateInstall(AppModel pack) {

                    }

                    @Override
                    public void onDownloadSuccess(String filename) {
                        File file = new File(filename);
                        if (file.exists()) {
                            try {
                                Intent install = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                                install.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Uri fileURI;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    fileURI = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".provider", file);
                                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                } else {
                                    fileURI = Uri.fromFile(file);
                                }
                                install.setDataAndType(fileURI, StringHelper.getMimeType(filename));
                                mActivity.startActivity(install);
                                // The current activity is finished once the installer is launched;
                                // any exception while building or starting the intent is only
                                // logged.
                                mActivity.finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                installApp.install();
            }
        });
        dialog.setCancelable(true);
        dialog.setPositiveButton(getString(R.string.lang_alert_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setMessage(getString(R.string.lang_HDPlaystore_update_msg));
        dialog.show();
    }

    /**
     * onBeginUpDate signals a successful check reply, error a network failure from checkUpdate.
     */
    public interface CallbackAppUpdate {
        void onBeginUpDate();
        void error(VolleyError e);
    }
}
