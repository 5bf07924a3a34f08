/*
 * Self-typed application base; onCreate only calls the superclass, and setActivity does nothing
 * here, leaving any handling to subclasses.
 */
package net.zennomex.core;

import android.app.Activity;
import android.app.Application;

/**
 * 
 * Application to extend all other applications
 *
 */
public class BaseApplication<T extends BaseApplication<T>> extends Application {

    public BaseApplication() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
    public void setActivity(Activity activity){
        
    }
}
