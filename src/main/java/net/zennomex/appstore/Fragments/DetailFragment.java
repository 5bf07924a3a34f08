/*
 * Shows one store app and lets the user install, open, update, uninstall or rate it. newInstance
 * stores a summary AppModel. When the activity is created, a freshly inflated view is bound, the
 * full record is fetched by id under a loading dialog and rendered, and a bottom advertisement
 * pager is filled by a separate request. The action buttons depend on the device SDK level,
 * whether the package is installed, and its installed version code. An observer on the
 * ShareViewModel's package events, added per view and removed in onDestroyView, rebuilds the
 * buttons when this app is installed or removed. A successful rating reloads the record.
 */
package net.zennomex.appstore.Fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import is.renvavia.xapkinstall.GlideApp;
import is.renvavia.xapkinstall.GlideRequest;

import java.util.List;

import net.zennomex.appstore.Adapter.AdvBottomAdapter;
import net.zennomex.appstore.Adapter.AppPhotosAdapter;
import net.zennomex.appstore.Api.Apps;
import net.zennomex.appstore.Api.Commercial;
import net.zennomex.appstore.Models.AppReceiverModel;
import net.zennomex.appstore.R;
import net.zennomex.appstore.System.Log;
import net.zennomex.appstore.View.CustomRatingDialog;
import net.zennomex.appstorecore.Models.AdvertiseModel;
import net.zennomex.appstorecore.Models.AppModel;
import net.zennomex.core.Files.APK;
import net.zennomex.core.View.ProgressDialog;
import net.zennomex.modelrx.Model;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailFragment extends BaseFragment<DetailFragment, DetailViewModel> {

    /**
     * Summary model given to newInstance. Only its id (for requests) and its package name (for
     * package events) are read. The observer rebuilds buttons from this model, not from the record
     * fetched in loadApp.
     */
    private AppModel mAppModel;
    /**
     * Kept in a field so onDestroyView can remove exactly the observer that was added.
     */
    private Observer<AppReceiverModel> mSingleLiveDataObserver;
    private Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * These views are bound in initLayout from a freshly inflated root view; on a reused view they
     * keep their earlier values.
     */
    ImageView appIcon;
    TextView appName;
    TextView appVersionName;
    TextView appDescription;
    RecyclerView appPhotos;
    Button btnInstall;
    Button btnOpen;
    Button btnUpdate;
    Button btnUninstall;
    Button btnRating;
    RatingBar ratingBar;
    TextView appDowloadCount;
    TextView txt_disbale_install;

    public DetailFragment() {

    }

    /**
     * The model is held in a field; if it is null, loadApp pops the back stack.
     */
    public static DetailFragment newInstance(AppModel appModel) {
        DetailFragment fragment = new DetailFragment();
        fragment.setAppModel(appModel);
        return fragment;
    }

    public void setAppModel(AppModel appModel) {
        mAppModel = appModel;
    }

    @Override
    public Class<DetailViewModel> getViewModelClass() {
        return DetailViewModel.class;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views are looked up only after a fresh inflate. A reused rootView keeps the views
        // and listeners bound the first time.
        if (!isReloadLayout()) {
            initLayout();
        }

        mSingleLiveDataObserver = appReceiver -> {
            // Ignores null events and events that arrive before a model is set.
            if (appReceiver == null || mAppModel == null) return;
            // Only events for this app's package refresh the buttons. For example, removing this
            // package through the Uninstall button brings back the Install button.
            if (appReceiver.getPackageName().equals(mAppModel.getAttributes().getPackageName())) {
                initButtonList(mAppModel);
            }
        };
        // observeForever is not tied to a lifecycle, so onDestroyView must remove this observer,
        // and each new view, reused or not, adds it again.
        getShareViewModel().getOnReceiverApp().observeForever(mSingleLiveDataObserver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mSingleLiveDataObserver != null) {
            // Without this removal the observer would outlive the view and keep updating its
            // buttons, and every new view would add another copy.
            getShareViewModel().getOnReceiverApp().removeObserver(mSingleLiveDataObserver);
            mSingleLiveDataObserver = null;
        }

        if (mMainThreadHandler != null) {
            // Drops any pending main-thread callbacks; after this the handler field is null.
            mMainThreadHandler.removeCallbacksAndMessages(null);
            mMainThreadHandler = null;
        }
    }

    private void initLayout() {
        appIcon = getRootView().findViewById(R.id.appDetail_iv_appIcon);
        appName = getRootView().findViewById(R.id.appDetail_txt_appName);
        appVersionName = getRootView().findViewById(R.id.appDetail_txt_appVersionName);
        appDescription = getRootView().findViewById(R.id.appDetail_txt_appDescription);
        appPhotos = getRootView().findViewById(R.id.appDetail_rv_appPhotos);
        btnInstall = getRootView().findViewById(R.id.appDetail_btn_appInstall);
        btnOpen = getRootView().findViewById(R.id.appDetail_btn_appOpen);
        btnUpdate = getRootView().findViewById(R.id.appDetail_btn_appUpdate);
        btnUninstall = getRootView().findViewById(R.id.appDetail_btn_appUninstall);
        txt_disbale_install = getRootView().findViewById(R.id.txt_disbale_install);
        btnRating = getRootView().findViewById(R.id.appDetail_btn_appRating);
        ratingBar = getRootView().findViewById(R.id.appDetail_rb_appRating);
        appDowloadCount = getRootView().findViewById(R.id.appDetail_txt_appDownloadCount);

        // All action controls start hidden; initButtonList shows the right ones once the record
        // arrives.
        btnUninstall.setVisibility(View.GONE);
        btnUpdate.setVisibility(View.GONE);
        btnInstall.setVisibility(View.GONE);
        btnOpen.setVisibility(View.GONE);
        txt_disbale_install.setVisibility(View.GONE);

        // The app request and the advertisement request run independently, so either may complete
        // first.
        loadApp();
        advBottomAnimation();
    }

    private void BackPressed() {
        // Each exit path shown here (missing model, cancelled load, failed lookup, not-found
        // dialog) goes through this back-stack pop.
        getFragmentManager().popBackStack();
    }

    private void loadApp() {
        // Without a model there is no id to request, so the screen closes at once.
        if (mAppModel == null) {
            BackPressed();
            return;
        }

        Apps apps = new Apps(getContext());
        // Cancelling the loading dialog cancels the request and leaves the screen.
        getBaseActivity().showLoadingDialog(R.string.lang_appDetail_message_loadapp, dialog -> {
            apps.cancel();
            BackPressed();
        });
        apps.setParam("id", mAppModel.getId().get$id());
        apps.findFirst(new Model.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                getBaseActivity().hideLoadingDialog();
                JSONObject item = null;
                try {
                    // The record is expected under the key array. If it is missing, the exception
                    // is logged, item stays null, and the not-found dialog is shown.
                    item = response.getJSONObject("array");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (item != null)
                    renderToView(new Gson().fromJson(item.toString(), AppModel.class));
                else
                    appNotFound();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                getBaseActivity().hideLoadingDialog();
                e.printStackTrace();
                // Error type 1 closes the screen silently; any other type shows the not-found
                // dialog.
                if (Model.errorType(e) == 1)
                    BackPressed();
                else
                    appNotFound();
            }
        });
    }

    protected void appNotFound() {
        AlertDialog.Builder def = new AlertDialog.Builder(getBaseActivity());
        def.setTitle(getString(R.string.lang_alert_title));
        def.setPositiveButton(getString(R.string.lang_alert_cancel), (dialog, wich) -> BackPressed());
        // Not cancelable, so the only way out is the button, which leaves the screen.
        def.setCancelable(false);
        def.setMessage(getString(R.string.lang_alert_app_notfound));
        def.show();
    }

    private void advBottomAnimation() {
        Commercial adv = new Commercial(getActivity());
        adv.findBottom(new Model.Callback() {
            private List<AdvertiseModel> advertiseModels = null;

            @Override
            public void onSuccess(JSONObject response) {
                // Here the list is read from the key Array; without it nothing happens and the
                // pager stays empty.
                if (response.has("Array")) {
                    JSONArray array = null;
                    try {
                        array = response.getJSONArray("Array");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (array != null) {
                        Gson gs = new Gson();
                        advertiseModels = gs.fromJson(array.toString(), new TypeToken<List<AdvertiseModel>>() {
                        }.getType());

                        // An empty list leaves the pager without an adapter.
                        if (advertiseModels.size() > 0) {
                            ViewPager adventView = getRootView().findViewById(R.id.appDetail_vp_advBottom);
                            adventView.setAdapter(new AdvBottomAdapter(getActivity(), adventView, advertiseModels));
                        }
                    }
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                e.printStackTrace();
            }
        });
    }

    private void renderToView(AppModel appModel) {
        if (appModel != null) {

            String logo = null;
            // Uses the first icon if there is one; a null logo makes Glide show the
            // R.mipmap.app_icon error image.
            if (appModel.getIcons().size() > 0)
                logo = appModel.getIcons().get(0);
            GlideRequest<Drawable> glide = GlideApp.with(getContext()).load(logo);
            glide.centerCrop();
            glide.fitCenter();
            glide.placeholder(R.mipmap.app_icon);
            glide.error(R.mipmap.app_icon);
            glide.into(appIcon);
            appName.setText(appModel.getName());
            appVersionName.setText(appModel.getAttributes().getVersionName());
            appDescription.setText(appModel.getSmallText());

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            appPhotos.setLayoutManager(layoutManager);
            AppPhotosAdapter photosAdapter = new AppPhotosAdapter(getContext(), appModel.getPhotos());
            appPhotos.setAdapter(photosAdapter);

            initButtonList(appModel);

            ratingBar.setRating(appModel.getRatingValues().getRating());
            // RatingBar's progress drawable is a layer list in which layer 0 is the background and
            // layer 2 is the filled progress, so empty stars are tinted white and filled ones
            // yellow.
            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
            stars.getDrawable(0).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(2).setColorFilter(getResources().getColor(R.color.appYellow), PorterDuff.Mode.SRC_ATOP);

            // intValue drops any fraction of the install count before it is shown.
            appDowloadCount.setText(Integer.toString(appModel.getInstallCount().intValue()));
        } else
            BackPressed();
    }

    private void initButtonList(AppModel appModel) {
        // All four buttons are hidden first, so repeated calls from the package observer never
        // leave a stale button visible.
        btnUninstall.setVisibility(View.GONE);
        btnUpdate.setVisibility(View.GONE);
        btnInstall.setVisibility(View.GONE);
        btnOpen.setVisibility(View.GONE);

        String pkgName = appModel.getAttributes().getPackageName();
        int sdkInt = Build.VERSION.SDK_INT;
        // Example: a record with min SDK 24 on an API 23 device, or an XAPK on a device below API
        // 21, shows only the cannot-install text.
        if (sdkInt < appModel.getAttributes().getMinSdkLevel() || (appModel.isXapk() && sdkInt < Build.VERSION_CODES.LOLLIPOP)) {
            txt_disbale_install.setVisibility(View.VISIBLE);
        } else {
            if (getBaseActivity().isAppInstalled(pkgName)) {

                APK apk = new APK(getContext());
                apk.setPackageName(pkgName);
                // This store's own package gets no Open button.
                boolean myApp = getContext().getPackageName().equals(pkgName);
                if (!myApp) {
                    btnOpen.setVisibility(View.VISIBLE);
                    btnOpen.setOnClickListener(v -> {
                        PackageManager pm = getContext().getPackageManager();
                        try {
                            Intent launchIntent = pm.getLaunchIntentForPackage(pkgName);
                            // Apps with only a TV launcher have no normal launch intent, so the
                            // leanback intent is tried on API 21 and above.
                            if (launchIntent == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                launchIntent = pm.getLeanbackLaunchIntentForPackage(pkgName);
                            startActivity(launchIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure to start the app is reported with the cannot-open dialog
                            // instead of crashing.
                            getBaseActivity().showDialogError(R.string.lang_cannot_open_app);
                        }
                    });
                }

                // Example: an installed version code of 12 against 13 on the server shows Update
                // and moves focus to it; 13 against 13 shows no Update.
                if (apk.getVersionCode() < appModel.getAttributes().getVersionCode()) {
                    // Right-focus links form the D-pad chain Open, Update, Uninstall, Rating.
                    // Without an update the chain is Open, Uninstall, Rating, and for an app that
                    // is not installed it is Install, Rating.
                    btnOpen.setNextFocusRightId(R.id.appDetail_btn_appUpdate);
                    btnOpen.requestLayout();

                    btnUpdate.setVisibility(View.VISIBLE);
                    btnUpdate.setFocusable(true);
                    btnUpdate.setFocusableInTouchMode(true);
                    btnUpdate.setOnClickListener(v -> btnUpdateOnClick(v, appModel));
                    btnUpdate.setNextFocusRightId(R.id.appDetail_btn_appUninstall);
                    btnUpdate.requestLayout();
                    btnUpdate.requestFocus();

                } else {
                    btnOpen.setNextFocusRightId(R.id.appDetail_btn_appUninstall);
                    btnOpen.requestLayout();

                    if (!myApp) {
                        btnOpen.setFocusable(true);
                        btnOpen.setFocusableInTouchMode(true);
                        btnOpen.requestFocus();
                    } else {
                        btnUninstall.setFocusable(true);
                        btnUninstall.setFocusableInTouchMode(true);
                        btnUninstall.requestFocus();
                    }
                }

                // Uninstall is shown for every installed app, including this store itself.
                btnUninstall.setVisibility(View.VISIBLE);
                btnUninstall.setOnClickListener(v -> btnUninstallOnClick(v, appModel));
                btnUninstall.setNextFocusRightId(R.id.appDetail_btn_appRating);
                btnUninstall.requestLayout();

            } else {
                btnInstall.setVisibility(View.VISIBLE);
                btnInstall.setFocusable(true);
                btnInstall.setFocusableInTouchMode(true);
                btnInstall.requestFocus();

                btnInstall.setOnClickListener(v -> btnInstallOnclick(v, appModel));
                btnInstall.setNextFocusRightId(R.id.appDetail_btn_appRating);
                btnInstall.requestLayout();
            }
        }

        // The rating button is wired in every branch, including when installation is disabled.
        btnRating.setOnClickListener(v -> {
            CustomRatingDialog rd = new CustomRatingDialog(getBaseActivity());
            rd.setButtonPositive(R.string.lang_btn_ratingSend, v1 -> {
                // The cast drops any fraction of the star value; for example, 3.5 becomes 3.
                sendRating((int) rd.getRatingStar(), rd.getRatingMessage());
                rd.dismiss();
            });
            rd.setButtonNegative(R.string.main_activity_btn_update_late, v1 -> rd.dismiss());
            rd.show();
        });
    }

    private void btnInstallOnclick(View v, AppModel appModel) {
        Log.d("Install app onClick !!!");
        if (appModel != null) {
            // Installing goes through the activity by package name only; Update uses the same
            // path.
            getBaseActivity().installFormServer(appModel.getAttributes().getPackageName());
        }
    }

    private void btnUninstallOnClick(View v, AppModel appModel) {
        Log.d("Uninstall app onClick !!!");
        // ACTION_DELETE with a package: URI opens the system uninstall prompt. A confirmed removal
        // comes back as the PACKAGE_REMOVED broadcast that BaseFragment forwards to this
        // fragment's observer.
        Intent delete = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", appModel.getAttributes().getPackageName(), null));
        delete.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(delete);
    }

    private void btnUpdateOnClick(View v, AppModel appModel) {
        Log.d("Update app onClick !!!");
        btnInstallOnclick(v, appModel);
    }

    private void sendRating(int rates, String message) {
        // A star count of zero or a null message shows an alert instead of sending; an empty
        // message is still sent.
        if (rates > 0 && message != null) {
            final ProgressDialog progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage("");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

            Apps apps = new Apps(getActivity());
            apps.setParam("id", mAppModel.getId().get$id());
            // The device id comes from stored string data and is empty when none was saved.
            apps.setParam("deviceId", getBaseActivity().getStringData("deviceId", ""));
            apps.setParam("rating", rates);
            apps.setParam("message", message);
            apps.sendRating(new Model.Callback() {
                private void closeProcessDialog() {
                    // Dismisses the dialog only if it is still showing.
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }

                @Override
                public void onSuccess(JSONObject response) {
                    closeProcessDialog();
                    Toast.makeText(getContext(), getString(R.string.lang_dialogRating_retOk), Toast.LENGTH_LONG).show();
                    // Reloading fetches the record again so the new rating is displayed; it also
                    // shows the loading dialog again.
                    loadApp();
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    closeProcessDialog();
                    Toast.makeText(getContext(), getString(R.string.lang_dialogRating_retError), Toast.LENGTH_LONG).show();
                }
            });
        } else
            getBaseActivity().showDialogMessage(getString(R.string.lang_alert_title), getString(R.string.lang_alertRating_message));
    }

    @Override
    public int getLayout() {
        return R.layout.v2_detail_fragment;
    }
}
