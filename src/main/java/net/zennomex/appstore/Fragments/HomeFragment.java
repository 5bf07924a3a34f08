/*
 * Shows a category grid and a paged app grid, backed by two LiveData lists in HomeViewModel that
 * the server callbacks post into and that observers render. Category data comes from the Category
 * API with three local entries (search, all, featured) placed at the front. Picking a category or
 * running a search requests one page of apps from the Apps API. Paging state (page,
 * lastCategoryId, lastKeyword, stopLoadmore) is shared by the arrow buttons, the loaders and the
 * app-list observer, and category mode and search mode each clear the other's key. Tapping an app
 * publishes it to the shared view model.
 */
package net.zennomex.appstore.Fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import is.renvavia.xapkinstall.GlideApp;
import is.renvavia.xapkinstall.GlideRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.zennomex.appstore.Adapter.iBaseAdapter;
import net.zennomex.appstore.Api.Apps;
import net.zennomex.appstore.Api.Category;
import net.zennomex.appstore.Constants;
import net.zennomex.appstore.R;
import net.zennomex.appstore.System.Device;
import net.zennomex.appstore.System.Log;
import net.zennomex.appstore.View.CustomSearchDialog;
import net.zennomex.appstorecore.Models.AppModel;
import net.zennomex.appstorecore.Models.CategoryAllModel;
import net.zennomex.appstorecore.Models.CategoryFeaturedModel;
import net.zennomex.appstorecore.Models.CategoryModel;
import net.zennomex.appstorecore.Models.CategorySearchModel;
import net.zennomex.core.Files.APK;
import net.zennomex.core.Model.MongoId;
import net.zennomex.googleanalytics.Analytics;
import net.zennomex.modelrx.Model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The generic arguments give the base class its own type and the view model type that
 * getViewModelClass returns.
 */
public class HomeFragment extends BaseFragment<HomeFragment, HomeViewModel> {

    private GridView gv_category;
    private GridView gv_apps;
    /**
     * Grid selection saved by onDestroyView and restored when the layout is reloaded; -1 means
     * nothing to restore.
     */
    private int gvAppPosition = -1;
    /**
     * True once a page came back empty or shorter than APP_PAGE_LIMIT; it hides the next arrow and
     * makes its click a no-op.
     */
    private boolean stopLoadmore = false;
    /**
     * Category key of the current listing, reused when loadApps gets a null category; searchApps
     * sets it to null, so category paging stops while a search is active.
     */
    private String lastCategoryId = null;
    /**
     * Zero-based page index; the request offset is page * APP_PAGE_LIMIT, so with a limit of 20,
     * page 2 sends skip 40.
     */
    protected int page = 0;
    protected ImageView im_pageNext;
    protected ImageView im_pagePrev;
    protected TextView txt_appMsg;
    /**
     * Non-null means search mode, and the arrow handlers then page through searchApps instead of
     * loadApps.
     */
    private String lastKeyword;
    /**
     * Created in onActivityCreated and dropped in onDestroyView; observers and dialogs post their
     * UI work through it, so it must exist before initLayout runs.
     */
    private Handler mMainThreadHandler;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public Class<HomeViewModel> getViewModelClass() {
        return HomeViewModel.class;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("HomeFragment", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // Built before initLayout because the observers registered there post through this
        // handler.
        mMainThreadHandler = new Handler(Looper.getMainLooper());
        // When the base class reports a reused layout, the grids and adapters are kept, and only
        // the saved app position and the "All" category (index 1) are selected again.
        if (!isReloadLayout()) {
            initLayout();
        } else {
            if (gv_apps != null && gvAppPosition > -1)
                mMainThreadHandler.post(() -> gv_apps.setSelection(gvAppPosition));
            if (gv_category != null) {
                mMainThreadHandler.post(() -> gv_category.setSelection(1));
            }
        }
    }

    @Override
    public void onDestroyView() {
        Log.d("HomeFragment", "onDestroyView");
        super.onDestroyView();
        // Records the selected app so a later reload can scroll back to it.
        if (gv_apps != null && gv_apps.getSelectedItem() != null)
            gvAppPosition = gv_apps.getSelectedItemPosition();
        else
            gvAppPosition = -1;
        if (mMainThreadHandler != null) {
            // Drops queued posts so no pending lambda touches views after they are destroyed.
            mMainThreadHandler.removeCallbacksAndMessages(null);
            mMainThreadHandler = null;
        }
    }

    private void initLayout() {
        gv_category = getRootView().findViewById(R.id.gv_category);
        gv_apps = getRootView().findViewById(R.id.gv_apps);
        im_pageNext = getRootView().findViewById(R.id.im_pageNext);
        im_pagePrev = getRootView().findViewById(R.id.im_pagePrev);
        // Both arrows start hidden; updatePagination shows them once the first result arrives.
        im_pageNext.setVisibility(View.GONE);
        im_pagePrev.setVisibility(View.GONE);
        txt_appMsg = getRootView().findViewById(R.id.txt_appMsg);
        txt_appMsg.setVisibility(View.GONE);
        //Event
        im_pageNext.setOnClickListener(v -> {
            // Null as the first argument makes the loader reuse lastCategoryId or lastKeyword, so
            // only the offset changes. If the new page comes back empty, the grid is cleared, the
            // not-found text stays hidden because page is above zero, and only the prev arrow
            // stays visible.
            if (!stopLoadmore) {
                page += 1;
                if (lastKeyword == null) {
                    loadApps(null, page * Constants.APP_PAGE_LIMIT);
                } else {
                    searchApps(null, page * Constants.APP_PAGE_LIMIT);
                }
            }
            // Called even when nothing was requested, so the arrows always match the current page
            // and stopLoadmore.
            updatePagination();
        });
        im_pagePrev.setOnClickListener(v -> {
            // Page zero is the floor, so a prev click there only refreshes the arrows.
            if (page > 0) {
                page -= 1;
                if (lastKeyword == null) {
                    loadApps(null, page * Constants.APP_PAGE_LIMIT);
                } else {
                    searchApps(null, page * Constants.APP_PAGE_LIMIT);
                }
            }
            updatePagination();
        });
        //Init Adapter
        initCategoryAdapter();
        // Both adapters are created here, and each one registers its observer and fires its first
        // request.
        initAppAdapter();
    }

    private void initCategoryAdapter() {
        CategoryGridViewAdapter gvCategoryAdapter = new CategoryGridViewAdapter(getActivity(), new ArrayList<>(), gv_category);
        gv_category.setAdapter(gvCategoryAdapter);
        // A search entry opens the keyword dialog; any other entry loads apps by its id, so "All"
        // loads with an empty id and the featured entry with "featured".
        gv_category.setOnItemClickListener((parent, view, position, id) -> {
            CategoryModel item = gvCategoryAdapter.getItem(position);
            if (item instanceof CategorySearchModel) {
                CustomSearchDialog searchDialog = new CustomSearchDialog(getBaseActivity());
                searchDialog.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // The keyboard search action and the positive button both run the same
                        // search and close the dialog.
                        mMainThreadHandler.post(() -> {
                            searchApps(searchDialog.getKeyword());
                            searchDialog.dismiss();
                        });
                        return true;
                    }
                    return false;
                });
                searchDialog.setButtonPositive(R.string.lang_dialogSearch_btn_search, v -> {
                    mMainThreadHandler.post(() -> {
                        searchApps(searchDialog.getKeyword());
                        searchDialog.dismiss();
                    });
                });
                searchDialog.setButtonNegative(R.string.main_activity_btn_update_late,
                        v -> mMainThreadHandler.post(() -> searchDialog.dismiss()));
                searchDialog.show();
            } else {
                loadApps(item.getId().get$id());
                Analytics.get().analyticsSendTracker(item.getTitle());
            }
        });

        //Observer for loadCategoryList
        final Observer<List<CategoryModel>> loadCategoryObserver = theList -> {
            if (theList != null && theList.size() > 0) {
                mMainThreadHandler.post(() -> {
                    gvCategoryAdapter.setItems(theList);
                    gvCategoryAdapter.notifyDataSetChanged();
                    gv_category.setSelection(1);
                });
            }
        };
        // The fragment is the lifecycle owner, so updates are delivered only while it is started.
        getViewModel().getCategoryList().observe(this, loadCategoryObserver);
        //Call api load category
        loadCategory();
    }

    private void loadCategory() {
        // The loading dialog is hidden in both callbacks, before any parsing.
        getBaseActivity().showLoadingDialog(R.string.lang_processDialogMessage_loadCategory);
        Category category = new Category(getActivity());
        category.find(new Model.Callback() {
            @Override
            public void onSuccess(JSONObject result) {
                getBaseActivity().hideLoadingDialog();
                try {
                    // This response uses the key "Array" with a capital letter, while the apps
                    // responses use "array". A missing key or a parse failure is caught below, and
                    // then nothing is posted, so the category grid stays empty.
                    JSONArray categoryModel_array = result.getJSONArray("Array");
                    Gson gson = new Gson();
                    // Gson builds the server categories. The three local entries are then inserted
                    // at indexes 0, 1 and 2, which moves the first server category to index 3.
                    List<CategoryModel> CategoryModel_list = gson.fromJson(categoryModel_array.toString(),
                            new TypeToken<List<CategoryModel>>() {
                            }.getType());
                    //Search
                    CategoryModel CategoryModelSearch = new CategorySearchModel();
                    CategoryModelSearch.setAlias("tim-kiem");
                    CategoryModelSearch.setIcons(new ArrayList<>());
                    MongoId _id = new MongoId();
                    // The id "search" is never sent to the server, because the click handler opens
                    // the dialog for this subclass instead.
                    _id.set$id("search");
                    CategoryModelSearch.setId(_id);
                    CategoryModelSearch.setOrder(0);
                    CategoryModelSearch.setTitle(getString(R.string.lang_categorySearch));
                    CategoryModelSearch.setPhotos(new ArrayList<>());
                    CategoryModelSearch.setBgColor("#67ffe5");
                    //Set Search Top
                    CategoryModel_list.add(0, CategoryModelSearch);
                    //All
                    CategoryModel CategoryModelAll = new CategoryAllModel();
                    CategoryModelAll.setAlias("tat-ca");
                    CategoryModelAll.setIcons(new ArrayList<>());
                    MongoId id = new MongoId();
                    // An empty id is the same key that loadApps() uses for the first load, so
                    // picking "All" repeats the default listing.
                    id.set$id("");
                    CategoryModelAll.setId(id);
                    CategoryModelAll.setOrder(0);
                    CategoryModelAll.setTitle(getString(R.string.lang_categoryAll));
                    CategoryModelAll.setPhotos(new ArrayList<>());
                    // Only "All" is marked selected, which matches the observer selecting index 1.
                    CategoryModelAll.setSelected(1);
                    CategoryModelAll.setBgColor("#9d79ff");
                    //Set "All"
                    CategoryModel_list.add(1, CategoryModelAll);


                    //Featured
                    CategoryModel CategoryModelHot = new CategoryFeaturedModel();
                    CategoryModelHot.setAlias("noi-bat");
                    CategoryModelHot.setIcons(new ArrayList<>());
                    MongoId featured_id = new MongoId();
                    featured_id.set$id("featured");
                    CategoryModelHot.setId(featured_id);
                    CategoryModelHot.setOrder(0);
                    CategoryModelHot.setTitle(getString(R.string.lang_categoryFeatured));
                    CategoryModelHot.setPhotos(new ArrayList<>());
                    CategoryModelHot.setBgColor("#ff3399");
                    //Set "Hot"
                    CategoryModel_list.add(2, CategoryModelHot);

                    // postValue lets this callback run on any thread, and the observer applies the
                    // list on the main thread.
                    getViewModel().getCategoryList().postValue(CategoryModel_list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors of type 1 get the network dialog, and every other error gets the
                // connection-refused message.
                getBaseActivity().hideLoadingDialog();
                e.printStackTrace();
                // ErrorNetwork
                if (Model.errorType(e) == 1)
                    getBaseActivity().showDialogNetwork();
                else
                    getBaseActivity().showDialogError(getString(R.string.lang_ErrorDialog_msg_Connection_refused));
            }
        });
    }


    private void initAppAdapter() {
        // The adapter attaches itself to gv_apps in its constructor, so no setAdapter call is
        // needed here.
        AppGridViewAdapter gvAppAdapter = new AppGridViewAdapter(getActivity(), new ArrayList<>(), gv_apps);
        gv_apps.setOnItemClickListener((parent, view, position, id) -> {
            AppModel appModel = gvAppAdapter.getItem(position);
            //Gửi analytic
            Analytics.get().analyticsSendTracker(
                    String.format("View: %s", appModel.getName()),
                    "app",
                    "view"
            );
            //Gửi cho Main
            getShareViewModel().getAppSelected().setValue(appModel);
        });
        // Handles both category and search results. A non-empty list replaces the grid content:
        // the clear happens at once and the append is posted. A list shorter than the limit ends
        // paging; with a limit of 20, 13 items set stopLoadmore and hide the next arrow.
        final Observer<List<AppModel>> loadAppsObserver = theList -> {
            if (theList != null && theList.size() > 0) {
                if (gvAppAdapter.getCount() > 0) {
                    gvAppAdapter.clearData();
                }
                txt_appMsg.setVisibility(View.GONE);
                mMainThreadHandler.post(() -> {
                    gvAppAdapter.appendData(theList);
                });
                if (theList.size() < Constants.APP_PAGE_LIMIT) {
                    stopLoadmore = true;
                } else {
                    stopLoadmore = false;
                }
                // The loading dialog opened by loadApps or searchApps is closed here on success,
                // not in the request callback.
                getBaseActivity().hideLoadingDialog();
            } else {
                // An empty or null page also ends paging and clears the grid.
                stopLoadmore = true;
                if (gvAppAdapter.getCount() > 0) {
                    gvAppAdapter.clearData();
                }
                // The not-found text is shown only on the first page, so an empty later page
                // leaves a blank grid with only the prev arrow.
                if (page <= 0) showNotFound();
                getBaseActivity().hideLoadingDialog();
            }
            updatePagination();
        };
        getViewModel().getAppList().observe(this, loadAppsObserver);
        // First load uses the empty category key, the same one as the "All" entry.
        loadApps();
    }

    private void showNotFound() {
        txt_appMsg.setVisibility(View.VISIBLE);
    }

    private void loadApps() {
        loadApps("");
    }

    private void loadApps(String category) {
        // Switches to category mode: clearing lastKeyword sends the arrows to loadApps, and paging
        // restarts at offset 0.
        lastKeyword = null;
        stopLoadmore = false;
        page = 0;
        loadApps(category, 0);
    }

    private void loadApps(String category, int skip) {
        // If the category is null and lastCategoryId is also null (for example right after a
        // search), no request is made and no dialog is shown.
        if (category == null)
            category = lastCategoryId;
        else
            lastCategoryId = category;

        if (category != null) {
            final Apps appsApi = new Apps(getContext());
            // Cancelling the loading dialog cancels this request.
            getBaseActivity().showLoadingDialog(R.string.lang_loading, dialog -> {
                //if is CANCEL
                appsApi.cancel();
            });
            lastCategoryId = category;
            appsApi.setParam("category", category);
            appsApi.setParam("skip", skip);
            appsApi.setParam("limit", Constants.APP_PAGE_LIMIT);
            appsApi.find(new Model.Callback() {
                @Override
                public void onSuccess(JSONObject result) {
                    JSONArray appItems = null;
                    try {
                        // A missing "array" key is caught and leaves appItems null; the dialog is
                        // then hidden and nothing is posted, so the grid keeps its old content.
                        appItems = result.getJSONArray("array");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (appItems != null) {
                        Type appsType = new TypeToken<ArrayList<AppModel>>() {
                        }.getType();
                        List<AppModel> tmpList = new Gson().fromJson(appItems.toString(), appsType);
                        // Posting to appList hands the list to the observer, which renders it and
                        // closes the loading dialog.
                        getViewModel().getAppList().postValue(tmpList);
                    } else {
                        getBaseActivity().hideLoadingDialog();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    // Only network-type errors show a dialog; other failures just close the loader
                    // and leave the grid as it was.
                    getBaseActivity().hideLoadingDialog();
                    // ErrorNetwork
                    if (Model.errorType(e) == 1)
                        getBaseActivity().showDialogNetwork();

                }
            });
        }
    }


    private void searchApps(String keyword) {
        // Switches to search mode: clearing lastCategoryId means later category paging cannot
        // reuse an old category until a new one is picked.
        lastCategoryId = null;
        stopLoadmore = false;
        page = 0;
        searchApps(keyword, 0);
    }

    private void searchApps(String keyword, int skip) {
        // A null keyword reuses lastKeyword; if that is also null, nothing is requested.
        if (keyword == null)
            keyword = lastKeyword;
        else
            lastKeyword = keyword;
        if (keyword != null) {
            final Apps appsApi = new Apps(getContext());
            getBaseActivity().showLoadingDialog(R.string.lang_loading, dialog -> {
                //if is CANCEL
                appsApi.cancel();
            });
            lastKeyword = keyword;
            // Search uses the same endpoint and paging params as category loading, with "keyword"
            // in place of "category", and its results go to the same appList observer.
            appsApi.setParam("keyword", keyword);
            appsApi.setParam("skip", skip);
            appsApi.setParam("limit", Constants.APP_PAGE_LIMIT);
            appsApi.find(new Model.Callback() {
                @Override
                public void onSuccess(JSONObject result) {
                    JSONArray appItems = null;
                    try {
                        appItems = result.getJSONArray("array");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (appItems != null) {
                        Type appsType = new TypeToken<ArrayList<AppModel>>() {
                        }.getType();
                        List<AppModel> tmpList = new Gson().fromJson(appItems.toString(), appsType);
                        getViewModel().getAppList().postValue(tmpList);
                    } else {
                        getBaseActivity().hideLoadingDialog();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    getBaseActivity().hideLoadingDialog();
                    // ErrorNetwork
                    if (Model.errorType(e) == 1)
                        getBaseActivity().showDialogNetwork();
                }
            });
        }
    }

    /**
     * Posted so the arrow visibility is changed on the main thread whatever thread the caller is
     * on. The prev arrow shows above page 0, and the next arrow shows while stopLoadmore is false.
     */
    private void updatePagination() {
        mMainThreadHandler.post(() -> {
            if (page <= 0) {
                im_pagePrev.setVisibility(View.GONE);
            } else {
                im_pagePrev.setVisibility(View.VISIBLE);
            }
            if (stopLoadmore) {
                im_pageNext.setVisibility(View.GONE);
            } else {
                im_pageNext.setVisibility(View.VISIBLE);
            }
        });
    }

    //Adapter
    private static class AppGridViewAdapter extends iBaseAdapter {
        /**
         * Holds the holder built most recently for each position; getView overwrites the entry
         * each time that position is drawn.
         */
        protected HashMap<Integer, ViewHolder> viewHolders = new HashMap<>();
        protected List<AppModel> appModels;
        protected GridView mGridView;

        /**
         * Sets the fixed column count, then installs itself as the grid's adapter.
         */
        public AppGridViewAdapter(Activity activity, List<AppModel> appModels, GridView gridView) {
            this.appModels = appModels;
            this.mGridView = gridView;
            mGridView.getMeasuredHeight();
            beforeRender();
            this.mGridView.setAdapter(this);
        }

        protected void beforeRender() {
            this.mGridView.setNumColumns(7);
        }

        /**
         * clearData and appendData both change the list that getCount and getItem read, then
         * notify the grid.
         */
        public void clearData() {
            appModels.clear();
            notifyDataSetChanged();
        }

        public void appendData(List<AppModel> listAppModel) {
            appModels.addAll(listAppModel);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return appModels.size();
        }

        @Override
        public AppModel getItem(int position) {
            return appModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A new row view and holder are built on every call, and convertView is ignored. If
         * binding throws, the error is printed and the unbound inflated view is still returned.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View convertview = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_item, parent, false);
            try {
                AppModel model = getItem(position);
                if (model != null) {
                    ViewHolder holder = new ViewHolder(convertview, position);
                    holder.setAppModel(model);
                    viewHolders.put(position, holder);
                } else {
                    Log.d("appstore-dev", "model null pos: " + position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertview;
        }

        private static class ViewHolder {
            private View itemView;
            private ImageView itemIcon;
            private TextView itemName;
            private TextView itemPrice;
            private Device device;
            private String apiUploadPathApp;

            /**
             * The hover listener returns false, so hover events keep reaching the view's other
             * handlers after the hovered state is toggled.
             */
            public ViewHolder(View view, int position) {
                itemView = view;
                apiUploadPathApp = "http://appstore.example/uploads/app/";
                itemIcon = view.findViewById(R.id.iv_itemIcon);
                itemName = view.findViewById(R.id.txt_itemName);
                itemName.setTextColor(view.getContext().getResources().getColor(R.color.appItemName));
                itemPrice = view.findViewById(R.id.txt_itemPrice);
                view.setOnHoverListener((v, event) -> {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_HOVER_ENTER:
                            v.setHovered(true);
                            break;
                        case MotionEvent.ACTION_HOVER_EXIT:
                            v.setHovered(false);
                            break;
                    }
                    return false;
                });
                device = new Device();
            }

            /**
             * The status label comes from an install check: if the package is installed and the
             * catalog versionCode is higher than the installed one it shows the update text,
             * otherwise the installed text. A missing package name or an app that is not installed
             * shows the free-download text.
             */
            public ViewHolder setAppModel(AppModel appModel) {
                itemName.setText(appModel.getName());
                boolean installedApp = false;
                String packageName = appModel.getAttributes().getPackageName();
                if (packageName != null) {
                    installedApp = device.isAppInstalled(packageName);
                }
                if (installedApp) {
                    APK apk = new APK(itemView.getContext());
                    apk.setPackageName(packageName);
                    if (appModel.getAttributes().getVersionCode() > apk.getVersionCode())
                        itemPrice.setText(itemView.getContext().getString(R.string.lang_app_update));
                    else
                        itemPrice.setText(itemView.getContext().getString(R.string.lang_app_installed));
                } else
                    itemPrice.setText(itemView.getContext().getString(R.string.lang_download_free));
                //Image
                if (appModel.getIcons().size() > 0) {
                    // The first icon entry is appended to the upload path prefix, so an entry
                    // "abc.png" becomes that prefix followed by "abc.png". An app with no icons
                    // gets no image request, and the ImageView keeps whatever the layout gives it.
                    String iconImage = apiUploadPathApp + appModel.getIcons().get(0);
                    //Glide
                    GlideRequest<Drawable> loadImageRequest = GlideApp
                            .with(itemView.getContext())
                            .load(iconImage);
                    loadImageRequest.centerCrop();
                    loadImageRequest.fitCenter();
                    // The app icon mipmap is shown while loading and again if loading fails.
                    loadImageRequest.placeholder(R.mipmap.app_icon);
                    loadImageRequest.error(R.mipmap.app_icon);
                    loadImageRequest.into(getItemIcon());
                }
                return this;
            }

            public ImageView getItemIcon() {
                return itemIcon;
            }
        }
    }

    //Adapter
    private static class CategoryGridViewAdapter extends iBaseAdapter {
        /**
         * Seven card colours, chosen by position through getBgColor. Cards use these, not the
         * bgColor values set on the models.
         */
        protected String[] bgColor = {"#67ffe5", "#9d79ff", "#ff3399", "#49ff00", "#f59900", "#99ff00", "#52cbff"};
        protected List<CategoryModel> categoryModels;
        protected GridView mGridView;

        /**
         * Unlike the app adapter, this one does not install itself; initCategoryAdapter calls
         * setAdapter. With an empty list, beforeRender leaves the column count unchanged.
         */
        public CategoryGridViewAdapter(Activity activity, List<CategoryModel> categoryModels, GridView gridView) {
            this.categoryModels = categoryModels;
            this.mGridView = gridView;
            beforeRender();
        }

        protected void beforeRender() {
            // Integer division gives count / 2 columns so the items fill two rows. With 12 items
            // that is 6 columns, while 11 items give 5 columns and spill one item into a third
            // row.
            if (this.getCount() > 0)
                this.mGridView.setNumColumns(this.getCount() / 2);
        }

        /**
         * Appends rather than replaces, then recomputes the column count. The caller has to call
         * notifyDataSetChanged, which the category observer does.
         */
        public void setItems(List<CategoryModel> categoryModels) {
            this.categoryModels.addAll(categoryModels);
            beforeRender();
        }

        @Override
        public int getCount() {
            return categoryModels.size();
        }

        @Override
        public CategoryModel getItem(int position) {
            return categoryModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated for every call; inflating against the parent gives the view
            // LayoutParams, and the holder then changes their height.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item, parent, false);
            CategoryModel model = getItem(position);
            ViewHolder holder = new ViewHolder(itemView, position);
            holder.setModel(model);
            return itemView;
        }

        /**
         * Declared non-static so it can read the outer adapter's mGridView and getBgColor.
         */
        public class ViewHolder {
            private View itemView;
            private int position;
            private TextView itemName;
            private ImageView itemIcon;
            private String apiUploadPathCategory;
            private CardView cardView;

            public ViewHolder(View view, int position) {
                this.itemView = view;
                this.position = position;
                // Each card is half the grid's measured height minus 10 px, so a 400 px grid gives
                // 190 px cards.
                itemView.getLayoutParams().height = mGridView.getMeasuredHeight() / 2 - 10;
                apiUploadPathCategory = "http://appstore.example/uploads/category/";
                itemName = view.findViewById(R.id.txt_catTitle);
                cardView = view.findViewById(R.id.categoryItemcardView);
                itemIcon = view.findViewById(R.id.iv_catIcon);
            }

            public ViewHolder setModel(CategoryModel c) {
                itemView.setOnHoverListener((v, event) -> {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_HOVER_ENTER:
                            v.setHovered(true);
                            break;
                        case MotionEvent.ACTION_HOVER_EXIT:
                            v.setHovered(false);
                            break;
                    }
                    return false;
                });
                itemName.setText(c.getTitle());
                // Local entries are matched by subclass and get bundled drawables. Every other
                // category loads its first icon from the category upload path, or a null model
                // when it has no icons. Each load is wrapped so that a failure is only printed.
                if (c instanceof CategorySearchModel) {
                    try {
                        GlideRequest<Drawable> loadImageRequest = GlideApp
                                .with(getView().getContext())
                                .load(R.drawable.ic_search);
                        loadImageRequest.error(R.drawable.hdplaylogo);
                        loadImageRequest.placeholder(R.drawable.hdplaylogo);
                        loadImageRequest.into(itemIcon);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (c instanceof CategoryFeaturedModel) {
                    try {
                        GlideRequest<Drawable> loadImageRequest = GlideApp
                                .with(getView().getContext())
                                .load(R.drawable.ic_featured);
                        loadImageRequest.error(R.drawable.hdplaylogo);
                        loadImageRequest.placeholder(R.drawable.hdplaylogo);
                        loadImageRequest.into(itemIcon);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (c instanceof CategoryAllModel) {
                    try {
                        GlideRequest<Drawable> loadImageRequest = GlideApp
                                .with(getView().getContext())
                                .load(R.drawable.ic_home);
                        loadImageRequest.error(R.drawable.hdplaylogo);
                        loadImageRequest.placeholder(R.drawable.hdplaylogo);
                        loadImageRequest.into(itemIcon);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        String iconImage = null;
                        if (c.getIcons().size() > 0) {
                            iconImage = apiUploadPathCategory + c.getIcons().get(0);
                        }
                        GlideRequest<Drawable> loadImageRequest = GlideApp
                                .with(getView().getContext())
                                .load(iconImage);
                        loadImageRequest.error(R.drawable.hdplaylogo);
                        loadImageRequest.placeholder(R.drawable.hdplaylogo);
                        loadImageRequest.into(itemIcon);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // An unparsable colour string is caught, and the card keeps its layout colour.
                    cardView.setCardBackgroundColor(Color.parseColor(getBgColor(position)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return this;
            }

            public View getView() {
                return itemView;
            }
        }

        protected String getBgColor(int position) {
            // Math.round gets an int here (position / 7 is already integer division), so i is
            // position modulo 7; position 9 gives 9 - 7 = 2, the third colour.
            int hund = (Math.round(position / 7)) * 7;
            int i = position - hund;
            return bgColor[i];
        }
    }

    /**
     * This and the lifecycle overrides below only log the callback name under the fragment tag and
     * then defer to the base class.
     */
    @Override
    public void onResume() {
        Log.d("HomeFragment", "onResume");
        super.onResume();


    }

    @Override
    public void onPause() {
        Log.d("HomeFragment", "onPause");
        super.onPause();
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        Log.d("HomeFragment", "onAttachFragment");
        super.onAttachFragment(childFragment);
    }

    @Override
    public void onAttach(Context context) {
        Log.d("HomeFragment", "onAttach");
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("HomeFragment", "onCreate");
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("HomeFragment", "onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d("HomeFragment", "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        Log.d("HomeFragment", "onStart");
        super.onStart();

    }

    @Override
    public void onStop() {
        Log.d("HomeFragment", "onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.d("HomeFragment", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Log.d("HomeFragment", "onDetach");
        super.onDetach();
    }

    @Override
    public void onDestroyOptionsMenu() {
        Log.d("HomeFragment", "onDestroyOptionsMenu");
        super.onDestroyOptionsMenu();
    }

    @Override
    public int getLayout() {
        // Supplies the home layout id for the base class to use through getLayout.
        return R.layout.v2_home_fragment;
    }


}
