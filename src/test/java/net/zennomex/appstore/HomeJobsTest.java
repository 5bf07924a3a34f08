/*
 * Robolectric tests of MainActivity from launch onward: device registration and its error dialogs,
 * the home grids with paging and search, the exit, permission and unknown-sources dialogs, and
 * loss of network. A StoreStub started by StoreRun answers the store requests and records them, so
 * each test checks both what the stub was sent and what the screen shows. Some tests change shared
 * state before launch, such as shared preferences, the package manager, permissions, the
 * connectivity shadow or Constants.API_URL.
 */
package net.zennomex.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.zennomex.appstore.Fragments.HomeFragment;
import net.zennomex.appstore.activity.MainActivity;
import net.zennomex.appstorecore.Constants;
import net.zennomex.appstorecore.Models.AppModel;
import net.zennomex.appstorecore.Models.CategoryModel;
import net.zennomex.modelrx.DisposableManager;
import net.zennomex.storestub.StoreStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The launcher screen from its start to home, paging, search and its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Started for each test and stopped after it; last and count read back the requests it
     * received.
     */
    private StoreStub stub;

    @Before
    public void startStore() throws Exception {
        stub = StoreRun.start();
    }

    @After
    public void stopStore() {
        stub.stop();
    }

    /**
     * setup runs the activity through create, start, resume and visible, and settle then finishes
     * the start-up requests. The controller is returned so that a test can pause and resume the
     * same activity.
     */
    private ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        StoreRun.settle();
        return controller;
    }

    /**
     * Builds a fresh item view for the position, with no view to reuse, and reads the
     * install-state label from txt_itemPrice.
     */
    private static String label(GridView apps, int position) {
        View item = apps.getAdapter().getView(position, null, apps);
        return ((TextView) item.findViewById(R.id.txt_itemPrice)).getText().toString();
    }

    /**
     * Offline means no active network, and online means a connected Wi-Fi network. The broadcast
     * is sticky, so a receiver registered later still gets the latest change.
     */
    private static void setOnline(boolean online) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online) {
            shadowOf(cm).setActiveNetworkInfo(null);
        } else {
            shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                    android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                    android.net.NetworkInfo.State.CONNECTED));
        }
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void startRegistersKeepsTheDeviceIdAndOpensHome() {
        MainActivity activity = launch().get();
        Map<String, String> register = stub.last("Apps/registerDevice");
        assertEquals("net.zennomex.appstore", register.get("packageName"));
        // Registration sends the store's own package and version code 1, plus device facts such as
        // the model.
        assertEquals("1", register.get("AppStoreVersion"));
        assertNotNull(register.get("model"));
        String deviceId = activity.getSharedPref().getString("deviceId", null);
        assertNotNull(deviceId);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof HomeFragment);
        // Finished requests are not kept.
        assertEquals(0, DisposableManager.get().size());

        // A second launch sends the device id the first launch stored, so the id survives
        // restarts.
        launch();
        assertEquals(deviceId, stub.last("Apps/registerDevice").get("deviceId"));
    }

    @Test
    public void uncaughtErrorOffTheMainThreadReachesTheEarlierHandler() throws Exception {
        List<Throwable> seen = new ArrayList<>();
        Thread.UncaughtExceptionHandler earlier = Thread.getDefaultUncaughtExceptionHandler();
        // A recording handler is set before launch; the test expects the error thrown by the
        // worker thread to reach it exactly once.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> seen.add(error));
        try {
            launch();
            RuntimeException error = new RuntimeException("worker failed");
            Thread worker = new Thread(() -> {
                throw error;
            });
            worker.start();
            worker.join();
            assertEquals(java.util.Collections.singletonList(error), seen);
        } finally {
            // Restores the handler the test runner had, whatever happened above.
            Thread.setDefaultUncaughtExceptionHandler(earlier);
        }
    }

    @Test
    public void lockedDeviceGetsTheExitDialogWithTheLockMessage() {
        // Written into the activity's preferences file before launch, so registration sends this
        // stored id.
        RuntimeEnvironment.getApplication().getSharedPreferences("activity.MainActivity", Context.MODE_PRIVATE)
                .edit().putString("deviceId", "10c4ed000000000000000000").commit();
        MainActivity activity = launch().get();
        String lock = activity.getString(R.string.lang_alert_deviceLock_msg);
        assertEquals(lock, StoreRun.dialogMessage());
        // The lock message replaces the spinner on the screen as well as appearing in the dialog.
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(lock, ((TextView) activity.findViewById(R.id.txt_progressMsg)).getText().toString());
    }

    @Test
    public void registrationErrorOfflineShowsTheNetworkDialogAndRetriesWhenTheNetworkReturns() {
        String storeUrl = Constants.API_URL;
        // Port 1 on the loopback address refuses the connection, so registration fails; because
        // the device is offline, the user sees the network dialog rather than the refused message.
        Constants.API_URL = "http://127.0.0.1:1/apiv3/";
        setOnline(false);
        MainActivity activity = launch().get();
        assertEquals(activity.getString(R.string.msg_network_not_avalible), StoreRun.dialogMessage());

        Constants.API_URL = storeUrl;
        setOnline(true);
        // Idling once lets the network's return start the retry before the second update arrives.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A further network update while the retry is on its way asks for no other.
        setOnline(true);
        StoreRun.settle();
        // The failed attempt never reached the stub, so one request means exactly one retry.
        assertEquals(1, stub.count("Apps/registerDevice"));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof HomeFragment);
        // Once home loads, the network dialog is gone.
        assertEquals(null, StoreRun.shownDialog());
    }

    @Test
    public void registrationErrorOnlineShowsConnectionRefused() {
        // The same unreachable address, but online, so the error dialog names the refused
        // connection.
        Constants.API_URL = "http://127.0.0.1:1/apiv3/";
        MainActivity activity = launch().get();
        assertEquals(activity.getString(R.string.lang_ErrorDialog_msg_Connection_refused), StoreRun.dialogMessage());
    }

    @Test
    public void homeShowsBuiltInTilesThenCategoriesAndLabelsAppsByInstalledVersion() {
        // Installed at versions 2, 3 and 4 before launch, so the first three tiles are labelled by
        // their installed version, and the fourth, not installed, offers a free download.
        StoreRun.installApp("com.example.notes", 2);
        StoreRun.installApp("com.example.chess", 3);
        StoreRun.installApp("com.example.maps", 4);
        MainActivity activity = launch().get();
        GridView categories = activity.findViewById(R.id.gv_category);
        // The first two tiles, Search and All, come from the app; the rest are the store's
        // categories in the store's order.
        String[] titles = {"Search", "All", "Featured", "Games", "Tools", "Video"};
        assertEquals(titles.length, categories.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((CategoryModel) categories.getAdapter().getItem(i)).getTitle());
        }
        Map<String, String> find = stub.last("Apps/find");
        assertEquals("", find.get("category"));
        assertEquals("0", find.get("skip"));
        // The first load sends an empty category, skip 0 and limit 14, matching the 14 tiles
        // shown.
        assertEquals("14", find.get("limit"));

        GridView apps = activity.findViewById(R.id.gv_apps);
        assertEquals(14, apps.getAdapter().getCount());
        assertEquals("Update", label(apps, 0));
        assertEquals("Installed", label(apps, 1));
        assertEquals("Installed", label(apps, 2));
        assertEquals("Download free", label(apps, 3));
    }

    @Test
    public void categoryAndPagingFollowTheStore() {
        MainActivity activity = launch().get();
        GridView apps = activity.findViewById(R.id.gv_apps);
        View next = activity.findViewById(R.id.im_pageNext);
        View prev = activity.findViewById(R.id.im_pagePrev);
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals(View.GONE, prev.getVisibility());

        // The second page starts at skip 14 and holds 7 apps, 21 in all, so it is the last page
        // and offers only Previous.
        next.performClick();
        StoreRun.settle();
        assertEquals("14", stub.last("Apps/find").get("skip"));
        assertEquals(7, apps.getAdapter().getCount());
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(View.VISIBLE, prev.getVisibility());

        prev.performClick();
        StoreRun.settle();
        assertEquals("0", stub.last("Apps/find").get("skip"));
        assertEquals(14, apps.getAdapter().getCount());

        GridView categories = activity.findViewById(R.id.gv_category);
        // Tile 3 is Games, whose id at the store is c1; its 7 apps fit on one page, so neither
        // paging arrow shows.
        categories.performItemClick(null, 3, 3);
        StoreRun.settle();
        assertEquals("c1", stub.last("Apps/find").get("category"));
        assertEquals(7, apps.getAdapter().getCount());
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            assertEquals("c1", ((AppModel) apps.getAdapter().getItem(i)).getCategory().get$id());
        }
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(View.GONE, prev.getVisibility());
    }

    @Test
    public void searchTileSearchesAndPagesByKeyword() {
        MainActivity activity = launch().get();
        GridView categories = activity.findViewById(R.id.gv_category);
        // Tile 0 opens the search dialog instead of loading a category.
        categories.performItemClick(null, 0, 0);
        StoreRun.settle();
        android.app.Dialog search = StoreRun.shownDialog();
        ((TextView) search.findViewById(R.id.dialogSearch_keyword)).setText("O");
        search.findViewById(R.id.button).performClick();
        StoreRun.settle();
        assertFalse(search.isShowing());
        assertEquals("O", stub.last("Apps/find").get("keyword"));
        GridView apps = activity.findViewById(R.id.gv_apps);
        assertEquals(14, apps.getAdapter().getCount());

        activity.findViewById(R.id.im_pageNext).performClick();
        StoreRun.settle();
        Map<String, String> page = stub.last("Apps/find");
        assertEquals("O", page.get("keyword"));
        assertEquals("14", page.get("skip"));
        // Page two of "O" holds 1 app, 15 matches in all; the empty-list message stays hidden
        // because the page is not empty.
        assertEquals(1, apps.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.im_pageNext).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.txt_appMsg).getVisibility());

        categories.performItemClick(null, 0, 0);
        StoreRun.settle();
        search = StoreRun.shownDialog();
        ((TextView) search.findViewById(R.id.dialogSearch_keyword)).setText("nothing like it");
        search.findViewById(R.id.button).performClick();
        StoreRun.settle();
        // A search with no match shows the empty-list message on the screen, not in a dialog.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_appMsg).getVisibility());
        assertEquals(null, StoreRun.shownDialog());

        // Tile 1, All, brings back the first full page and hides the message.
        categories.performItemClick(null, 1, 1);
        StoreRun.settle();
        assertEquals(14, apps.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.txt_appMsg).getVisibility());
    }

    @Test
    public void backOnHomeOffersExitWhereCancelStaysAndCloseFinishes() {
        MainActivity activity = launch().get();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.lang_alert_appExit_msg), StoreRun.dialogMessage());
        // button1 is the dialog's Cancel, which closes it and keeps the activity open.
        StoreRun.shownDialog().findViewById(R.id.button1).performClick();
        assertEquals(null, StoreRun.shownDialog());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // button is Close, which finishes the activity.
        StoreRun.shownDialog().findViewById(R.id.button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownSourcesDialogShowsUntilInstallsAreAllowed() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The device refuses installs from this source, so launch shows the unknown-sources
        // dialog.
        shadowOf(pm).setCanRequestPackageInstalls(false);
        ActivityController<MainActivity> controller = launch();
        assertEquals(controller.get().getString(R.string.permission_msg_2), StoreRun.dialogMessage());

        shadowOf(pm).setCanRequestPackageInstalls(true);
        // Pausing and resuming makes the activity check again; with installs now allowed, the
        // dialog closes.
        controller.pause().resume();
        assertEquals(null, StoreRun.dialogMessage());
    }

    @Test
    public void deniedPermissionShowsThePermissionDialog() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = launch().get();
        // The storage permission is denied at start, so the activity must ask for it.
        List<String> asked = java.util.Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Hands the activity a denial as the system would, which brings up the permission dialog.
        activity.onRequestPermissionsResult(21272, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_msg_1), StoreRun.dialogMessage());
    }

    @Test
    public void networkLostForFifteenSecondsShowsTheNetworkDialogAndBackClosesIt() {
        MainActivity activity = launch().get();
        setOnline(false);
        // After 14 seconds offline there is still no dialog; the 15th second brings the network
        // dialog.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertEquals(null, StoreRun.dialogMessage());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(activity.getString(R.string.msg_network_not_avalible), StoreRun.dialogMessage());
        // Back pressed on the dialog itself closes it.
        StoreRun.shownDialog().onBackPressed();
        assertEquals(null, StoreRun.dialogMessage());
    }
}
