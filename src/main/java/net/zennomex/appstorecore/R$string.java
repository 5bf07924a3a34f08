/*
 * Integer ids of the string resources this package reads through Activity.getString, such as the
 * server prefix and the alert texts.
 */
package net.zennomex.appstorecore;

public final class R$string {
    /**
     * Server prefix that InstallAbstract puts in front of relative download links.
     */
    public static final int apiServer = 2131755036;
    public static final int lang_alert_app_notfoundApk = 2131755075;
    public static final int lang_alert_download_FileNotFoundException = 2131755079;
    public static final int lang_alert_download_SecurityException = 2131755080;
    public static final int lang_alert_download_SocketException = 2131755081;
    public static final int lang_alert_ok = 2131755082;
    public static final int lang_alert_title = 2131755084;
    public static final int lang_appDetail_appDownloading = 2131755085;
}
