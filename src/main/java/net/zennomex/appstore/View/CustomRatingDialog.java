/*
 * Builds a titleless Dialog in the device default alert theme from dialog_rating and keeps its two
 * buttons, rating bar and message box. Callers set the buttons, then show the dialog and read the
 * stars and message when a button is clicked.
 */
package net.zennomex.appstore.View;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import net.zennomex.appstore.R;

/**
 * Asks for stars and a message, on the layout dialog_rating, like CustomSearchDialog asks for a
 * keyword.
 */
public class CustomRatingDialog {

    protected Dialog mDialog;
    private Context mContext;
    protected Button mButtonPositive;
    protected Button mButtonNegative;
    protected RatingBar mRatingBar;
    protected EditText mMessage;

    public CustomRatingDialog(Context context) {
        mContext = context;
        mDialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Dialog_Alert);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_rating);
        // In the layout, button is the positive action and button1 the negative one.
        mButtonPositive = mDialog.findViewById(R.id.button);
        mButtonNegative = mDialog.findViewById(R.id.button1);
        mRatingBar = mDialog.findViewById(R.id.dialogRating_rbRating);
        mMessage = mDialog.findViewById(R.id.dialogRating_txtMessage);
    }

    public float getRatingStar() {
        return mRatingBar.getRating();
    }

    /**
     * Null when nothing but white space was typed.
     */
    public String getRatingMessage() {
        // The message comes back untrimmed: "  hi " stays as it is, while "   " gives null.
        String message = mMessage.getText().toString();
        return message.trim().length() > 0 ? message : null;
    }

    /**
     * Besides setting the text and listener, this makes the button visible; a button never set
     * keeps the visibility the layout gives it.
     */
    public void setButtonPositive(int stringId, View.OnClickListener listener) {
        mButtonPositive.setText(mContext.getString(stringId));
        mButtonPositive.setOnClickListener(listener);
        mButtonPositive.setVisibility(View.VISIBLE);
    }

    public void setButtonNegative(int stringId, View.OnClickListener listener) {
        mButtonNegative.setText(mContext.getString(stringId));
        mButtonNegative.setOnClickListener(listener);
        mButtonNegative.setVisibility(View.VISIBLE);
    }

    /**
     * show and dismiss both check isShowing first, so calling either one twice does nothing the
     * second time.
     */
    public void show() {
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
