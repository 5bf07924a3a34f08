/*
 * Reads version and label data for one installed package through PackageManager. Call
 * setPackageName first: it caches the PackageInfo and returns false when the lookup fails. Until
 * one succeeds, the getters return null or -1.
 */
package net.zennomex.core.Files;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class APK {

    private PackageManager packMan = null;
    private PackageInfo packInfo = null;

    public APK(Context activity) {
        packMan = activity.getPackageManager();
    }

    public boolean setPackageName(String packName) {
        try {
            // Flags 0 fetch the basic PackageInfo only. On failure packInfo keeps its earlier
            // value, null if there was none.
            packInfo = packMan.getPackageInfo(packName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public String getVersionName() {
        if (packInfo != null)
            return packInfo.versionName;
        else
            return null;
    }

    public int getVersionCode() {
        if (packInfo != null)
            return packInfo.versionCode;
        else
            return -1;
    }

    public String getLabel() {
        return (String) packMan.getApplicationLabel(getApplicationInfo());
    }

    public ApplicationInfo getApplicationInfo() {
        if (packInfo != null)
            return packInfo.applicationInfo;
        else
            return null;
    }
}
