package net.zennomex.appstore.Models;

/**
 * A package that was just installed (installed true) or removed.
 */
public class AppReceiverModel {
    private final boolean installed;
    private final String packageName;

    public AppReceiverModel(boolean installed, String packageName) {
        this.installed = installed;
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
