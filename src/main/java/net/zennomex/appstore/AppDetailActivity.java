/*
 * Shows one store app, chosen by the "appId" extra, and lets the user install, update, open,
 * uninstall or rate it. onCreate checks the network and shows a blocking progress dialog. It then
 * gets a device id, from the extras or by registering through Bootstap, and only after that calls
 * queryApp, which fetches the app and hands it to renderToView to fill the views and pick the
 * buttons. Package-added and package-removed broadcasts reach the shared Callback list, and the
 * handler registered here redraws from the cached appModel. The static instance, the receivers and
 * that handler are released in onDestroy.
 */
package net.zennomex.appstore;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import net.zennomex.appstore.Adapter.AdvBottomAdapter;
import net.zennomex.appstore.Adapter.AppPhotosAdapter;
import net.zennomex.appstore.Api.Apps;
import net.zennomex.appstore.Api.Commercial;
import net.zennomex.appstore.Fragments.DialogRatingFragment;
import net.zennomex.appstore.Fragments.ProgressDialogFragment;
import net.zennomex.appstore.Helper.ImageHelper;
import net.zennomex.appstore.Receiver.AppReceiver;
import net.zennomex.appstore.System.Device;
import net.zennomex.appstore.System.Log;
import net.zennomex.appstorecore.Models.AdvertiseModel;
import net.zennomex.appstorecore.Models.AppModel;
import net.zennomex.appstorerx.Package.AppInstall;
import net.zennomex.core.Files.APK;
import net.zennomex.core.Receiver.NetworkStatusReceiver;
import net.zennomex.googleanalytics.Analytics;
import net.zennomex.modelrx.DisposableManager;
import net.zennomex.modelrx.Model;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppDetailActivity extends BaseActivity {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity; Toasts
     * and the not-found dialog use it as their context.
     */
    private static AppDetailActivity instance;
    /**
     * Stays null when the extras carry no "appId"; queryApp then shows the not-found dialog
     * instead of fetching.
     */
    private String appId = null;
    /**
     * Comes from the extras, or from Bootstap.getDeviceId after a successful registration; the
     * rating dialog receives it.
     */
    private String deviceId;
    /**
     * Only created when the network check passes and the extras hold an appId, so onDestroy tests
     * it for null before unregistering.
     */
    private AppReceiver appReceiver;
    private net.zennomex.appstore.Callback.AppReceiverCallback appReceiverCallback;
    /**
     * Created only when onCreate finds a connection; renderToView dismisses it, and lockApp keeps
     * it on screen with a new message.
     */
    private ProgressDialogFragment progressDialog = null;
    private Bootstap mBootstap;
    /**
     * Created by queryApp, so it is null until then; onResume checks for that.
     */
    protected AppInstall mAppInstall;
    /**
     * Built once by alert(String) and reused, so later alerts only replace the message.
     */
    protected AlertDialog.Builder mBuilder;
    private Device device;
    protected NetworkStatusReceiver mReceiver;
    /**
     * Null until queryApp parses a response; the package-broadcast handler ignores events while it
     * is null.
     */
    private AppModel appModel;

    public static AppDetailActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_detail);

        // Set first, because the dialogs and callbacks started below refer to getInstance().
        instance = this;

        // check network status
        NetworkStatusReceiver.getNetworkStatus(AppDetailActivity.this);
        // network receiver
        mReceiver = new NetworkStatusReceiver();
        // Registered whether or not a connection exists, which is why onDestroy unregisters it
        // without a check.
        registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Losing the connection while this screen is up brings back the network dialog; regaining
        // it does nothing here.
        NetworkStatusReceiver.setCallback(new NetworkStatusReceiver.Callback() {
            @Override
            public void isConnect() {
            }

            @Override
            public void isDisconnect() {
                showDialogNetwork();
            }
        });

        // With no connection, checkNetwork has already shown the network dialog, nothing below
        // runs, and appReceiver stays null.
        if (checkNetwork()) {
            Application.get().setActivity(instance);

            progressDialog = new ProgressDialogFragment();
            mBootstap = new Bootstap(this);


            progressDialog.setMessage(getString(R.string.lang_appDetail_message_loadapp));
            progressDialog.setCancelable(false);
            // Not cancelable, so it blocks the screen until renderToView calls hideProgressDialog
            // or lockApp rewrites its message.
            progressDialog.show(getFragmentManager(), "dialog");

            device = new Device();

            Bundle bundle = getIntent().getExtras();
            // Extras without "appId" end the activity through the finish() in the else branch
            // below.
            if (bundle.containsKey("appId")) {
                appId = bundle.getString("appId");
                bundle.getInt("itemPostion");
                deviceId = bundle.getString("deviceId");



                // With no deviceId in the extras, the device is registered first, and queryApp
                // runs only from the success callback.
                if (deviceId == null) {
                    mBootstap.registerDevice(new Bootstap.CallbackRegisterDevice() {
                        @Override
                        public void before() {
                            progressDialog.setMessage(getString(R.string.lang_processDialogMessage_registerDevice));
                        }

                        @Override
                        public void success() {
                            // The id is read back from shared preferences, where registerDevice
                            // saved it.
                            deviceId = mBootstap.getDeviceId();
                            queryApp();
                        }

                        @Override
                        public void isError(Throwable e) {
                            // errorType 1 is handled like a lost connection, with the network
                            // dialog; every other error shows the not-found dialog.
                            if (Model.errorType(e) == 1) {
                                showDialogNetwork();
                            } else {
                                appNotFound();
                            }

                        }

                        @Override
                        public void isDeviceLock() {
                            // A locked device never reaches queryApp; lockApp leaves only an exit
                            // button.
                            lockApp();
                        }
                    });
                } else {
                    queryApp();
                }

                // Both handlers act only on the shown app, once queryApp has loaded it. The redraw
                // switches the buttons to the new install state.
                appReceiverCallback = new net.zennomex.appstore.Callback.AppReceiverCallback() {
                    private boolean isShownApp(String packageName) {
                        return appModel != null && appModel.getAttributes().getPackageName().equals(packageName);
                    }

                    @Override
                    public void onInstall(String packageName) {
                        if (!isShownApp(packageName)) return;
                        // mAppInstall is not null here: appModel is only set by queryApp's
                        // callback, and queryApp creates mAppInstall before fetching.
                        mAppInstall.deleteFile();

                        Analytics.get().analyticsSendTracker(
                                "Install: " + appModel.getName(),
                                "app",
                                "install");
                        Toast.makeText(AppDetailActivity.getInstance(), R.string.lang_appDetail_installed, Toast.LENGTH_LONG).show();
                        // Only re-renders from the cached appModel; the activity is not recreated
                        // and nothing is fetched again.
                        restartActivity();
                    }

                    @Override
                    public void onUninstall(String packageName) {
                        if (!isShownApp(packageName)) return;
                        Analytics.get().analyticsSendTracker(
                                "UnInstall: " + appModel.getName(),
                                "app",
                                "uninstall");
                        Toast.makeText(AppDetailActivity.getInstance(), R.string.lang_appDetail_uninstalled, Toast.LENGTH_LONG).show();
                        restartActivity();
                    }
                };

                // Added to the process-wide list and taken off in onDestroy, so the list does not
                // keep a destroyed activity alive.
                net.zennomex.appstore.Callback.get().addAppReceiverCallback(appReceiverCallback);

                // install & uninstall receiver callback
                appReceiver = new AppReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
                // Package broadcasts carry a package: URI, and a filter without this scheme would
                // match none of them.
                filter.addDataScheme("package");
                registerReceiver(appReceiver, filter);
            } else {
                // No appId in the extras: nothing can be shown, so the activity closes.
                finish();
            }
        }

    }

    /**
     * The only button closes the activity, and the dialog cannot be cancelled, so the user has to
     * leave through it.
     */
    synchronized protected void appNotFound() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AppDetailActivity.getInstance());
        builder.setTitle(getString(R.string.lang_alert_title));
        builder.setPositiveButton(getString(R.string.lang_alert_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.lang_alert_app_notfound));
        builder.show();
    }

    /**
     * Resolves the string resource and passes it on to alert(String).
     */
    protected AlertDialog.Builder alert(int resId) {
        return alert(getString(resId));
    }

    /**
     * The title and dismiss button are set on the first call only; each call then replaces the
     * message and shows a new dialog from the same builder.
     */
    protected AlertDialog.Builder alert(String message) {

        if (null == mBuilder) {
            mBuilder = new AlertDialog.Builder(this);
            mBuilder.setTitle(getString(R.string.lang_alert_title));
            mBuilder.setPositiveButton(getString(R.string.lang_alert_cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        mBuilder.setMessage(message);
        mBuilder.show();
        return mBuilder;

    }

    /**
     * OK ends the whole process with System.exit(0); the progress dialog stays underneath with its
     * spinner hidden and the lock message, so the screen stays blocked.
     */
    synchronized private void lockApp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.lang_alert_title));
        builder.setPositiveButton(getString(R.string.lang_alert_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.exit(0);
            }
        });
        builder.setMessage(getString(R.string.lang_alert_deviceLock_msg));
        builder.show();

        progressDialog.hideProgressBar();
        progressDialog.setMessage(getString(R.string.lang_alert_deviceLock_msg));
    }

    protected void hideProgressDialog() {
        // Dismisses only when the fragment is set to show as a dialog.
        if (progressDialog.getShowsDialog()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        final RelativeLayout layout_advBottom = findViewById(R.id.appDetail_layout_advBottom);
        // Posting runs after the layout pass, so getWidth and getHeight return measured sizes and
        // not the zeros they give before layout.
        layout_advBottom.post(new Runnable() {
            @Override
            public void run() {
                Log.d(layout_advBottom.getWidth());
                Log.d(layout_advBottom.getHeight());
                advBottomAnimation(layout_advBottom.getWidth(), layout_advBottom);
            }
        });


    }

    /**
     * Fetches bottom ads, reads the "Array" field into AdvertiseModel objects and gives a
     * non-empty list to the ViewPager's adapter. A missing field, an unreadable array or an empty
     * list leaves the pager as it is; request errors are only printed.
     */
    synchronized private void advBottomAnimation(final int width, final RelativeLayout layout) {
        Commercial mCom = new Commercial(AppDetailActivity.this);

        mCom.findBottom(new Model.Callback() {
            private List<AdvertiseModel> advertiseModels = null;

            @Override
            public void onSuccess(JSONObject response) {

                if (response.has("Array")) {
                    JSONArray dataArray = null;
                    try {
                        dataArray = response.getJSONArray("Array");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (dataArray != null) {
                        Gson gson = new Gson();
                        // The TypeToken keeps the List element type, so Gson builds AdvertiseModel
                        // objects rather than generic maps.
                        advertiseModels = gson.fromJson(dataArray.toString(), new TypeToken<List<AdvertiseModel>>() {
                        }.getType());
                        if (advertiseModels.size() > 0) {
                            ViewPager vp_bottomAdv = findViewById(R.id.appDetail_vp_advBottom);
                            vp_bottomAdv.setAdapter(new AdvBottomAdapter(AppDetailActivity.instance, vp_bottomAdv, advertiseModels));
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Fetches the app by the "id" parameter. A response with an "array" object becomes appModel
     * and is rendered; a response without one, or a null appId, shows the not-found dialog. Errors
     * are split the same way as in device registration: errorType 1 brings the network dialog and
     * anything else the not-found dialog.
     */
    synchronized protected void queryApp() {
        if (appId != null) {
            Log.d("appID", appId);
            // Created before the request, so the install, update and package-broadcast paths can
            // use it once rendering has happened.
            mAppInstall = new AppInstall(AppDetailActivity.this);
            mAppInstall.setReturnResult(true);

            // fetch data app
            Apps apps = new Apps(this);
            apps.setParam("id", appId);
            apps.findFirst(new Model.Callback() {
                @Override
                public void onSuccess(JSONObject response) {
                    JSONObject arrayObject = null;
                    try {
                        // A response without "array" makes this throw; the exception is printed
                        // and arrayObject stays null, which leads to the not-found dialog.
                        arrayObject = response.getJSONObject("array");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (arrayObject != null) {
                        Gson gson = new Gson();
                        appModel = gson.fromJson(arrayObject.toString(), AppModel.class);
                        renderToView(appModel);
                    } else {
                        // app not found
                        appNotFound();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    if (Model.errorType(e) == 1) {
                        showDialogNetwork();
                    } else {
                        appNotFound();
                    }
                }
            });
        } else {
            appNotFound();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the app receiver is only registered when the app could be loaded
        if (appReceiver != null) {
            unregisterReceiver(appReceiver);
        }
        // Always registered in onCreate, so no null check is needed.
        unregisterReceiver(mReceiver);
        net.zennomex.appstore.Callback.get().remove(appReceiverCallback);
        DisposableManager.get().clear();
        // Cleared only when it is still this object, so an instance already set by a newer
        // AppDetailActivity is kept.
        if (instance == this) instance = null;
    }

    /**
     * Called on first load and again after every install or uninstall. All buttons are hidden
     * first, and then one branch picks what to show. If the device SDK is below the app's minimum,
     * only the "can't install" text shows. If the package is missing, Install shows. If the
     * package is installed, Open shows (except for this store itself), plus Update when the
     * installed versionCode is lower than the store's, otherwise Uninstall. For example, installed
     * 5 and store 7 shows Open and Update but no Uninstall.
     */
    synchronized private void renderToView(final AppModel appModel) {
        this.appModel = appModel;
        if (appModel != null) {
            // icon
            String appIcon = null;
            // With an empty icon list, appIcon stays null and ImageHelper gets null.
            if (appModel.getIcons().size() > 0) {
                appIcon = "http://appstore.example/uploads/app/" + appModel.getIcons().get(0);
            }
            ImageView iv_appIcon = findViewById(R.id.appDetail_iv_appIcon);
            ImageHelper.AppIconRender(this, iv_appIcon, appIcon);

            // name
            TextView txt_appName = findViewById(R.id.appDetail_txt_appName);
            txt_appName.setText(appModel.getName());

            // version name

            TextView txt_appVersionName = findViewById(R.id.appDetail_txt_appVersionName);
            txt_appVersionName.setText(appModel.getAttributes().getVersionName());

            // description
            TextView txt_appDescription = findViewById(R.id.appDetail_txt_appDescription);
            txt_appDescription.setText(appModel.getSmallText());

            // photos
            RecyclerView appPhotoList = findViewById(R.id.appDetail_rv_appPhotos);
            appPhotoList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            AppPhotosAdapter mAppPhotosAdapter = new AppPhotosAdapter(this, appModel.getPhotos());
            appPhotoList.setAdapter(mAppPhotosAdapter);

            // button
            Button btn_install = findViewById(R.id.appDetail_btn_appInstall);
            // Hiding every button first keeps a redraw after an install or uninstall from leaving
            // buttons of the old state visible.
            btn_install.setVisibility(View.GONE);

            Button btn_open = findViewById(R.id.appDetail_btn_appOpen);
            btn_open.setVisibility(View.GONE);

            Button btn_update = findViewById(R.id.appDetail_btn_appUpdate);
            btn_update.setVisibility(View.GONE);

            Button btn_uninstall = findViewById(R.id.appDetail_btn_appUninstall);
            btn_uninstall.setVisibility(View.GONE);

            TextView txt_disbaleInstall = findViewById(R.id.txt_disbale_install);
            txt_disbaleInstall.setVisibility(View.GONE);

            final String packageName = appModel.getAttributes().getPackageName();
            // For example, SDK 21 against a minimum of 23 fails this test, and only the
            // disabled-install text is shown.
            if (Build.VERSION.SDK_INT >= appModel.getAttributes().getMinSdkLevel()) {
                if (device.isAppInstalled(packageName)) {

                    APK installedApk = new APK(this);
                    installedApk.setPackageName(packageName);

                    // True when the listed app is this store itself; it gets no Open button, and
                    // when it is current, focus goes to Uninstall.
                    boolean myApp = getPackageName().equals(packageName);

                    if (!myApp) {
                        btn_open.setVisibility(View.VISIBLE);
                        btn_open.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PackageManager manager = getPackageManager();
                                try {
                                    Intent intent = manager.getLaunchIntentForPackage(packageName);
                                    // getLaunchIntentForPackage returns null for a package without
                                    // a launcher activity; throwing here sends that case to the
                                    // same alert as a missing package.
                                    if (intent == null) {
                                        throw new PackageManager.NameNotFoundException();
                                    }
                                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                    startActivity(intent);
                                } catch (PackageManager.NameNotFoundException e) {
                                    alert(R.string.lang_cannot_open_app);
                                }
                            }
                        });
                    }

                    // Update and Uninstall never show together: an older installed version gives
                    // Update, and an equal or newer one gives Uninstall.
                    if (installedApk.getVersionCode() < appModel.getAttributes().getVersionCode()) {
                        btn_update.setVisibility(View.VISIBLE);
                        btn_update.setFocusable(true);
                        btn_update.setFocusableInTouchMode(true);
                        // The button chosen in each branch takes focus, in touch mode as well.
                        btn_update.requestFocus();
                        btn_update.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                btnUpdateOnClick(view);
                            }
                        });
                    } else {

                        // set focus for open or uninstall button
                        if (!myApp) {
                            btn_open.setFocusable(true);
                            btn_open.setFocusableInTouchMode(true);
                            btn_open.requestFocus();

                        } else {
                            btn_uninstall.setFocusable(true);
                            btn_uninstall.setFocusableInTouchMode(true);
                            btn_uninstall.requestFocus();
                        }

                        btn_uninstall.setVisibility(View.VISIBLE);
                        btn_uninstall.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                btnUninstallOnClick(view);
                            }
                        });
                    }
                } else {
                    btn_install.setVisibility(View.VISIBLE);

                    btn_install.setFocusable(true);
                    btn_install.setFocusableInTouchMode(true);
                    btn_install.requestFocus();

                    btn_install.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            btnInstallOnclick(view);
                        }
                    });
                }
            } else {
                txt_disbaleInstall.setVisibility(View.VISIBLE);
            }

            Button btn_rating = findViewById(R.id.appDetail_btn_appRating);
            btn_rating.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogRatingFragment fragment = new DialogRatingFragment();
                    Bundle bundle = new Bundle();
                    // The rating dialog gets the app's id and this device's id through its
                    // arguments.
                    bundle.putString("appId", appModel.getId().get$id());
                    bundle.putString("deviceId", deviceId);
                    fragment.setArguments(bundle);
                    fragment.show(getSupportFragmentManager(), "dialog");
                }
            });

            RatingBar rb_rating = findViewById(R.id.appDetail_rb_appRating);
            rb_rating.setRating(appModel.getRatingValues().getRating());

            // In a RatingBar's progress drawable, layer 0 is the background and layer 2 is the
            // filled progress, so empty stars turn white and filled stars turn yellow.
            LayerDrawable stars = (LayerDrawable) rb_rating.getProgressDrawable();
            stars.getDrawable(0).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(2).setColorFilter(getResources().getColor(R.color.appYellow), PorterDuff.Mode.SRC_ATOP);

            // set download count
            TextView txt_downloadCount = findViewById(R.id.appDetail_txt_appDownloadCount);
            txt_downloadCount.setText(Integer.toString(appModel.getInstallCount()));

            // hide process dialog
            hideProgressDialog();
        } else {
            // A null model closes the activity.
            finish();
        }
    }

    /**
     * Shared by Install and Update, because AppInstall.install is used for both; nothing happens
     * while appModel is null.
     */
    synchronized private void btnInstallOnclick(View view) {
        Log.d("Install app onClick !!!");
        if (appModel != null) {
            mAppInstall.install(appModel);
        }
    }

    synchronized private void btnUninstallOnClick(View view) {
        Log.d("Uninstall app onClick !!!");

        // uninstall app
        Intent intent = new Intent(Intent.ACTION_DELETE,
                Uri.fromParts("package", appModel.getAttributes().getPackageName(), null));

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    synchronized private void btnUpdateOnClick(View view) {
        Log.d("Update app onClick !!!");
        btnInstallOnclick(view);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // check install permissions
        if (checkNetwork()) {
            // Either field can still be null, after a failed network check in onCreate or before
            // queryApp has run.
            if (mBootstap != null) {
                mBootstap.checkPermission();
            }
            if (mAppInstall != null) {
                mAppInstall.checkPermission();
            }
        }
    }

    /**
     * Redraws from the cached appModel without fetching again, so the rating and download count
     * keep their loaded values.
     */
    synchronized public void restartActivity() {
        renderToView(appModel);
    }

    @Override
    synchronized public boolean checkNetwork() {
        if (NetworkStatusReceiver.isConnected()) {
            return true;
        }
        showDialogNetwork();
        return false;
    }
}
