/*
 * A frameless DialogFragment showing a progress bar and a message text, each of which can be shown
 * or hidden through chainable setters. A message set before the view exists is stored in mMessage
 * and applied when onCreateView binds the views.
 */
package net.zennomex.core.Fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.zennomex.appstore.R;

public class ProgressDialogFragment extends DialogFragment {
    /**
     * These flags mirror the views' visibility so show and hide only touch a view when its state
     * changes; both start true.
     */
    protected boolean isTextViewShow = true;
    protected boolean isProgressBarShow = true;
    protected String mMessage;
    protected TextView mTextView;
    protected ProgressBar mProgressBar;
    protected View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        view = inflater.inflate(R.layout.fragment_dialog_progress, container, false);
        mProgressBar = view.findViewById(R.id.progressBar);
        mTextView = view.findViewById(R.id.txt_progressMsg);
        setTextView();
        return view;
    }

    public ProgressDialogFragment setMessage(String message) {
        mMessage = message;
        setTextView();
        return this;
    }

    /**
     * Does nothing until onCreateView has bound mTextView; after that, every message update also
     * makes the text visible again, undoing an earlier hideMessage.
     */
    protected ProgressDialogFragment setTextView() {
        if (mTextView != null) {
            mTextView.setText(mMessage);
            showMessage();
        }
        return this;
    }

    /**
     * Calls made before the view is created are dropped rather than remembered, so hiding must be
     * repeated after onCreateView.
     */
    public ProgressDialogFragment hideMessage() {
        if (mTextView != null) {
            if (isTextViewShow) {
                mTextView.setVisibility(View.GONE);
                isTextViewShow = false;
            }
        }
        return this;
    }

    public ProgressDialogFragment showMessage() {
        if (mTextView != null) {
            if (!isTextViewShow) {
                mTextView.setVisibility(View.VISIBLE);
                isTextViewShow = true;
            }
        }
        return this;
    }

    public ProgressDialogFragment hideProgressBar() {
        if (mProgressBar != null) {
            if (isProgressBarShow) {
                mProgressBar.setVisibility(View.GONE);
                isProgressBarShow = false;
            }
        }
        return this;
    }

    public ProgressDialogFragment showProgressBar() {
        if (mProgressBar != null) {
            if (!isProgressBarShow) {
                mProgressBar.setVisibility(View.VISIBLE);
                isProgressBarShow = true;
            }
        }
        return this;
    }
}
