/*
 * Lists installed launcher apps for which the server reports a newer version. onCreate binds
 * DoInstallService, registers an install callback, then calls checkUpdate. checkUpdate sends the
 * package name of each launchable activity to the Apps API and parses the "array" reply into
 * AppModel objects with Gson. doCheck keeps the apps whose installed version code is lower, stores
 * their count in shared preferences, sets the title and builds the list adapter. When an install
 * of a listed package is reported, the list is redrawn and the stored count goes down by one.
 * onDestroy unbinds the service and removes the callback.
 */
package net.zennomex.appstore;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.zennomex.appstore.Adapter.MyAppsListAdapter;
import net.zennomex.appstore.Api.Apps;
import net.zennomex.appstore.Callback.AppReceiverCallback;
import net.zennomex.appstore.Service.DoInstallService;
import net.zennomex.appstore.Service.DoInstallServiceBind;
import net.zennomex.appstorecore.Models.AppModel;
import net.zennomex.core.Files.APK;
import net.zennomex.modelrx.Model;

import org.json.JSONObject;

public class MyAppsActivity extends BaseActivity {
    /**
     * The same list object is handed to the adapter; doCheck clears and refills it.
     */
    private List<AppModel> mApps;
    private MyAppsListAdapter mAdapter;
    private DoInstallServiceBind mService;
    private int countUpdate = 0;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to the service's own binder type.
            mService = (DoInstallServiceBind) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

    private AppReceiverCallback  mCallback;

    public MyAppsActivity() {
        mApps = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_apps);

        bindService(new Intent(this, DoInstallService.class), mConnection,
                Context.BIND_AUTO_CREATE);

        mCallback = new AppReceiverCallback() {
            @Override
            public void onInstall(String packageName) {
                try {
                    for (AppModel app : mApps) {
                        // Each matching package redraws the list, and each row rereads its
                        // installed version, then lowers the stored count.
                        if (app.getAttributes().getPackageName().equals(packageName)) {
                            mAdapter.notifyDataSetChanged();
                            downUpdateCountUpdate();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onUninstall(String packageName) {

            }
        };

        Callback.get().addAppReceiverCallback(mCallback);

        checkUpdate();
    }

    private void checkUpdate() {
        Apps apps = new Apps(this);
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = getPackageManager();
        List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(mainIntent, 0);
        HashMap<String, String> hashMap = new HashMap<>();
        // Running index used to number the request keys.
        int i = 0;
        for (ResolveInfo resolveInfo : pkgAppsList) {
            try {
                // Keys come out as pkg["0"], pkg["1"] and so on; a package with several launcher
                // activities is sent once per activity.
                hashMap.put("pkg[\"" + i++ + "\"]", resolveInfo.activityInfo.packageName);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        apps.setParams(hashMap);
        apps.myApps(new Model.Callback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    Gson gson = new Gson();
                    // The reply must hold a JSON array under "array"; any parse failure is printed
                    // and the list stays as it was.
                    List<AppModel> models = gson.fromJson(jsonObject.getJSONArray("array").toString(), new TypeToken<List<AppModel>>() {
                    }.getType());
                    doCheck(models);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }


    // Cache
    private SharedPreferences getSharedPreferences() {
        return getSharedPreferences("net.zennomex.appstore.Receiver.CheckUpdateReceiver", MODE_PRIVATE);
    }

    /**
     * Reads the stored count under count_update_apps, defaulting to 0.
     */
    private int countUpdateCache() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences.getInt("count_update_apps", 0);
    }

    private synchronized void doCheck(List<AppModel> models) {
        APK apk = new APK(this);
        // Reset before counting so repeated checks do not add up.
        countUpdate = 0;
        mApps.clear();
        for (AppModel model : models) {
            if (!apk.setPackageName(model.getAttributes().getPackageName()))
                continue;

            if (apk.getVersionCode() >= model.getAttributes().getVersionCode())
                continue;

            countUpdate++;
            mApps.add(model);
        }
        // With no updates, neither the title nor an adapter is set.
        if (countUpdate > 0) {
            updateCountUpdate(countUpdate);
            setTitle();
            ListView listView = findViewById(R.id.my_apps_list);
            mAdapter = new MyAppsListAdapter(this, listView, mApps);
        }
    }

    private void setTitle() {
        TextView titleView = findViewById(R.id.myappsactivity_title);
        titleView.setText(getString(R.string.lang_myappsactivity_title, countUpdate));
    }

    public void updateCountUpdate(int count) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        // commit writes synchronously, and the field is kept equal to the stored value.
        sharedPreferences.edit().putInt("count_update_apps", count).commit();
        countUpdate = count;
    }

    public void downUpdateCountUpdate() {
        // Works from the stored count, not the field; for example, 3 becomes 2, and 0 is left
        // alone.
        int count = countUpdateCache();
        if (count > 0) {
            updateCountUpdate(--count);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(mConnection);
        // After removal, install events no longer reach this activity's list.
        Callback.get().remove(mCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
