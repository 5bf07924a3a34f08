/*
 * Base activity that subclasses extend with their own type as T, so fluent methods such as
 * replaceFragment and saveData return the concrete subclass. While resumed, it keeps the window in
 * sticky immersive mode and listens for connectivity broadcasts. On connection loss it shows the
 * network dialog, and on reconnect it closes it; onPause unregisters the receiver, and onDestroy
 * dismisses the dialogs it created. Dialogs are created lazily and reused: one loading dialog, one
 * shared message dialog, and separate exit and network dialogs. It also wraps fragment
 * replacement, activity-scoped SharedPreferences storage, settings intents and an
 * installed-package check.
 */
package net.zennomex.core.activity;

import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import net.zennomex.appstore.R;
import net.zennomex.core.Receiver.NetworkStatusReceiver;
import net.zennomex.core.View.CustomAlertDialog;
import net.zennomex.core.View.ProgressDialog;

public abstract class BaseActivity<T extends BaseActivity> extends AppCompatActivity {

    /**
     * A new receiver is created on each onResume and unregistered in onPause, so it is registered
     * only between those two callbacks.
     */
    protected NetworkStatusReceiver mReceiverNetwork;
    protected ProgressDialog mLoadingDialog;
    protected CustomAlertDialog mDialog;
    protected CustomAlertDialog mDialogNetwork;
    private CustomAlertDialog mDialogExit;

    /**
     * Both are cached on first use by getSharedPref and getEditor; the same editor serves every
     * saveData call.
     */
    private SharedPreferences.Editor editor = null;
    private SharedPreferences sharedPref = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideLoadingDialog();
        // A null entry means that dialog was never requested. A dialog left showing after the
        // activity is destroyed makes the window manager report a leaked window.
        for (CustomAlertDialog dialog : new CustomAlertDialog[]{mDialog, mDialogNetwork, mDialogExit}) {
            if (dialog != null) dialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        setSystemUiVisibility();
        registerReceiverNetwork();
    }

    protected void registerReceiverNetwork() {
        // Runs the base receiver's handling first, then chooses connect or disconnect from the
        // static isConnected state.
        mReceiverNetwork = new NetworkStatusReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                if (NetworkStatusReceiver.isConnected()) {
                    isNetworkConnect();
                } else {
                    isNetworkDisconnect();
                }
            }
        };

        // CONNECTIVITY_ACTION is a sticky broadcast, so registering delivers the current state
        // right away, and the network dialog appears on resume when offline.
        registerReceiver(mReceiverNetwork, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiverNetwork();
    }

    protected void unregisterReceiverNetwork() {
        // Null only if registerReceiverNetwork has not yet run.
        if (mReceiverNetwork != null) {
            unregisterReceiver(mReceiverNetwork);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The flags are reapplied on every focus change, since focus comes back after dialogs or
        // system panels close.
        setSystemUiVisibility();
    }

    protected void setSystemUiVisibility() {
        setSystemUiVisibility(false);
    }

    /**
     * Passing true skips installing the listener. The listener itself passes true, so reapplying
     * the flags from inside it does not set a new listener each time.
     */
    protected void setSystemUiVisibility(boolean pIsNoListener) {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                        View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        if (pIsNoListener == false) {
            // Re-apply immersive mode whenever the status bar comes back.
            decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
                // Example: when the user swipes the status bar in, visibility arrives without
                // SYSTEM_UI_FLAG_FULLSCREEN, the mask yields 0, and immersive mode is set again.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    setSystemUiVisibility(true);
                }
            });
        }
    }

    // -------------------------------------------------------------------------
    public void isNetworkConnect() {
        // Acts only on an existing, visible network dialog; a reconnect while no dialog is shown
        // does nothing.
        if (mDialogNetwork != null && mDialogNetwork.getDialog().isShowing()) {
            mDialogNetwork.dismiss();
        }
    }

    public void isNetworkDisconnect() {
        showDialogNetwork();
    }

    // ----- Fragment
    protected int getFragmentId() {
        return 0;
    }

    public T replaceFragment(Fragment pFrag, boolean pBack) {
        FragmentManager fragManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragManager.beginTransaction();

        // The class name serves as both the tag and the back-stack name, so findFragmentByTag with
        // that name finds the fragment of that class.
        transaction.replace(getFragmentId(), pFrag, pFrag.getClass().getName());

        if (pBack) {
            transaction.addToBackStack(pFrag.getClass().getName());
        }
        // Allowing state loss lets this run after onSaveInstanceState without an exception. The
        // cost is that the change can be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();

        return getSelf();
    }

    protected Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(getFragmentId());
    }

    // ----- Loading Dialog
    public ProgressDialog newLoadingDialog() {
        return new ProgressDialog(getSelf());
    }

    /**
     * Creates the dialog on first use. A visible one is dismissed first, so the caller
     * reconfigures it from a closed state.
     */
    public ProgressDialog getLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = newLoadingDialog();
        }

        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

        return mLoadingDialog;
    }

    public ProgressDialog showLoadingDialog(int resMsg) {
        return showLoadingDialog(resMsg, null);
    }

    public ProgressDialog showLoadingDialog(int resMsg, OnCancelListener listenerCancel) {
        return showLoadingDialog(null, getString(resMsg), listenerCancel);
    }

    public ProgressDialog showLoadingDialog(String pTitle, String pMsg, OnCancelListener listenerCancel) {
        // Called for its side effect of creating or closing mLoadingDialog; the dialog is then
        // reached through the field.
        getLoadingDialog();
        mLoadingDialog.setMessage(pMsg);
        // A null title leaves in place any title an earlier call set.
        if (pTitle != null) {
            mLoadingDialog.setTitle(pTitle);
        }

        mLoadingDialog.show();
        mLoadingDialog.setOnCancelListener(listenerCancel);

        // Back press or an outside touch can cancel the dialog only when a cancel listener is
        // given; without one, only hideLoadingDialog closes it.
        if (listenerCancel != null) {
            mLoadingDialog.setCancelable(true);
        } else {
            mLoadingDialog.setCancelable(false);
        }
        return mLoadingDialog;
    }

    public ProgressDialog hideLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        return mLoadingDialog;
    }

    // ----- Dialog
    public CustomAlertDialog newDialog() {
        return new CustomAlertDialog(getSelf());
    }

    /**
     * Uses the same lazy-create and close-if-showing pattern as getLoadingDialog, so each
     * showDialog call replaces whatever the shared dialog was showing.
     */
    public CustomAlertDialog getDialog() {
        if (mDialog == null) {
            synchronized (this) {
                if (mDialog == null) {
                    mDialog = newDialog();
                }
            }
        }

        if (mDialog.getDialog().isShowing()) {
            mDialog.dismiss();
        }
        return mDialog;
    }

    public CustomAlertDialog showDialogMessage(String title, String msg) {
        getDialog();
        mDialog.setTextViewTitle(title);
        mDialog.setTextViewMessage(msg);
        // OK closes the dialog; a null title or message hides that view, through
        // CustomAlertDialog's setters.
        mDialog.setButtonNegative(R.string.custom_dialog_ok, v -> mDialog.dismiss());
        mDialog.show();

        return mDialog;
    }

    public CustomAlertDialog showDialogMessage(String pMsg) {
        return showDialogMessage(getString(R.string.lang_alert_title), pMsg);
    }

    public CustomAlertDialog showDialogMessage(int pResMsg) {
        return showDialogMessage(getString(pResMsg));
    }

    public CustomAlertDialog showDialogError(String pMsg) {
        return showDialogMessage(getString(R.string.lang_ErrorDialog_title), pMsg);
    }

    public CustomAlertDialog showDialogError(int pResMsg) {
        return showDialogMessage(getString(R.string.lang_ErrorDialog_title), getString(pResMsg));
    }

    public CustomAlertDialog showDialogExit(String pMsg) {
        return showDialogExit(getString(R.string.lang_alert_title), pMsg);
    }

    /**
     * Title, message and buttons are set only when the dialog is first built. Later calls reuse it
     * and ignore their arguments.
     */
    public CustomAlertDialog showDialogExit(String pTitle, String pMsg) {
        if (mDialogExit == null) {
            mDialogExit = newDialog();
            mDialogExit.setTextViewTitle(pTitle);
            mDialogExit.setTextViewMessage(pMsg);

            mDialogExit.setButtonNegative(R.string.app_cancel, v -> mDialogExit.dismiss());
            // Closes the activity, then the dialog.
            mDialogExit.setButtonPositive(R.string.lang_alert_btn_destroy, v -> {
                finish();
                mDialogExit.dismiss();
            });
            mDialogExit.getDialog().setCancelable(true);
        }

        mDialogExit.show();
        return mDialogExit;
    }

    public CustomAlertDialog showDialogNetwork() {
        if (mDialogNetwork == null) {
            mDialogNetwork = newDialog();
            mDialogNetwork.setTextViewTitle(R.string.lang_alert_title);
            mDialogNetwork.setTextViewMessage(R.string.msg_network_not_avalible);
            mDialogNetwork.setButtonNegative(R.string.lang_alert_cancel, v -> mDialogNetwork.dismiss());
            mDialogNetwork.setButtonPositive(R.string.msg_network_not_avalible_btn, v -> {
                openNetworkSetting();
                mDialogNetwork.dismiss();
            });
        }

        if (mDialogNetwork.getDialog().isShowing()) {
            mDialogNetwork.dismiss();
        }
        mDialogNetwork.show();

        return mDialogNetwork;
    }

    // ----- etc
    public boolean checkNetwork() {
        boolean isConnected = NetworkStatusReceiver.isConnected();
        if (isConnected) {
            return true;
        } else {
            showDialogNetwork();

            return false;
        }
    }

    public void openAppSetting(String pPckName) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The details screen reads the target app from a package: URI, for example
            // package:com.example.app.
            intent.setData(Uri.parse("package:" + pPckName));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showDialogMessage(R.string.err_open_app);
        }
    }

    public void openNetworkSetting() {
        try {
            // Network...
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showDialogError(getString(R.string.err_open_app));
        }
    }

    // ----- SharedPref
    public SharedPreferences getSharedPref() {
        if (sharedPref == null) {
            // getPreferences opens a private file tied to this activity's class name, so each
            // subclass gets its own separate storage.
            sharedPref = getPreferences(Context.MODE_PRIVATE);
        }
        return sharedPref;
    }

    public SharedPreferences.Editor getEditor() {
        if (editor == null) {
            getSharedPref();
            editor = sharedPref.edit();
        }
        return editor;
    }

    public T saveData(String key, String value) {
        getEditor();
        editor.putString(key, value);
        // commit writes to disk synchronously on the calling thread and returns whether the write
        // succeeded.
        editor.commit();

        return getSelf();
    }

    public String getStringData(String key, String defVal) {
        getSharedPref();

        return sharedPref.getString(key, defVal);
    }

    // ----- package
    public  boolean isAppInstalled(String pUri) {
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed or not
            // visible to this app. The GET_ACTIVITIES flag only requests extra detail, which goes
            // unused.
            pm.getPackageInfo(pUri, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    // -----------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @SuppressWarnings("unchecked")
    public T getSelf() {
        return (T) this;
    }
}
