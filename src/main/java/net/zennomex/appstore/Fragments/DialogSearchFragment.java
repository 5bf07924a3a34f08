/*
 * Builds a search dialog whose positive button reads the trimmed keyword from the text field. A
 * non-empty keyword goes to the main activity's searchApps and the dialog closes; an empty one
 * keeps the dialog open and shows an error toast. The click handler is attached in the show
 * listener, because getButton only returns the button once the dialog is shown.
 */
package net.zennomex.appstore.Fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import net.zennomex.appstore.MainActivity;
import net.zennomex.appstore.R;
import net.zennomex.core.activity.BaseActivity;

/**
 * Dialog that asks for a search keyword and hands it to MainActivity's searchApps. The host
 * activity must be a BaseActivity, or the cast below throws.
 */
public class DialogSearchFragment extends DialogFragment {

    private EditText mEditText;
    private BaseActivity mActivity;
    private View dialogView;
    private AlertDialog alertDialog;

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        mActivity = (BaseActivity) getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_search, null);

        // Text
        mEditText = dialogView.findViewById(R.id.dialogSearch_keyword);

        // Passing null still creates the button. A listener set here would let the dialog close
        // itself on any click, even with an empty keyword.
        builder.setView(dialogView).setPositiveButton(R.string.lang_dialogSearch_btn_search, null);
        alertDialog = builder.create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                final Button btn_positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                btn_positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String keyword = getText();
                        // The compared text is already trimmed, so a keyword of only spaces counts
                        // as empty.
                        if (!"".equals(keyword)) {
                            MainActivity.getInstance().searchApps(keyword, 0);
                            dismiss();
                        } else {
                            mEditText.setFocusable(true);
                            Toast.makeText(getContext(), R.string.lang_dialogSearch_msg_error, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        return alertDialog;
    }

    /**
     * Must only be called after onCreateDialog has set mEditText.
     */
    public String getText() {
        return mEditText.getText().toString().trim();
    }
}
