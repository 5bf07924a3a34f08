/*
 * Wraps an Android Dialog built from a layout resource that holds a positive button, a negative
 * button and a keyword text field. The constructor inflates the layout and looks up all three
 * views once. Callers then set each button by string id or text, where null text hides it, attach
 * an editor-action listener, and call show or dismiss. getKeyword reads whatever the field holds
 * at that moment. show and dismiss check the dialog's showing state, so calling either one twice
 * does nothing extra.
 */
package net.zennomex.appstore.View;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.zennomex.appstore.R;

public class CustomSearchDialog {

    protected Dialog mDialog;
    private Context mContext;
    protected Button mButtonPositive;
    protected Button mButtonNegative;
    protected EditText mDialogSearch_keyword;

    /**
     * The layout must contain button, button1 and dialogSearch_keyword. Any view it
     * lacks comes back null, and only setOnEditorActionListener checks for that.
     */
    public CustomSearchDialog(Context context, int resourceId) {
        mContext = context;
        mDialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Dialog_Alert);
        // The no-title feature must be requested before setContentView on the next line; Android
        // rejects window feature requests once content has been added.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(resourceId);
        mButtonPositive = mDialog.findViewById(R.id.button);
        mButtonNegative = mDialog.findViewById(R.id.button1);
        mDialogSearch_keyword = mDialog.findViewById(R.id.dialogSearch_keyword);
    }

    public CustomSearchDialog(Context context) {
        this(context, R.layout.dialog_search);
        // The one-argument form uses the dialog_search layout and then paints the window
        // background white, replacing the alert theme's own background.
        Window window = mDialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.white);
    }

    public String getKeyword() {
     // Reads the field's text at call time, so the result reflects edits made while the dialog is
     // open.
     return mDialogSearch_keyword.getText().toString();
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener){
        if(mDialogSearch_keyword!=null){
            mDialogSearch_keyword.setOnEditorActionListener(listener);
        }
    }

    public void setButtonPositive(int stringId, View.OnClickListener listener) {
        // The id is resolved through the stored context and then handled by the String overload;
        // an id with no string resource throws before the button is touched.
        setButtonPositive(mContext.getString(stringId), listener);
    }

    public void setButtonPositive(String text, View.OnClickListener listener) {
        // Null text is the way to remove the button: it clears the label and listener and sets
        // GONE, so the layout closes the gap. Any non-null text, even an empty one, shows the
        // button again.
        if (text != null) {
            mButtonPositive.setText(text);
            mButtonPositive.setOnClickListener(listener);
            mButtonPositive.setVisibility(View.VISIBLE);
        } else {
            mButtonPositive.setText("");
            mButtonPositive.setOnClickListener(null);
            mButtonPositive.setVisibility(View.GONE);
        }
    }

    public void setButtonNegative(int stringId, View.OnClickListener listener) {
        // Same resolution as the positive-button form: look up the string, then delegate to the
        // String overload.
        setButtonNegative(mContext.getString(stringId), listener);
    }

    public void setButtonNegative(String text, View.OnClickListener listener) {
        // Mirrors setButtonPositive: null hides the negative button and drops its listener, and
        // non-null text makes it visible with the new listener.
        if (text != null) {
            mButtonNegative.setText(text);
            mButtonNegative.setOnClickListener(listener);
            mButtonNegative.setVisibility(View.VISIBLE);
        } else {
            mButtonNegative.setText("");
            mButtonNegative.setOnClickListener(null);
            mButtonNegative.setVisibility(View.GONE);
        }
    }


    public void show() {
        // Skips show() when the dialog is already visible, so repeated calls stack nothing.
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismiss() {
        // Only dismisses a showing dialog, so calling this on a hidden dialog is harmless.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

}
