package net.zennomex.appstorecore.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Package facts of a store app: what it installs as and the lowest SDK it runs on.
 */
public class AppAttributesModel {
    @SerializedName("PackageName")
    private String packageName;
    @SerializedName("VersionCode")
    private int versionCode;
    @SerializedName("VersionName")
    private String versionName;
    @SerializedName("MinSdkLevel")
    private int minSdkLevel;

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getMinSdkLevel() {
        return minSdkLevel;
    }
}
