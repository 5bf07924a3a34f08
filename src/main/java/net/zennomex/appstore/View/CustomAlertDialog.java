package net.zennomex.appstore.View;

import android.content.Context;
import android.content.DialogInterface;

/**
 * The core alert dialog that also tells when it is cancelled (back or an outside touch).
 */
public class CustomAlertDialog extends net.zennomex.core.View.CustomAlertDialog {

    public CustomAlertDialog(Context context) {
        super(context);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mDialog.setOnCancelListener(listener);
    }
}
