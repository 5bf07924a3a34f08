/*
 * Shared constants: the app page size and the request codes for install and uninstall results.
 */
package net.zennomex.appstore;

public class Constants {

    // resource config
    public static final int APP_PAGE_LIMIT = 14;

    // request code
    public static final int APP_INSTALL_REQUEST = 20171;
    public static final int APP_UNINSTALL_REQUEST = 20172;
}
