/*
 * Binds a list of app models into a seven-column grid. Each getView call builds a new item view
 * and a ViewHolder that fills in the name, an install-state label and the first icon, and attaches
 * click, hover and focus listeners. Holders are inner instances, so they share the adapter's
 * lastSelect and clickItem fields: highlighting any item first clears the name highlight of the
 * holder stored in lastSelect. The constructor measures the grid and sets the column count before
 * attaching itself as the grid's adapter.
 */
package net.zennomex.appstore.Adapter;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zennomex.appstore.Helper.ImageHelper;
import net.zennomex.appstore.MainActivity;
import net.zennomex.appstore.R;
import net.zennomex.appstore.System.Device;
import net.zennomex.appstorecore.Models.AppModel;
import net.zennomex.core.activity.BaseActivity;
import net.zennomex.core.Files.APK;

public class AppGridViewAdapter extends iBaseAdapter {

    protected GridView mGridView;
    /**
     * The constructor replaces this with the caller's list itself, not a copy, so clearData and
     * appendData also change the caller's list.
     */
    protected List<AppModel> appModels = new ArrayList<>();
    /**
     * Holder whose name was last highlighted. Only a call to itemViewSelect with true writes it,
     * and nothing resets it to null.
     */
    protected ViewHolder lastSelect;
    /**
     * Holder of the last clicked item, which callers read through getClickItem.
     */
    protected ViewHolder clickItem;
    protected BaseActivity mBaseActivity;
    protected int gridHeight;

    public AppGridViewAdapter(BaseActivity baseActivity, List<AppModel> appModels, GridView gridView) {
        this.mBaseActivity = baseActivity;
        this.appModels = appModels;
        this.mGridView = gridView;
        this.gridHeight = this.mGridView.getMeasuredHeight();

        this.beforeRender();
        this.mGridView.setAdapter(this);
    }

    protected void beforeRender() {
        this.mGridView.setNumColumns(7);
    }

    public void clearData() {
        this.appModels.clear();
        this.notifyDataSetChanged();
    }

    public void appendData(List<AppModel> appModels) {
        this.appModels.addAll(appModels);
        this.notifyDataSetChanged();
    }

    /**
     * Returns the same value as getCount: the number of models.
     */
    public int getItemCount() {
        return this.getCount();
    }

    public int getCount() {
        return this.appModels.size();
    }

    public AppModel getItem(int position) {
        return this.appModels.get(position);
    }

    /**
     * Positions serve as ids, so an item's id changes when earlier items are removed or the list
     * is cleared.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds a new app_item view and holder on every call. The holder stays reachable only through
     * the listeners it attaches to that view.
     */
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.app_item, viewGroup, false);
        final AppGridViewAdapter.ViewHolder viewHolder = new AppGridViewAdapter.ViewHolder(v, position);
        viewHolder.setAppModel(this.getItem(position));

        return v;
    }

    protected String getString(int id) {
        return this.mBaseActivity.getString(id);
    }

    protected Resources getResources() {
        return this.mBaseActivity.getResources();
    }

    public ViewHolder getLastSelect() {
        return this.lastSelect;
    }

    public ViewHolder getClickItem() {
        return this.clickItem;
    }

    public class ViewHolder {

        /**
         * Reference to this holder for the anonymous listeners, where this names the listener
         * instead.
         */
        protected ViewHolder ins = this;
        protected int position;
        private AppModel appModel;
        private ImageView itemIcon;
        private TextView itemName;
        private TextView itemPrice;
        private Device device;
        private String apiUploadPathApp;

        /**
         * The position is captured for the detail screen that opens on click, and the upload base
         * path is read once from string resources.
         */
        public ViewHolder(View itemView, final int position) {
            this.position = position;
            this.apiUploadPathApp = getString(R.string.apiUploadPathApp);

            itemIcon = itemView.findViewById(R.id.iv_itemIcon);
            itemName = itemView.findViewById(R.id.txt_itemName);
            itemName.setTextColor(getResources().getColor(R.color.appItemName));
            itemPrice = itemView.findViewById(R.id.txt_itemPrice);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the detail screen with the model's id and this position, highlights
                    // this item, and records it as the clicked holder.
                    MainActivity.getInstance().openAppDetail(appModel.getId().get$id(), position);
                    itemViewSelect(view, true);
                    clickItem = ins;
                }
            });

            itemView.setOnHoverListener(new View.OnHoverListener() {
                @Override
                public boolean onHover(View view, MotionEvent motionEvent) {

                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_HOVER_ENTER:
                            itemViewSelect(view, true);
                            break;
                        case MotionEvent.ACTION_HOVER_EXIT:
                            itemViewSelect(view, false);
                            break;
                    }

                    // Returning false leaves the hover event unconsumed, so the view's default
                    // handling still runs.
                    return false;
                }
            });

            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // Gaining focus highlights the item and losing focus clears the highlight, as
                    // hover enter and exit do.
                    itemViewSelect(view, b);
                }
            });

            this.device = new Device();
        }

        /**
         * Clears the previous holder's name highlight before setting this one. Only a select moves
         * lastSelect, so after a deselect it still points to this holder.
         */
        public void itemViewSelect(View v, boolean isSelect) {
            if (lastSelect != null)
                lastSelect.getItemName().setSelected(false);
            itemName.setSelected(isSelect);
            if (isSelect)
                lastSelect = this;
        }

        /**
         * Picks the label from install state. An app that is not installed gets the download-free
         * text. For an installed app, a model version code of 12 against an installed 10 gives the
         * update text, and an equal or lower code gives the installed text.
         */
        public ViewHolder setAppModel(AppModel appModel) {
            this.appModel = appModel;
            this.itemName.setText(appModel.getName());

            String appPackage = appModel.getAttributes().getPackageName();
            boolean isInstalled = device.isAppInstalled(appPackage);

            if (isInstalled) {
                APK apk = new APK(mBaseActivity);
                apk.setPackageName(appPackage);
                int versionCode = apk.getVersionCode();
                if (appModel.getAttributes().getVersionCode() > versionCode) {
                    itemPrice.setText(getString(R.string.lang_app_update));
                } else {
                    itemPrice.setText(getString(R.string.lang_app_installed));
                }
            } else {
                itemPrice.setText(getString(R.string.lang_download_free));
            }

            // Only the first icon is used, appended to the upload path. With no icons, the image
            // view is left as the layout defines it.
            if (appModel.getIcons().size() > 0) {
                String iconHref = this.apiUploadPathApp + appModel.getIcons().get(0);
                ImageHelper.AppIconRender(mBaseActivity, this.getItemIcon(), iconHref);
            }

            return this;
        }

        public ImageView getItemIcon() {
            return itemIcon;
        }

        public TextView getItemName() {
            return itemName;
        }
    }
}
