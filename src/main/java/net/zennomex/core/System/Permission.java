/*
 * Collects runtime permissions not yet granted to the activity and asks the user for them in one
 * request. Callers build the list with add or addDefault, then call checker, which uses
 * hasPermision to drop permissions granted in the meantime before requesting the rest. The shared
 * instance from get keeps the activity given on its first call; activities passed to get later are
 * ignored.
 */
package net.zennomex.core.System;

import android.Manifest;
import android.app.Activity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

public class Permission {
    public static Permission instance = null;
    protected Activity mActivity = null;
    protected List<String> lPermission = new ArrayList<>();

    public Permission(Activity activity){
        mActivity = activity;
    }

    public static Permission get(Activity activity){
        if(instance == null){
            synchronized(Permission.class){
                if(instance == null){
                    instance = new Permission(activity);
                }
            }
        }

        return instance;
    }

    public Permission add(String permission){
        // Granted permissions and duplicates are skipped, so the list only holds pending, distinct
        // entries.
        if(!check(permission) && !lPermission.contains(permission)){
            lPermission.add(permission);
        }

        return this;
    }

    public Permission addDefault(){
        add(Manifest.permission.INTERNET);
        add(Manifest.permission.ACCESS_NETWORK_STATE);
        add(Manifest.permission.ACCESS_WIFI_STATE);

        return this;
    }

    protected boolean check(String permission){
        return (PermissionChecker.checkSelfPermission(mActivity, permission) == PermissionChecker.PERMISSION_GRANTED);
    }

    public boolean hasPermision(){
        List<String> lReqPermission = new ArrayList<>();
        boolean releaseGroup;

        // keep only the permissions that are still not granted
        for(String permission : lPermission){
            if(!check(permission)){
                lReqPermission.add(permission);
            }
        }

        // Replacing the list means a later call only rechecks what was still missing.
        lPermission = lReqPermission;
        releaseGroup = lPermission.size() <= 0;

        return releaseGroup;
    }

    public boolean checker(){
        return checker(0x5318);
    }

    public boolean checker(int REQUEST_CODE){
        boolean is = hasPermision();
        if(!is) {
            String[] permissions = lPermission.toArray(new String[]{});
            ActivityCompat.requestPermissions(mActivity, permissions, REQUEST_CODE);
            // Returns true when a request was sent, the opposite sense of hasPermision; false
            // means nothing was missing.
            return true;
        }

        return false;
    }
}
