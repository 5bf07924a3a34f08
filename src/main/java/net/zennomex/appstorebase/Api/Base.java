/*
 * Common parent of the API clients. It points the model at the URL from the apiUrl string resource
 * and adds an X-Requested-With header. It also turns a network failure into a title-and-message
 * dialog whose Ok button ends the process.
 */
package net.zennomex.appstorebase.Api;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.android.volley.VolleyError;

import net.zennomex.appstorebase.R;
import net.zennomex.modelvolley.Model;

public class Base<T extends Base<T>> extends Model {

    public Base(Activity activity) {
        super(activity, activity.getString(R.string.apiUrl));
        Headers.put("X-Requested-With", "XMLHttpRequest");
    }

    protected String getString(int id){
        return mActivity.getString(id);
    }

    public void volleyError(VolleyError e) {
        e.printStackTrace();
        // With no cause the message is null, so neither text matches and the last branch runs; any
        // other cause also shows the connection-refused text.
        String message = e.getCause() != null ? e.getCause().getMessage() : null;
        if ("Connection refused".equalsIgnoreCase(message)) ErrorDialog(getString(R.string.lang_ErrorDialog_title), getString(R.string.lang_ErrorDialog_msg_Connection_refused));
        else if ("Network is unreachable".equalsIgnoreCase(message)) ErrorDialog(getString(R.string.lang_ErrorDialog_title), getString(R.string.lang_ErrorDialog_msg_Network_is_unreachable));
        else ErrorDialog(getString(R.string.lang_ErrorDialog_title), getString(R.string.lang_ErrorDialog_msg_Connection_refused));
    }

    protected AlertDialog ErrorDialog(String title, String message){
        AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Ends the whole process after dismissing.
                System.exit(0);
            }
        });
        alertDialog.show();
        // Called after show, these stop the back key and outside taps from closing the dialog,
        // leaving Ok as the only way out.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }
}
