/*
 * Builds a rating dialog for one app with a star bar and a free-text message. The bar starts at
 * four stars and cannot go below one. The positive button is created without a handler; its click
 * handler is attached once the dialog is shown, so a failed check leaves the dialog open. A valid
 * send shows a progress dialog that cannot be cancelled and calls Apps.sendRating with the app id,
 * device id, whole-star rating and message. On success it shows a toast, restarts the detail
 * screen and dismisses; on error it shows a toast and stays open. Two flags, written by the input
 * listeners and read by the click handler, hold the validation state.
 */
package net.zennomex.appstore.Fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import net.zennomex.appstore.Api.Apps;
import net.zennomex.appstore.AppDetailActivity;
import net.zennomex.appstore.R;
import net.zennomex.appstore.System.Log;
import net.zennomex.core.View.ProgressDialog;
import net.zennomex.modelrx.Model;

import org.json.JSONObject;

public class DialogRatingFragment extends DialogFragment {

    /**
     * Starts true because the bar is preset to four stars, and the change listener only ever sets
     * it true again, so the message flag alone decides whether a send goes ahead.
     */
    private boolean   isValiRating  = true;
    /**
     * True only while the message holds at least one non-whitespace character. Starts false, so an
     * untouched dialog cannot be sent.
     */
    private boolean   isValiMessage = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Both values come from the fragment arguments, which must be set or this line throws.
        // deviceId is not checked and is passed to the request as it is.
        String appId    = getArguments().getString("appId");
        String deviceId = getArguments().getString("deviceId");

        // Without an app id there is nothing to rate, so the user is told and no rating dialog is
        // built: the fragment gets a plain dialog that goes with it as it is dismissed.
        if(appId == null){
            Toast.makeText(getContext(),getString(R.string.lang_alert_app_notfound),Toast.LENGTH_LONG).show();
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater          inflater  = getActivity().getLayoutInflater();
        View                    view      = inflater.inflate(R.layout.dialog_rating, null);
        builder.setView(view);
        // A null listener here only makes the button appear. The real handler is attached in
        // onShow, because getButton has no button to return before the dialog is shown.
        builder.setPositiveButton(R.string.lang_btn_ratingSend, null);

        RatingBar rbRate = view.findViewById(R.id.dialogRating_rbRating);
        rbRate.setRating(4);
        // Casts the bar's progress drawable to a layer list and tints layer 2, the filled-star
        // layer, with a fixed colour. A drawable of another type would throw here.
        LayerDrawable stars = (LayerDrawable) rbRate.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(0xff00433a, PorterDuff.Mode.SRC_ATOP);
        rbRate.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // at least one star is required
                if(rating < 1){
                    // Setting 1 fires this listener again with rating 1, which passes the check,
                    // so the correction happens once. For example, dragging to 0 ends at 1 star.
                    ratingBar.setRating(1);
                }
                isValiRating = true;
            }
        });

        final EditText txtMessage = view.findViewById(R.id.dialogRating_txtMessage);
        txtMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trims before measuring, so a message of only spaces, such as "   ", leaves the
                // flag false.
                if(txtMessage.getText().toString().trim().length() > 0)
                    isValiMessage = true;
                else
                    isValiMessage = false;
            }
        });


        final AlertDialog alertDialog = builder.create();

        // replace the positive button's listener so the dialog stays open when validation fails
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Log.d("send Rating !!!");
                        if(isValiRating && isValiMessage) {
                            // Cancelling is turned off so the user cannot act while the request
                            // runs. closeProcessDialog dismisses it in both callbacks.
                            ProgressDialog progressDialog = new ProgressDialog(getContext());
                            progressDialog.setMessage("");
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.setCancelable(false);
                            progressDialog.show();

                            Apps apps = new Apps(getActivity());
                            apps.setParam("id", appId);
                            apps.setParam("deviceId", deviceId);
                            // The cast drops any fraction of a star, so 3.5 is sent as 3.
                            apps.setParam("rating", (int) rbRate.getRating());
                            apps.setParam("message", txtMessage.getText().toString());
                            apps.sendRating(new Model.Callback() {

                                private void closeProcessDialog() {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }

                                @Override
                                public void onSuccess(JSONObject json) {
                                    closeProcessDialog();
                                    Toast.makeText(getContext(), getString(R.string.lang_dialogRating_retOk), Toast.LENGTH_LONG).show();

                                    // restart activity
                                    AppDetailActivity.getInstance().restartActivity();
                                    dismiss();//close dialog
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    // The rating dialog stays open with its inputs kept, so the
                                    // user can press send again.
                                    closeProcessDialog();
                                    Toast.makeText(getContext(), getString(R.string.lang_dialogRating_retError), Toast.LENGTH_LONG).show();
                                }
                            });

                        }else{

                            // Explains why the send was refused. The rating dialog stays open
                            // behind it, so the user can fix the message.
                            AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                            dialog.setTitle(getString(R.string.lang_alert_title));
                            dialog.setMessage(getString(R.string.lang_alertRating_message));
                            dialog.show();
                        }
                    }

                });
            }
        });

        return alertDialog;
    }
}
