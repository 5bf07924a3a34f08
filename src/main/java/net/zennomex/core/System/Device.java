/*
 * Gives access to EasyDeviceInfo's id, device and app modules. Each module is built once, on first
 * request, from the Context passed to the constructor, and is then reused by this instance.
 */
package net.zennomex.core.System;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import github.nisrulz.easydeviceinfo.base.EasyAppMod;
import github.nisrulz.easydeviceinfo.base.EasyDeviceMod;
import github.nisrulz.easydeviceinfo.base.EasyIdMod;

public class Device {
    private EasyIdMod easyIdMod = null;
    private EasyDeviceMod easyDeviceMod = null;
    private EasyAppMod easyAppMod = null;
    private Context ctx;

    public Device(Context mContext) {
        ctx = mContext;
    }

    public EasyIdMod getEasyIdMod(){
        if(easyIdMod == null){
            easyIdMod = new EasyIdMod(ctx);
        }

        return easyIdMod;
    }

    public String getAndroidId(){
        // Called for its side effect: it makes sure easyIdMod is built before it is dereferenced
        // below.
        getEasyIdMod();

        return easyIdMod.getAndroidID();
    }

    public String getPseudoUniqueID(){
        getEasyIdMod();

        return easyIdMod.getPseudoUniqueID();
    }

    public EasyDeviceMod getEasyDeviceMod(){
        if(easyDeviceMod == null){
            easyDeviceMod = new EasyDeviceMod(ctx);
        }

        return easyDeviceMod;
    }

    public EasyAppMod getEasyAppMod(){
        if(easyAppMod == null){
            easyAppMod = new EasyAppMod(ctx);
        }

        return easyAppMod;
    }

    public boolean isAppInstalled(String package_name){
        getEasyAppMod();

        boolean app_installed = easyAppMod.isAppInstalled(package_name);

        // If the library reports the package absent, a leanback launch intent on Lollipop or later
        // still counts as installed, so packages launchable only from a TV launcher are found.
        if(!app_installed) {
            // Check leanback supports
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent intent = ctx.getPackageManager().getLeanbackLaunchIntentForPackage(package_name);
                if (intent != null) {
                    app_installed = true;
                }
            }
        }
        return app_installed;
    }
}
