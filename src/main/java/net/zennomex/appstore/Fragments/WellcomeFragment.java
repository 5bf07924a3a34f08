/*
 * The start-up screen: it registers the device and routes on the result. On success it is replaced
 * with HomeFragment. A locked device gets an exit dialog and a fixed message. An error either
 * waits for the network or shows a connection-refused dialog. Offline, an observer on the shared
 * network holder is attached without a lifecycle; it removes itself at the first report of a
 * connection and retries registration. Observers and views are set up only when the layout is not
 * being reloaded, but registration is requested on every onActivityCreated.
 */
package net.zennomex.appstore.Fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import java.util.HashMap;

import net.zennomex.appstore.R;
import net.zennomex.core.Receiver.NetworkStatusReceiver;

public class WellcomeFragment extends BaseFragment<WellcomeFragment, WellcomeViewModel> {

    protected TextView    mTextView;
    protected ProgressBar mProgressBar;
    protected String      mMessage;
    protected boolean     isTextViewShow    = true;
    protected boolean     isProgressBarShow = true;
    /**
     * One lambda is kept in a field so the same reference can be removed, both from inside the
     * lambda and in onDestroyView.
     */
    private Observer<HashMap<String, Integer>> onReceiverNetwork;

    public static WellcomeFragment newInstance() {
        return new WellcomeFragment();
    }

    @Override
    public Class<WellcomeViewModel> getViewModelClass() {
        return WellcomeViewModel.class;
    }

    @Override
    public int getLayout() {
        return R.layout.v2_wellcome_fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!isReloadLayout()) {
            // retry registration once the network comes back, then stop listening
            onReceiverNetwork = integerIntegerHashMap -> {
                if (NetworkStatusReceiver.isConnected()) {
                    getShareViewModel().getOnReceiverNetwork().removeObserver(onReceiverNetwork);
                    RegisterDevice();
                }
            };

            // Observed with the activity as owner, and delivered through SingleLiveData, so each
            // result is acted on once. For example, ERROR while offline attaches the network
            // observer and shows the network dialog.
            getViewModel().getResponeRegisterDevice().observe(getActivity(), (WellcomeViewModel.ResponeRegisterDevice response) -> {
                switch (response) {
                    case ERROR:
                        if (!NetworkStatusReceiver.isConnected()) {
                            // observeForever is not tied to any lifecycle, which is why the
                            // observer removes itself and onDestroyView removes it too. Adding the
                            // same instance again while it is attached has no effect in LiveData.
                            getShareViewModel().getOnReceiverNetwork().observeForever(onReceiverNetwork);
                            getBaseActivity().showDialogNetwork();
                        } else {
                            getBaseActivity().showDialogError(R.string.lang_ErrorDialog_msg_Connection_refused);
                        }
                        break;

                    case SUCCESS:
                        getBaseActivity().replaceFragment(HomeFragment.newInstance(), false);
                        break;

                    case DEVICE_LOCK:
                        lockApp();
                        break;
                }
            });

            mProgressBar = getRootView().findViewById(R.id.progressBar);
            mTextView    = getRootView().findViewById(R.id.txt_progressMsg);
            setTextView();
        }

        // Runs on reload as well. setMessage does nothing visible while mTextView is still null.
        RegisterDevice();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void RegisterDevice() {
        setMessage(getString(R.string.lang_processDialogMessage_registerDevice));
        getViewModel().registerDevice(getBaseActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (onReceiverNetwork != null) {
            getShareViewModel().getOnReceiverNetwork().removeObserver(onReceiverNetwork);
        }
    }

    private void lockApp() {
        getBaseActivity().showDialogExit(getString(R.string.lang_alert_deviceLock_msg));
        // Hides the progress bar and replaces the message, so the screen stays on the lock text
        // behind the exit dialog.
        hideProgressBar();
        setMessage(getString(R.string.lang_alert_deviceLock_msg));
    }

    private void setMessage(String msg) {
        mMessage = msg;
        setTextView();
    }

    private void setTextView() {
        if (mTextView != null) {
            mTextView.setText(mMessage);
            showMessage();
        }
    }

    private void showMessage() {
        if (mTextView != null && !isTextViewShow) {
            mTextView.setVisibility(View.VISIBLE);
            isTextViewShow = true;
        }
    }

    private void hideProgressBar() {
        // Same one-way pattern as the message: after the first call the flag is false, and nothing
        // here shows the bar again.
        if (mProgressBar != null && isProgressBarShow) {
            mProgressBar.setVisibility(View.GONE);
            isProgressBarShow = false;
        }
    }
}
