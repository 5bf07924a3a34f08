/*
 * The main screen activity. On create it installs a process-wide uncaught exception handler, sets
 * the layout, starts the update check and shows the welcome fragment. It then opens a detail
 * fragment whenever the shared ViewModel publishes a selected app. On back, the current fragment
 * may consume the press, and an empty back stack leads to an exit dialog. Each resume re-checks
 * permissions and sends an analytics screen hit when the network is up, then checks that installs
 * from unknown sources are allowed.
 */
package net.zennomex.appstore.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import net.zennomex.appstore.ExceptionHandler;
import net.zennomex.appstore.Fragments.DetailFragment;
import net.zennomex.appstore.Fragments.InterfaceFragment;
import net.zennomex.appstore.Fragments.WellcomeFragment;
import net.zennomex.appstore.R;
import net.zennomex.appstore.View.CustomAlertDialog;
import net.zennomex.googleanalytics.Analytics;

public class MainActivity extends BaseActivity<MainActivity> {

    private CustomAlertDialog mDialogUnknownAppSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Becomes the default handler for uncaught exceptions on every thread in the process, not
        // only this activity's thread.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());
        setContentView(R.layout.v2_activity_main);
        initCheckAppUpdate();
        // The welcome fragment is not added to the back stack, so pressing back on it reaches the
        // exit dialog branch.
        replaceFragment(WellcomeFragment.newInstance(), false);

        getShareViewModel().getAppSelected().observe(this, appModel -> {
            // Each non-null selection pushes a new detail fragment onto the back stack; null
            // values are ignored.
            if (appModel != null) {
                replaceFragment(DetailFragment.newInstance(appModel), true);
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            Fragment fragment = getCurrentFragment();
            // A fragment implementing InterfaceFragment can return false from onBackPressed to
            // consume the press and keep the back stack as it is.
            if (fragment instanceof InterfaceFragment) {
                if (!((InterfaceFragment) fragment).onBackPressed()) {
                    return;
                }
            }
            super.onBackPressed();
        } else {
            // With nothing on the back stack, the activity asks for confirmation instead of
            // finishing straight away.
            showDialogExit(getString(R.string.lang_alert_appExit_msg));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (checkNetwork()) {
            if (mPermission != null) {
                mPermission.checker();
            }
            // The analytics call runs on a background thread, with the screen name passed as the
            // tracked label.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    Analytics.get().analyticsSendTracker("Màn hình chính");
                    return null;
                }
            }.execute();
        }
        // This runs on every resume, so coming back from the settings screen re-evaluates the
        // permission and hides the dialog once installs are allowed.
        checkUnknownAppSourcesSetting();
    }


    private void checkUnknownAppSourcesSetting() {
        // Check if installing apps from unknown sources is enabled
        boolean isUnknownAppsEnabled = true;
        // The flag defaults to true, so if the setting cannot be read the user sees no dialog.
        int result;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O the per-app canRequestPackageInstalls grant decides. Earlier
                // versions read the global secure setting, where 1 means enabled.
                isUnknownAppsEnabled = getPackageManager().canRequestPackageInstalls();
            } else {
                // this work only upto api lvl 25
                result = Settings.Secure.getInt(getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS);
                isUnknownAppsEnabled = result == 1;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        if (!isUnknownAppsEnabled) {
            // The dialog is built once. Cancelling it finishes the activity, and the negative
            // button opens the matching settings page for the API level.
            if (mDialogUnknownAppSource == null) {
                mDialogUnknownAppSource = newDialog();
                mDialogUnknownAppSource.setOnCancelListener(dialog -> {
                    finish();
                });
                mDialogUnknownAppSource.setTextViewTitle(R.string.lang_alert_title);
                mDialogUnknownAppSource.setTextViewMessage(R.string.permission_msg_2);
                mDialogUnknownAppSource.setButtonNegative(R.string.permission_msg_2_button, v -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Intent in = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                        startActivity(in);
                    } else {
                        Intent in = new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS);
                        startActivity(in);
                    }
                });

                // Closes the dialog and ends the activity, since the store cannot install without
                // this setting.
                mDialogUnknownAppSource.setButtonPositive(R.string.permission_msg_3_button, v -> {
                    mDialogUnknownAppSource.dismiss();
                    finish();
                });

            }
            mDialogUnknownAppSource.show();
        } else {
            // Hides a dialog left over from an earlier resume now that the setting is enabled.
            if (mDialogUnknownAppSource != null) {
                mDialogUnknownAppSource.dismiss();
            }
        }
    }
}
