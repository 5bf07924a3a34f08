/*
 * Lists AppModel entries in a ListView. Each row compares the installed version of the app, read
 * through APK, with the model's version code, and shows an install button only when the installed
 * code is lower, otherwise a disabled button. The constructor sets itself as both adapter and item
 * click listener of the given ListView, so creating one is enough to show and wire the list. A row
 * tap or the install button ends in appInstall, which asks AppInstall to install by package name.
 * A row tap skips apps that are already installed at a version code equal to or higher than the
 * model's.
 */
package net.zennomex.appstore.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import is.renvavia.xapkinstall.GlideApp;
import is.renvavia.xapkinstall.GlideRequest;

import java.util.List;

import net.zennomex.appstore.R;
import net.zennomex.appstorecore.Models.AppModel;
import net.zennomex.appstorerx.Package.AppInstall;
import net.zennomex.core.Files.APK;

public class MyAppsListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    protected Activity mActivity;
    protected List<AppModel> mApps;
    protected ListView mListView;
    /**
     * One installer per adapter, built on the activity and set to return a result.
     */
    protected AppInstall mAppInstall;


    public MyAppsListAdapter(Activity activity, ListView listView, List<AppModel> models) {
        mActivity = activity;
        mListView = listView;
        mApps = models;
        mAppInstall = new AppInstall(mActivity);
        mAppInstall.setReturnResult(true);
        mListView.setOnItemClickListener(MyAppsListAdapter.this);
        mListView.setAdapter(MyAppsListAdapter.this);
    }

    @Override
    public synchronized void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        AppModel appModel = getItem(position);
        boolean isInstalled = false;
        APK apk = new APK(mActivity);
        // The do/while(false) lets each failed check break out with isInstalled still false. For
        // example, installed code 10 against model 12 breaks and installs, while 12 against 12
        // marks the app installed and nothing happens. A package that is not found also breaks.
        do {
            if (!apk.setPackageName(appModel.getAttributes().getPackageName()))
                break;
            if (apk.getVersionCode() < appModel.getAttributes().getVersionCode())
                break;
            isInstalled = true;
        } while (false);

        if (!isInstalled) {
            try {
                appInstall(getItem(position));
            } catch (Exception e) {
                // Install failures are printed and swallowed, so a tap never throws.
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getCount() {
        return mApps.size();
    }

    @Override
    public AppModel getItem(int position) {
        return mApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not follow an item when the list changes.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the recycled view is ignored, so each row is
        // rendered from scratch.
        @SuppressLint("InflateParams") View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_my_apps_item, viewGroup, false);
        // The holder is not kept; its constructor renders the row at once.
        new ViewHolder(rowView, getItem(i));
        return rowView;
    }

    private class ViewHolder {
        private View rootView;
        private AppModel app;

        public ViewHolder(View rootView, AppModel app) {
            this.rootView = rootView;
            this.app = app;
            render();
        }

        private void render() {
            APK apk = new APK(mActivity);
            // Label and current version below are read from this package lookup.
            apk.setPackageName(app.getAttributes().getPackageName());
            ImageView iconView = rootView.findViewById(R.id.app_item);
            TextView nameView = rootView.findViewById(R.id.app_name);
            TextView versionView = rootView.findViewById(R.id.app_version);
            TextView versionNowView = rootView.findViewById(R.id.app_version_now);
            Button installView = rootView.findViewById(R.id.app_button_install);
            Button installDisabledView = rootView.findViewById(R.id.app_button_install_disabled);
            try {
                // The icon URL is a fixed upload path plus the first icon name; an empty icon list
                // throws inside the try and leaves the image unset.
                GlideRequest<Drawable> request = GlideApp.with(mActivity).load("http://appstore.example/uploads/app/" + app.getIcons().get(0));
                // Loads the icon at 96 by 96 pixels.
                request.override(96, 96);
                request.into(iconView);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            nameView.setText(apk.getLabel());
            versionView.setText(mActivity.getString(R.string.lang_version_view, app.getAttributes().getVersionName()));
            versionNowView.setText(mActivity.getString(R.string.lang_version_now_view, apk.getVersionName()));
            // Same comparison as onItemClick, so the button is shown exactly for the rows that a
            // tap would install.
            if (apk.getVersionCode() < app.getAttributes().getVersionCode()) {
                installView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        appInstall(app);
                    }
                });
                installView.setVisibility(View.VISIBLE);
                installDisabledView.setVisibility(View.GONE);
            } else {
                installView.setVisibility(View.GONE);
                installDisabledView.setVisibility(View.VISIBLE);
            }

            rootView.setOnHoverListener(new View.OnHoverListener() {
                @Override
                public boolean onHover(View view, MotionEvent motionEvent) {
                    int action = motionEvent.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_HOVER_ENTER:
                            view.setHovered(true);
                            break;
                        case MotionEvent.ACTION_HOVER_EXIT:
                            view.setHovered(false);
                            break;
                    }
                    // Returning false lets hover events continue to default handling.
                    return false;
                }
            });
        }
    }


    /**
     * Synchronized on the adapter, so installs started from a row tap and from a button run one at
     * a time; failures are printed.
     */
    private synchronized void appInstall(AppModel app) {
        try {
            mAppInstall.install(app.getAttributes().getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
