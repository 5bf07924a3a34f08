/*
 * Wraps an Android Dialog built from a layout holding views with ids textTitle, textDialog, button
 * and button1, which are looked up once in the constructor and kept in fields. Each setter comes
 * as a pair: one takes a string resource and resolves it through the stored context, the other
 * takes a String. A non-null String fills the view and makes it visible, while null clears it and
 * hides it. show and dismiss act only when the current showing state calls for it, so a repeated
 * call does nothing the second time.
 */
package net.zennomex.core.View;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import net.zennomex.appstore.R;

/**
 * Setters may be called before or after show, since they change the live views directly.
 */
public class CustomAlertDialog {
    private Context mContext;
    protected Dialog mDialog;

    protected TextView mTextViewTitle;
    protected TextView mTextViewMessage;
    protected Button mButtonPositive;
    protected Button mButtonNegative;

    public CustomAlertDialog(Context context) {
        this(context, R.layout.custom_confirm_dialog);
    }

    /**
     * FEATURE_NO_TITLE must be requested before setContentView, because Android rejects window
     * features requested once content is set. The device-default alert theme supplies the dialog
     * styling.
     */
    public CustomAlertDialog(Context context, int layoutDialog) {
        mContext = context;
        mDialog = new Dialog(mContext, android.R.style.Theme_DeviceDefault_Dialog_Alert);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(layoutDialog);

        // The title starts hidden until a setter supplies text.
        mTextViewTitle = mDialog.findViewById(R.id.textTitle);
        mTextViewTitle.setVisibility(View.GONE);

        mTextViewMessage = mDialog.findViewById(R.id.textDialog);
        mTextViewMessage.setVisibility(View.GONE);

        mButtonPositive = mDialog.findViewById(R.id.button);
        mButtonPositive.setVisibility(View.GONE);

        mButtonNegative = mDialog.findViewById(R.id.button1);
        mButtonPositive.setVisibility(View.GONE);
    }

    /**
     * Resolves the id through the stored context; getString throws Resources.NotFoundException for
     * an id that is not a string resource.
     */
    public void setTextViewTitle(int res) {
        setTextViewTitle(mContext.getString(res));
    }

    public void setTextViewTitle(String title) {
        // Null hides the title and also clears its text, so a reused dialog shows no stale title.
        // An empty string still counts as text and gives a visible, empty view.
        if (title != null) {
            mTextViewTitle.setText(title);
            mTextViewTitle.setVisibility(View.VISIBLE);
        } else {
            mTextViewTitle.setText("");
            mTextViewTitle.setVisibility(View.GONE);
        }
    }

    public void setTextViewMessage(int res) {
        setTextViewMessage(mContext.getString(res));
    }

    public void setTextViewMessage(String msg) {
        if (msg != null) {
            mTextViewMessage.setText(msg);
            mTextViewMessage.setVisibility(View.VISIBLE);
        } else {
            mTextViewMessage.setText("");
            mTextViewMessage.setVisibility(View.GONE);
        }
    }

    public void setButtonPositive(int str, OnClickListener listenerPositive) {
        setButtonPositive(mContext.getString(str), listenerPositive);
    }

    public void setButtonPositive(String str, OnClickListener listenerPositive) {

        // A null label hides the button and detaches its listener, so a reused dialog keeps no
        // click handler from an earlier setup. A non-null label with a null listener shows a
        // button that does nothing when clicked.
        if (str != null) {
            mButtonPositive.setText(str);
            mButtonPositive.setOnClickListener(listenerPositive);
            mButtonPositive.setVisibility(View.VISIBLE);
        } else {
            mButtonPositive.setText("");
            mButtonPositive.setOnClickListener(null);
            mButtonPositive.setVisibility(View.GONE);
        }
    }

    public void setButtonNegative(int str, OnClickListener listenerNegative) {
        setButtonNegative(mContext.getString(str), listenerNegative);
    }

    public void setButtonNegative(String str, OnClickListener listenerNegative) {
        if (str != null) {
            mButtonNegative.setText(str);
            mButtonNegative.setOnClickListener(listenerNegative);
            mButtonNegative.setVisibility(View.VISIBLE);
        } else {
            mButtonNegative.setText("");
            mButtonNegative.setOnClickListener(null);
            mButtonNegative.setVisibility(View.GONE);
        }
    }

    /**
     * Exposes the underlying Dialog for settings this wrapper does not cover, such as
     * setCancelable, and for isShowing checks.
     */
    public Dialog getDialog() {
        return mDialog;
    }

    public void show() {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
