/*
 * Checks and requests runtime permissions and reports network availability, doing each through the
 * activity passed to the constructor.
 */
package net.zennomex.core.System;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import androidx.annotation.RequiresPermission;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

public class Checker {

    protected Activity mActivity = null;

    public Checker(Activity activity) {
        mActivity = activity;
    }

    /**
     * Requests all given permissions together under request code 1, so the activity's permission
     * result callback sees that code for every call.
     */
    public void usesPermission(String[] perms) {
        permissionDialog(perms, 1);
    }

    /**
     * True only when the check returns granted; any other result counts as not granted.
     */
    protected boolean isPermission(String permission) {
        return (PermissionChecker.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED);
    }

    protected void permissionDialog(String[] perm, int permId) {
        ActivityCompat.requestPermissions(mActivity, perm, permId);
    }

    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    public boolean networking() {
        // A null active network (no network at all) yields false, and a network still connecting
        // already counts as available.
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
}
