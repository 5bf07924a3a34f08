package net.zennomex.core;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;

/**
 * 
 * Application to extend all other applications
 *
 */
public class BaseApplication<T extends BaseApplication<T>> extends Application {

    /**
     * Self-typed like BaseActivity; the parameter lets subclasses name their own type.
     */
    public BaseApplication() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/";
    }
    public void setActivity(Activity activity){
        
    }
}
