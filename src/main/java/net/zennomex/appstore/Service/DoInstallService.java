package net.zennomex.appstore.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service MyAppsActivity binds while it lists updates.
 */
public class DoInstallService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new DoInstallServiceBind();
    }
}
