/*
 * Drives the store's home screen. On creation it watches connectivity, and when a connection
 * exists it registers the device through Bootstap; that registration's success builds the category
 * grid from three local entries plus the server's categories, then loads the all-apps list.
 * Category and keyword queries share one lazily made Apps request, which is cancelled and given
 * fresh parameters before each call. Each successful reply goes through showAppList, which fills
 * the app grid and sets reachedEnd, and pageIndex with reachedEnd then decides which paging arrows
 * show. Package install and uninstall broadcasts refresh the grid through a shared callback, and
 * all alerts reuse one dialog.
 */
package net.zennomex.appstore;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.zennomex.appstore.Adapter.AdvBottomAdapter;
import net.zennomex.appstore.Adapter.AppGridViewAdapter;
import net.zennomex.appstore.Adapter.CategoryGridViewAdapter;
import net.zennomex.appstore.Api.Apps;
import net.zennomex.appstore.Api.Category;
import net.zennomex.appstore.Api.Commercial;
import net.zennomex.appstore.Fragments.ProgressDialogFragment;
import net.zennomex.appstore.Receiver.AppReceiver;
import net.zennomex.appstore.System.Log;
import net.zennomex.appstore.View.AppLoadingView;
import net.zennomex.appstorecore.Models.AdvertiseModel;
import net.zennomex.appstorecore.Models.AppModel;
import net.zennomex.appstorecore.Models.CategoryAllModel;
import net.zennomex.appstorecore.Models.CategoryFeaturedModel;
import net.zennomex.appstorecore.Models.CategoryModel;
import net.zennomex.appstorecore.Models.CategorySearchModel;
import net.zennomex.core.Model.MongoId;
import net.zennomex.core.Receiver.NetworkStatusReceiver;
import net.zennomex.core.System.Permission;
import net.zennomex.googleanalytics.Analytics;
import net.zennomex.modelrx.DisposableManager;
import net.zennomex.modelrx.Model;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity<MainActivity>
{
    /**
     * Set in onCreate and read through getInstance by the app adapter and the install callback; it
     * stays null until the first onCreate runs.
     */
    protected static MainActivity instance;

    private GridView categoryGrid, appGrid;

    protected AppLoadingView loadingView;

    /**
     * Created only when the network is up during onCreate; openAppDetail reads its device id from
     * it.
     */
    private Bootstap deviceManager;

    /**
     * Holds the three local entries added in loadCategories followed by the server's categories,
     * in that order, and is handed whole to the category adapter.
     */
    private List<CategoryModel> categories = new ArrayList();

    /**
     * Created only when onCreate finds a network; it is shown during device registration and
     * category loading, and dismissLoading and showDeviceLocked use it without a null check.
     */
    private ProgressDialogFragment loadingDialog = null;

    private AppGridViewAdapter appListAdapter;

    /**
     * Becomes true once a reply holds fewer apps than the page limit, or none; it hides the next
     * arrow and blocks the next-page handler.
     */
    private boolean reachedEnd = false;

    /**
     * At most one of currentCategory and currentKeyword is set, because loadCategoryPage clears
     * the keyword and searchApps clears the category.
     */
    private String currentCategory = null;
    private String currentKeyword = null;

    /**
     * Zero-based page number; the arrow handlers send pageIndex times APP_PAGE_LIMIT as the skip.
     */
    protected int pageIndex = 0;

    protected ImageView nextPageButton, prevPageButton;

    protected AlertDialog alertDialog;

    protected TextView messageView;

    /**
     * Shared by category and keyword queries so that starting one cancels the other; built lazily
     * by getApiRequest.
     */
    protected Apps apiRequest;
    private Callback.AppReceiverCallback appStateListener;

    /**
     * Registered in onCreate for package added, removed and replaced broadcasts, and unregistered
     * in onDestroy.
     */
    private AppReceiver packageReceiver = null;

    /**
     * Stays null when onCreate finds no network, which is why onResume checks it before use.
     */
    protected Permission permissionHelper;

    protected NetworkStatusReceiver networkReceiver;

    /**
     * Fetches the top advertisements and attaches them to the top ViewPager only when the reply's
     * Array key holds at least one item; otherwise the pager gets no adapter. Errors are only
     * printed.
     */
    private synchronized void loadAdvertisements(int screenwidth, LinearLayout topLayout)
    {
        Commercial advertRequest = new Commercial(this);
        advertRequest.findTop(new Model.Callback()
        {
            private List<AdvertiseModel> advertisements = null;

            public void onError(Throwable e)
            {
                e.printStackTrace();
            }

            public void onSuccess(JSONObject o)
            {
                if (o.has("Array"))
                {
                    JSONArray array;
                    // A value under Array that is not a JSON array is caught and treated as null,
                    // so nothing is shown.
                    try
                    {
                        array = o.getJSONArray("Array");
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        array = null;
                    }
                    if (array != null)
                    {
                        advertisements = (new Gson()).fromJson(array.toString(), new TypeToken<List<AdvertiseModel>>()
                        {

                        }.getType());
                        if (advertisements.size() > 0)
                        {
                            ViewPager vp = findViewById(R.id.vp_advTop);
                            AdvBottomAdapter adapter = new AdvBottomAdapter(instance, vp, advertisements);
                            vp.setAdapter(adapter);
                        }

                    }
                }
            }
        });
    }

    public static MainActivity getInstance()
    {
        return instance;
    }

    /**
     * Double-checked lazy creation: the unlocked test skips the lock once the request exists, and
     * the locked test stops two callers from each building one.
     */
    private Apps getApiRequest()
    {

        if (apiRequest == null)
        {
            synchronized (this)
            {
                if (apiRequest == null)
                    apiRequest = new Apps(this);
            }
        }
        return apiRequest;
    }

    /**
     * Called only after device registration succeeds. It adds the search, all and featured entries
     * first so they lead the grid, and marks the all entry as selected. It then appends the server
     * list and loads the all-apps page with an empty category id, which matches the all entry's
     * empty id.
     */
    private synchronized void loadCategories()
    {
        loadingDialog.setMessage(getString(R.string.lang_processDialogMessage_loadCategory));

        final CategoryGridViewAdapter categoryAdapter = new CategoryGridViewAdapter(this, new ArrayList(), categoryGrid);

        CategoryAllModel allCategory = new CategoryAllModel();

        MongoId searchKey = new MongoId();
        // Each local entry is given order 0, empty icon and photo lists and a fixed background
        // colour instead of server data.
        CategoryModel category = new CategorySearchModel();
        category.setAlias("tim-kiem");
        category.setIcons(new ArrayList());
        searchKey.set$id("search");
        category.setId(searchKey);
        category.setOrder(0);
        category.setTitle(getString(R.string.lang_categorySearch));
        category.setPhotos(new ArrayList());
        category.setBgColor("#67ffe5");
        categories.add(category);

        MongoId key = new MongoId();
        category = allCategory;
        category.setAlias("tat-ca");
        category.setIcons(new ArrayList());
        key.set$id("");
        category.setId(key);
        category.setOrder(0);
        category.setTitle(getString(R.string.lang_categoryAll));
        category.setPhotos(new ArrayList());
        allCategory.setSelected(1);

        category.setBgColor("#9d79ff");
        categories.add(category);

        key = new MongoId();
        category = new CategoryFeaturedModel();
        category.setAlias("noi-bat");
        category.setIcons(new ArrayList());
        key.set$id("featured");
        category.setId(key);
        category.setOrder(0);
        category.setTitle(getString(R.string.lang_categoryFeatured));
        category.setPhotos(new ArrayList());

        category.setBgColor("#ff3399");
        categories.add(category);

        Category categoryRequest = new Category(this);
        categoryRequest.find(new Model.Callback()
        {
            // A failure leaves the loading dialog up; error type 1 shows the network alert, and
            // any other type a connection-refused dialog.
            public void onError(Throwable e)
            {
                e.printStackTrace();
                if (Model.errorType(e) == 1)
                    showNetworkError();
                else
                    showDialogMessage(getString(R.string.lang_ErrorDialog_title), getString(R.string.lang_ErrorDialog_msg_Connection_refused));
            }

            public void onSuccess(JSONObject o)
            {
                // The loading dialog closes before parsing, so a bad reply leaves an empty
                // category grid instead of a blocked screen.
                dismissLoading();
                try
                {
                    JSONArray array = o.getJSONArray("Array");
                    List<CategoryModel> resultCategories = (new Gson()).fromJson(array.toString(), new TypeToken<List<CategoryModel>>()
                    {

                    }.getType());
                    // Server categories go after the three local ones, so positions 0 to 2 hold
                    // search, all and featured.
                    categories.addAll(resultCategories);
                    categoryAdapter.setItems(categories);
                    categoryGrid.setAdapter(categoryAdapter);
                    loadCategory("");
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Shows a non-cancelable alert and also turns the loading dialog, which cannot be cancelled,
     * into a static lock message with no spinner, so the store stays blocked.
     */
    private synchronized void showDeviceLocked()
    {
        showMessage(getString(R.string.lang_alert_deviceLock_msg));
        loadingDialog.hideProgressBar();
        loadingDialog.setMessage(getString(R.string.lang_alert_deviceLock_msg));
    }

    /**
     * Starts a category from its first page, resetting paging so the arrows and the end flag do
     * not carry over from the previous list.
     */
    public void loadCategory(String category)
    {
        reachedEnd = false;
        pageIndex = 0;
        loadCategoryPage(category, 0);
    }

    /**
     * Passing null reloads the remembered category at a new offset, which is how the page arrows
     * reuse this method.
     */
    public void loadCategoryPage(String category, int skip)
    {
        if (category == null)
            category = currentCategory;
        else
            currentCategory = category;
        currentKeyword = null;

        if (category != null)
        {
            loadingView.show();

            Apps apiRequest = getApiRequest();
            // Cancelling the earlier query and clearing its parameters keeps a stale keyword or
            // skip out of this request.
            apiRequest.cancel();
            apiRequest.setParams(new HashMap<>());

            currentCategory = category;
            apiRequest.setParam("category", category);
            // Example: with pageIndex 2 the arrow handlers pass a skip of 2 × APP_PAGE_LIMIT, so
            // the first two pages are skipped.
            apiRequest.setParam("skip", skip);
            // The same page size as showAppList and the page-button handlers use.
            apiRequest.setParam("limit", Constants.APP_PAGE_LIMIT);

            apiRequest.find(new Model.Callback()
            {
                // On failure the spinner is hidden; error type 1 also shows the network alert, and
                // other errors are only printed.
                public void onError(Throwable e)
                {
                    e.printStackTrace();
                    if (Model.errorType(e) == 1)
                        showNetworkError();
                    loadingView.hide();
                }

                public void onSuccess(JSONObject o)
                {
                    showAppList(o);
                }
            });
        }
    }

    /**
     * Reuses one dialog, created on first use and dismissed if already showing before its text and
     * button are replaced. The back press passes cancelable true, and showMessage passes false.
     */
    public synchronized void showAlert(String message, boolean cancelable)
    {
        if (alertDialog == null)
            alertDialog = (new AlertDialog.Builder(this)).create();
        dismissAlert();
        alertDialog.setTitle(getString(R.string.lang_alert_title));
        // The negative button finishes the activity, so a non-cancelable alert can only
        // be left by closing the screen.
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.lang_alert_cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                finish();
            }
        });

        alertDialog.setCancelable(cancelable);
        alertDialog.setMessage(message);
        alertDialog.show();
    }

    /**
     * Parses the lowercase array key of an app reply and replaces the grid contents with that
     * page. A missing key or an empty page marks the end. The empty message appears only on the
     * first page, so paging past the last page keeps the old apps visible. Example: if
     * APP_PAGE_LIMIT were 20, a reply of 12 apps sets reachedEnd and hides the next arrow, while a
     * reply of 20 leaves it showing.
     */
    public void showAppList(JSONObject o)
    {
        JSONArray array;
        try
        {
            array = o.getJSONArray("array");
        } catch (Exception e)
        {
            e.printStackTrace();
            array = null;
        }
        if (array != null)
        {
            List<AppModel> apps = (new Gson()).fromJson(array.toString(), new TypeToken<ArrayList<AppModel>>()
            {

            }.getType());
            if (apps.size() == 0)
            {
                reachedEnd = true;
                if (pageIndex <= 0)
                    showEmptyMessage();
            } else
            {
                hideEmptyMessage();

                // The adapter is built from the first non-empty page; later pages clear and refill
                // it instead of making a new one.
                if (appListAdapter == null)
                    appListAdapter = new AppGridViewAdapter(MainActivity.getInstance(), apps, appGrid);
                else
                {
                    appListAdapter.clearData();
                    appListAdapter.appendData(apps);
                }
                if (apps.size() < Constants.APP_PAGE_LIMIT)
                    reachedEnd = true;
                else
                    reachedEnd = false;
            }
        } else
        {
            reachedEnd = true;
            if (pageIndex <= 0)
                showEmptyMessage();
        }

        // Runs on every outcome, so the spinner stops and the arrows match the new pageIndex and
        // reachedEnd.
        loadingView.hide();
        updatePageButtons();

    }

    /**
     * Used for blocking messages: the alert cannot be cancelled, so its only exit is the button
     * that finishes the activity.
     */
    public synchronized void showMessage(String message)
    {
        showAlert(message, false);
    }

    /**
     * An empty keyword is ignored. Otherwise it resets paging and switches the remembered query
     * from category to keyword before sending the request.
     */
    public void searchApps(String keyword, int skip)
    {
        if (!"".equals(keyword))
        {
            reachedEnd = false;
            pageIndex = 0;

            currentKeyword = keyword;
            currentCategory = null;

            loadingView.show();

            Apps apiRequest = getApiRequest();
            apiRequest.cancel();
            apiRequest.setParams(new HashMap<>());

            apiRequest.setParam("keyword", keyword);
            apiRequest.setParam("skip", skip);
            apiRequest.setParam("limit", Constants.APP_PAGE_LIMIT);

            apiRequest.find(new Model.Callback()
            {
                public void onError(Throwable e)
                {
                    e.printStackTrace();
                    if (Model.errorType(e) == 1)
                        showNetworkError();
                    loadingView.hide();
                }

                public void onSuccess(JSONObject o)
                {
                    showAppList(o);
                }
            });

        }
    }

    /**
     * Passes the app id, the grid position under the key itemPostion, and the registered device
     * id, so deviceManager must have been created in onCreate.
     */
    public synchronized void openAppDetail(String appId, int position)
    {
        // Open the application detail activity with the app id
        Intent detailIntent = new Intent(this, AppDetailActivity.class);
        Bundle b = new Bundle();
        b.putString("appId", appId);
        b.putInt("itemPostion", position);
        b.putString("deviceId", deviceManager.getDeviceId());
        detailIntent.putExtras(b);
        startActivity(detailIntent);
    }

    /**
     * Closes the loading dialog only while it reports showing as a dialog.
     */
    protected synchronized void dismissLoading()
    {
        if (loadingDialog.getShowsDialog())
            loadingDialog.dismiss();
    }

    /**
     * Example: pageIndex 0 with reachedEnd false shows only the next arrow; pageIndex 3 with
     * reachedEnd true shows only the previous arrow.
     */
    protected synchronized void updatePageButtons()
    {

        if (pageIndex <= 0)
            prevPageButton.setVisibility(View.GONE);
        else
            prevPageButton.setVisibility(View.VISIBLE);
        if (reachedEnd)
            nextPageButton.setVisibility(View.GONE);
        else
            nextPageButton.setVisibility(View.VISIBLE);
    }

    protected synchronized void showEmptyMessage()
    {
        messageView.setVisibility(View.VISIBLE);
    }

    protected synchronized void hideEmptyMessage()
    {
        messageView.setVisibility(View.GONE);
    }

    public AppGridViewAdapter getAppListAdapter()
    {
        return appListAdapter;
    }

    /**
     * Back never leaves directly; it asks for confirmation in a cancelable alert whose button
     * finishes the activity.
     */
    public void onBackPressed()
    {
        showAlert(getString(R.string.lang_alert_appExit_msg), true);
    }

    /**
     * Order matters: the content view must be set before views are looked up, and instance is set
     * before any adapter or callback can call getInstance. The grid, paging, loading dialog and
     * device registration are set up only when the network is up. The install listener and both
     * receivers are registered either way, which lets onDestroy unregister them unconditionally.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler, so an uncaught error on any thread after this
        // point goes to ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());
        setContentView(R.layout.activity_main);
        instance = this;

        // Observe the network
        NetworkStatusReceiver.getNetworkStatus(this);
        networkReceiver = new NetworkStatusReceiver();
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Only a disconnect reacts, by showing the blocking network alert; reconnecting does not
        // reload anything here.
        NetworkStatusReceiver.setCallback(new NetworkStatusReceiver.Callback()
        {
            @Override
            public void isConnect()
            {
            }

            @Override
            public void isDisconnect()
            {
                showNetworkError();
            }
        });
        // isNetworkAvailable also shows the network alert when it returns false, so an offline
        // start leaves an empty screen behind that alert.
        if (isNetworkAvailable())
        {
            Application.get().setActivity(instance);

            categoryGrid = findViewById(R.id.gv_category);
            appGrid = findViewById(R.id.gv_apps);

            nextPageButton = findViewById(R.id.im_pageNext);
            prevPageButton = findViewById(R.id.im_pagePrev);
            nextPageButton.setVisibility(View.GONE);
            prevPageButton.setVisibility(View.GONE);

            messageView = findViewById(R.id.txt_appMsg);
            messageView.setVisibility(View.GONE);

            nextPageButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public synchronized void onClick(View view)
                {
                    //Goi ham show page tiep theo neu da toi cuoi chua
                    if (!reachedEnd)
                    {
                        pageIndex++;
                        loadCategoryPage(null, pageIndex * Constants.APP_PAGE_LIMIT);
                    }
                    // The arrows are refreshed at once from the new pageIndex, and again by
                    // showAppList when the reply arrives.
                    updatePageButtons();
                }
            });

            prevPageButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public synchronized void onClick(View view)
                {
                    //Goi ham show page phia truoc neu pageIndex > 0
                    if (pageIndex > 0)
                    {
                        pageIndex--;
                        loadCategoryPage(null, pageIndex * Constants.APP_PAGE_LIMIT);
                    }
                    updatePageButtons();
                }
            });

            //Them layout loading
            loadingDialog = new ProgressDialogFragment();
            loadingDialog.setMessage(getString(R.string.lang_loading));
            loadingDialog.setCancelable(false);
            // Not cancelable, so it stays until categories load or is turned into the device-lock
            // message.
            loadingDialog.show(getFragmentManager(), "dialog");

            loadingView = new AppLoadingView(this);

            permissionHelper = Permission.get(this);
            permissionHelper.add(Manifest.permission.READ_CONTACTS)
                    .add(Manifest.permission.GET_ACCOUNTS);

            //Khoi tao DeviceManager de kiem tra danh sach device
            deviceManager = new Bootstap(this);
            // Each callback moves the loading flow on: before relabels the dialog, success loads
            // categories, a locked device turns the dialog into the lock message, and errors show
            // an alert.
            deviceManager.registerDevice(new Bootstap.CallbackRegisterDevice()
            {
                @Override
                public void before()
                {
                    loadingDialog.setMessage(getString(R.string.lang_processDialogMessage_registerDevice));
                }

                @Override
                public void isError(Throwable error)
                {
                    if (Model.errorType(error) == 1)
                        showNetworkError();
                    else
                        showDialogMessage(getString(R.string.lang_ErrorDialog_title), getString(R.string.lang_ErrorDialog_msg_Connection_refused));
                }

                @Override
                public void isDeviceLock()
                {
                    showDeviceLocked();
                }

                @Override
                public void success()
                {
                    loadCategories();
                }
            });
        }

        appStateListener = new Callback.AppReceiverCallback()
        {

            // notifyDataSetChanged makes the grid rebind its visible apps after a package changes.
            // getAppListAdapter is null until the first non-empty page is shown, and the catch
            // absorbs the resulting NullPointerException.
            private void refreshAppList()
            {
                try
                {
                    MainActivity.getInstance().getAppListAdapter().notifyDataSetChanged();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onInstall(String packageName)
            {
                refreshAppList();
            }

            @Override
            public void onUninstall(String packageName)
            {
                refreshAppList();
            }
        };
        Callback.get().addAppReceiverCallback(appStateListener);


        packageReceiver = new AppReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        this.registerReceiver(packageReceiver, filter);
    }

    /**
     * Undoes both receiver registrations and the install listener from onCreate, then clears
     * DisposableManager.
     */
    protected void onDestroy()
    {
        super.onDestroy();
        Log.d("onDestroy");
        unregisterReceiver(networkReceiver);
        unregisterReceiver(packageReceiver);
        //unregister the app state listener
        Callback.get().remove(appStateListener);
        DisposableManager.get().clear();
    }

    /**
     * Runs on every return to the screen. When offline, isNetworkAvailable shows the network alert
     * and nothing else happens; otherwise it rechecks the contacts and accounts permissions and
     * sends a screen view.
     */
    protected void onResume()
    {
        super.onResume();
        if (isNetworkAvailable())
        {

            if (permissionHelper != null)
                permissionHelper.checker();

            // The screen view is sent off the main thread.
            new AsyncTask<Void, Void, Void>()
            {
                protected Void doInBackground(Void... params)
                {
                    Analytics.get().analyticsSendTracker("Màn hình chính");
                    return null;
                }
            }.execute();
        }
    }

    /**
     * post defers the advertisement load until after layout, so the container width is measured
     * rather than 0; the load repeats on every start.
     */
    protected void onStart()
    {
        super.onStart();
        final LinearLayout advTop = findViewById(R.id.layout_advTop);
        advTop.post(new Runnable()
        {
            @Override
            public void run()
            {
                int advTopWidth = advTop.getWidth();
                loadAdvertisements(advTopWidth, advTop);
            }
        });
    }

    /**
     * Does nothing before the first alert is created or when no alert is showing.
     */
    public synchronized void dismissAlert()
    {
        if (alertDialog != null)
        {
            if (alertDialog.isShowing())
                alertDialog.dismiss();
        }
    }

    /**
     * A false result also shows the blocking network alert, so callers do not need to report the
     * offline state themselves.
     */
    public synchronized boolean isNetworkAvailable()
    {
        if (NetworkStatusReceiver.isConnected())
        {
            return true;
        } else
        {
            showNetworkError();
            return false;
        }
    }

    public synchronized void showNetworkError()
    {
        showMessage(getString(R.string.msg_network_not_avalible));
    }

}
