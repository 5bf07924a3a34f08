package net.zennomex.appstore.Service;

import android.os.Binder;

/**
 * The binder DoInstallService hands to its clients.
 */
public class DoInstallServiceBind extends Binder {
}
