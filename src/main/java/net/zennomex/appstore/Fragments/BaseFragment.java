/*
 * Base for the app's fragments: it inflates the subclass's layout, can keep that view across view
 * recreations, and forwards system broadcasts into a ShareViewModel. Package added/removed
 * broadcasts are registered in onCreateView and unregistered in onDestroyView. Time and
 * connectivity broadcasts are registered in onResume and unregistered in onPause, so each
 * registration has a matching unregistration. Every receiver is bound to the host Activity and
 * pushes its event into the ShareViewModel. That model, like the subclass's own view model, is
 * fetched lazily through the hosting BaseActivity. Subclasses supply getLayout and
 * getViewModelClass.
 */
package net.zennomex.appstore.Fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.Calendar;

import net.zennomex.appstore.Models.AppReceiverModel;
import net.zennomex.appstore.activity.BaseActivity;
import net.zennomex.core.Receiver.NetworkStatusReceiver;
import net.zennomex.modelrx.DisposableManager;

public abstract class BaseFragment<T extends BaseFragment, V extends BaseViewModel> extends Fragment implements InterfaceFragment {

    /**
     * Kept after onDestroyView, so a later onCreateView can return the same view instead of
     * inflating again.
     */
    protected View rootView;

    protected V mViewModel;
    protected ShareViewModel mShareViewModel;
    /**
     * True when the last onCreateView returned an existing rootView; subclasses read it to skip
     * rebinding their views.
     */
    private boolean isReloadLayout = false;
    /**
     * Chooses between reusing rootView (true) and inflating on every onCreateView (false).
     */
    private boolean blockReloadLayout = true;

    private BroadcastReceiver mReceiverDate;
    private BroadcastReceiver mReceiverNetwork;
    private BroadcastReceiver mReceiverApp;

    public BaseFragment() {

    }

    /**
     * Casts the host, so the fragment must be attached to a BaseActivity; while detached this
     * returns null.
     */
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    public boolean isReloadLayout() {
        return isReloadLayout;
    }

    public boolean isBlockReloadLayout() {
        return blockReloadLayout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Example: on first creation rootView is null, so the layout is inflated and
        // isReloadLayout is false. After returning from the back stack rootView is still set, so
        // the old view is returned and isReloadLayout becomes true.
        if (isBlockReloadLayout()) {
            if (rootView == null) {
                includeLayout(inflater, container);
                isReloadLayout = false;
            } else {
                isReloadLayout = true;
            }
        } else {
            includeLayout(inflater, container);
            isReloadLayout = false;
        }

        // Runs on every view creation, including reuse; onDestroyView unregisters it, so the two
        // stay paired.
        registerReceiverApp();
        return rootView;
    }

    protected void registerReceiverApp() {
        mReceiverApp = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Uri data = intent.getData();
                // For a URI such as package:com.example.app, the scheme-specific part is the
                // package name com.example.app.
                String appName = data.getSchemeSpecificPart();

                // Events go to the shared view model so that observers, such as a detail screen,
                // can react to installs and removals.
                if (Intent.ACTION_PACKAGE_ADDED.equals(action))
                    getShareViewModel().getOnReceiverApp().setValue(new AppReceiverModel(true, appName));
                else if (Intent.ACTION_PACKAGE_REMOVED.equals(action))
                    getShareViewModel().getOnReceiverApp().setValue(new AppReceiverModel(false, appName));
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI; without a data scheme the filter would match
        // only intents with no data, and these broadcasts would never arrive.
        filter.addDataScheme("package");
        // The receivers are registered on the hosting Activity, so they only live while it is
        // attached.
        getHostActivity().registerReceiver(mReceiverApp, filter);
    }

    protected void includeLayout(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayout(), container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh time/network receiver pair is built on each resume; the previous pair was
        // unregistered in onPause.
        registerReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model is created once the activity exists, because the lookup goes through
        // BaseActivity.
        createViewModel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterReceiverApp();
        // Disposables tracked by DisposableManager.get() are cleared when the view goes away.
        DisposableManager.get().clear();
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    protected void unregisterReceiverApp() {
        // Skips unregistering when no package receiver has been created yet.
        if (mReceiverApp != null)
            getHostActivity().unregisterReceiver(mReceiverApp);
    }

    public View getRootView() {
        return rootView;
    }

    public void createViewModel() {
        getViewModel();
    }

    public <VM extends BaseViewModel> VM getViewModel(Class<VM> vmClass) {
        // Unchecked cast: the result has whatever type the activity returns for vmClass.
        return (VM) getBaseActivity().getViewModel(vmClass);
    }

    public V getViewModel() {
        // Lazy: the first call resolves getViewModelClass through the activity, and later calls
        // return the cached instance.
        if (mViewModel == null) {
            mViewModel = getViewModel(getViewModelClass());
        }
        return mViewModel;
    }

    public ShareViewModel getShareViewModel() {
        if (mShareViewModel == null)
            mShareViewModel = getViewModel(ShareViewModel.class);
        return mShareViewModel;
    }

    protected void registerReceiver() {
        mReceiverDate = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // Exceptions are swallowed so that a broadcast reaching a fragment that can no
                    // longer reach its view model does not crash the app.
                    getShareViewModel().setOnReceiverDate(Calendar.getInstance().getTime());
                } catch (Exception ignored) {
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        // ACTION_TIME_TICK is sent every minute and only to receivers registered at runtime, so
        // the shared date refreshes while the fragment is resumed.
        filter.addAction(Intent.ACTION_TIME_TICK);
        getHostActivity().registerReceiver(mReceiverDate, filter);

        mReceiverNetwork = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // Each connectivity change reports both the network type and the signal
                    // strength.
                    getShareViewModel().setOnReceiverNetwork(NetworkStatusReceiver.getNetworkType(), NetworkStatusReceiver.getStrengths(context));
                } catch (Exception ignored) {
                }
            }
        };

        IntentFilter filter2 = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getHostActivity().registerReceiver(mReceiverNetwork, filter2);
    }

    protected void unregisterReceiver() {
        // The null checks let this run even if registerReceiver has never been called.
        if (mReceiverDate != null)
            getHostActivity().unregisterReceiver(mReceiverDate);

        if (mReceiverNetwork != null)
            getHostActivity().unregisterReceiver(mReceiverNetwork);
    }

    protected Activity getHostActivity() {
        // Overridable hook for the Activity used to register and unregister receivers; it returns
        // null while the fragment is detached.
        return getActivity();
    }
}
