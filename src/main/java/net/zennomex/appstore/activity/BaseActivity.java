/*
 * Adds app-level behaviour on top of the core BaseActivity. On create it registers the default
 * permissions plus external storage read and write, and runs the checker only if some are missing.
 * The permission result either calls the onHasPermission hook or shows a dialog pointing to app
 * settings. A network loss arms a delayed check that shows the network dialog, and reconnecting
 * cancels it. Speech results and the update check go through one activity-scoped ShareViewModel,
 * created lazily by getShareViewModel.
 */
package net.zennomex.appstore.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import java.util.ArrayList;

import net.zennomex.appstore.Fragments.BaseFragment;
import net.zennomex.appstore.Fragments.BaseViewModel;
import net.zennomex.appstore.Fragments.ShareViewModel;
import net.zennomex.appstore.R;
import net.zennomex.appstore.View.CustomAlertDialog;
import net.zennomex.appstorecore.Models.AppModel;
import net.zennomex.appstorerx.Package.AppInstall;
import net.zennomex.appstorerx.Package.Update;
import net.zennomex.core.Receiver.NetworkStatusReceiver;
import net.zennomex.core.System.Permission;
import net.zennomex.modelrx.DisposableManager;

/**
 * T is the concrete subclass, so replaceFragment can return it for chained calls.
 */
public abstract class BaseActivity<T extends BaseActivity> extends net.zennomex.core.activity.BaseActivity<T> {

    private CustomAlertDialog mDialogPermission;
    protected Permission mPermission;
    private Handler mHandlerNetwork;
    private Runnable mRunnableNetwork;
    private Update mUpdateApp;
    private CustomAlertDialog mDialogAppUpdate;
    private AppInstall mAppInstall;
    protected ShareViewModel mShareViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPermission = new Permission(this);
        mPermission.addDefault();
        mPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (mPermission != null && !mPermission.hasPermision()) {
            mPermission.checker();
        }
    }

    public <VM extends BaseViewModel> VM getViewModel(Class<VM> viewModelClass) {
        // The provider is scoped to this activity, so every caller asking for the same class gets
        // the same instance while the activity lives.
        return ViewModelProviders.of(this).get(viewModelClass);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the subscriptions held by the DisposableManager singleton and drops any pending
        // network check, so the delayed runnable cannot fire after destroy.
        DisposableManager.get().clear();
        if (mHandlerNetwork != null) {
            mHandlerNetwork.removeCallbacks(mRunnableNetwork);
            mHandlerNetwork = null;
            mRunnableNetwork = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 21272 is handled here; any other code goes to super and nothing more.
        if (requestCode == 21272) {
            boolean hasResult = true;
            // A single denied entry is enough to show the settings dialog. An empty permissions
            // array never enters the loop, so hasResult stays true and onHasPermission runs.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasResult = false;
                    break;
                }
            }
            if (hasResult) {
                onHasPermission();
            } else {
                showDialogAppPermission();
            }
        }
    }


    protected void showDialogAppPermission() {
        // Built on the first denial and reused after that. The negative button opens this
        // package's settings page, and the positive button only closes the dialog.
        if (mDialogPermission == null) {
            mDialogPermission = newDialog();
            mDialogPermission.setTextViewTitle(R.string.lang_alert_title);
            mDialogPermission.setTextViewMessage(R.string.permission_msg_1);
            mDialogPermission.setButtonNegative(R.string.permission_msg_1_button, v -> {
                openAppSetting(getPackageName());
                mDialogPermission.dismiss();
            });
            mDialogPermission.setButtonPositive(R.string.lang_alert_btn_destroy, v -> {
                mDialogPermission.dismiss();
            });
        }
        mDialogPermission.show();
    }

    @Override
    protected int getFragmentId() {
        return R.id.main_container;
    }

    /**
     * Empty by default; subclasses override it to continue once every requested permission is
     * granted.
     */
    protected void onHasPermission() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is treated as a speech-recognition result, and it is used only on
        // RESULT_OK with non-null data. The extracted list itself can still be null if the extra
        // is absent.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            OnResultSpeech(result);
        }
    }

    protected void OnResultSpeech(ArrayList<String> result) {
        try {
            // Publishes the recognised phrases through the shared ViewModel so that any observer,
            // such as a fragment, receives them.
            getShareViewModel().setRecognizer(result);
        } catch (Exception e) {

        }

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The Menu key release is reported as consumed, so it never reaches the superclass
        // handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public ShareViewModel getShareViewModel() {
        // Created on first use and cached. Because it uses the same activity-scoped provider as
        // getViewModel, both calls return the same instance.
        if (mShareViewModel == null) {
            mShareViewModel = ViewModelProviders.of(this).get(ShareViewModel.class);
        }
        return mShareViewModel;
    }

    @Override
    public void isNetworkConnect() {
        // Reconnecting closes the network dialog if it is showing and cancels any check still
        // waiting to run.
        if (mDialogNetwork != null && mDialogNetwork.getDialog().isShowing()) {
            mDialogNetwork.dismiss();
        }
        if (mHandlerNetwork != null) {
            mHandlerNetwork.removeCallbacks(mRunnableNetwork);
        }

    }

    @Override
    public void isNetworkDisconnect() {
        // The handler and runnable are created on the first disconnect and reused after that. Each
        // later disconnect removes the queued runnable and posts it again, which restarts the
        // 15000 ms delay. For example, disconnects at 0 s and 10 s give a single check at 25 s.
        if (mHandlerNetwork == null) {
            mHandlerNetwork = new Handler();
            mRunnableNetwork = () -> {
                // When it fires, the runnable re-checks the connection, so a link that came back
                // without a connect callback shows no dialog.
                if (!NetworkStatusReceiver.isConnected()) {
                    showDialogNetwork();
                }
                mHandlerNetwork.removeCallbacks(mRunnableNetwork);
            };
        } else {
            mHandlerNetwork.removeCallbacks(mRunnableNetwork);
        }
        mHandlerNetwork.postDelayed(mRunnableNetwork, 15000);
    }

    public T replaceFragment(BaseFragment fragment, boolean addToBackStack) {
        // The cast makes the call resolve to the Fragment overload rather than to this method,
        // which would otherwise call itself forever.
        replaceFragment((Fragment) fragment, addToBackStack);
        return (T) this;
    }

    @Override
    public CustomAlertDialog newDialog() {

        // Every dialog is bound to getSelf(), and the permission and update dialogs in this class
        // are built through here.
        return new CustomAlertDialog(getSelf());
    }

    protected void installFormHDPLAYSTORE(String url) {
        // Each install creates a fresh AppInstall and replaces the previous one in the field.
        mAppInstall = new AppInstall(getSelf());
        mAppInstall.install(url);
    }

    public void installFormServer(String url) {
        installFormHDPLAYSTORE(url);
    }

    protected void initCheckAppUpdate() {
        // Runs each time the shared date value emits. The Update helper is created only on the
        // first emission, with 21600000L as its constructor argument.
        getShareViewModel().getOnReceiverDate().observe(this, (date) -> {
            if (mUpdateApp == null) {
                mUpdateApp = new Update(this, 21600000L) {
                    @Override
                    protected void updateApp(AppModel model) {
                        // The update dialog is built on the first call and shown again on later
                        // calls, its update button set to this call's model.
                        if (mDialogAppUpdate == null) {
                            mDialogAppUpdate = newDialog();
                            mDialogAppUpdate.setTextViewTitle(R.string.lang_alert_title);
                            mDialogAppUpdate.setButtonNegative(R.string.main_activity_btn_update_late, v -> {
                                mDialogAppUpdate.dismiss();
                            });
                            mDialogAppUpdate.getDialog().setCancelable(true);
                            mDialogAppUpdate.setTextViewMessage(getString(R.string.main_activity_msg_2));
                        }
                        mDialogAppUpdate.setButtonPositive(R.string.main_activity_btn_update_now, v -> {
                            download(model);
                            mDialogAppUpdate.dismiss();
                        });
                        mDialogAppUpdate.show();
                    }
                };
            }
            // The check runs only when the helper reports an update and the device is connected;
            // otherwise the emission is ignored.
            if (mUpdateApp.hasUpdate() && NetworkStatusReceiver.isConnected()) {
                mUpdateApp.checkAppUpDate();
            }
        });
    }
}
