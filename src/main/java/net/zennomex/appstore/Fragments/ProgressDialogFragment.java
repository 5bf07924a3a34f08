/*
 * A frameless, full-screen dialog fragment that shows a progress bar and a message. setMessage can
 * be called before the view exists: it stores the text, and setTextView writes it only once the
 * TextView has been found. onCreateView calls setTextView again, so a message stored earlier still
 * appears. Two flags track the widgets' visibility, so showMessage and hideProgressBar change a
 * widget only when its state differs.
 */
package net.zennomex.appstore.Fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.zennomex.appstore.R;

public class ProgressDialogFragment extends DialogFragment {

    protected TextView    mTextView;
    protected ProgressBar mProgressBar;
    protected String      mMessage;
    protected boolean     isTextViewShow    = true;
    protected boolean     isProgressBarShow = true;
    protected View        view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view       = inflater.inflate(R.layout.fragment_dialog_progress, container, false);
        mProgressBar = view.findViewById(R.id.progressBar);
        mTextView    = view.findViewById(R.id.txt_progressMsg);
        setTextView();
        return view;
    }

    public void setMessage(String msg) {
        mMessage = msg;
        setTextView();
    }

    protected void setTextView() {
        // The TextView stays null until onCreateView has run. Until then the stored message waits
        // in mMessage.
        if (mTextView != null) {
            mTextView.setText(mMessage);
            showMessage();
        }
    }

    public void showMessage() {
        if (mTextView != null && !isTextViewShow) {
            mTextView.setVisibility(View.VISIBLE);
            isTextViewShow = true;
        }
    }

    public void hideProgressBar() {
        // The flag makes this a one-way switch. Later calls do nothing, and no method in this
        // class shows the bar again.
        if (mProgressBar != null && isProgressBarShow) {
            mProgressBar.setVisibility(View.GONE);
            isProgressBarShow = false;
        }
    }
}
