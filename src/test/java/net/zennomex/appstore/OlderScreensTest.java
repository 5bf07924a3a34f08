/*
 * Drives the older MainActivity, AppDetailActivity and MyAppsActivity against the store stub. Each
 * test checks the requests a screen sent, read back through stub.last and stub.count, and what the
 * screen then shows in its views, dialogs and toasts. start() builds a screen fully, records its
 * controller and settles, so its first loads have reached the stub before the asserts. Package
 * installs are simulated with StoreRun.installApp followed by an ACTION_PACKAGE_ADDED broadcast.
 * After each test, every recorded screen is paused, stopped and destroyed before the stub stops.
 */
package net.zennomex.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import is.renvavia.xapkinstall.InstallActivity;
import net.zennomex.appstore.Fragments.DialogRatingFragment;
import net.zennomex.appstore.Receiver.AppReceiver;
import net.zennomex.appstorecore.Models.CategoryModel;
import net.zennomex.storestub.StoreStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** The older screens, started by name. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
    private StoreStub stub;
    /**
     * Controllers are kept in start order; olderMainLockAndPackageChanges relies on this when it
     * removes index 1, its second screen.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startStore() throws Exception {
        stub = StoreRun.start();
    }

    @After
    public void stopStore() {
        // Ending each started screen here makes their lifecycles finish while the stub is still
        // up; a test that ends a screen itself removes it from the list first.
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        stub.stop();
    }

    private <A extends Activity> A start(Class<A> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible in one call.
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        // Settling lets the loads begun during startup complete, so stub.last already holds their
        // parameters.
        StoreRun.settle();
        return controller.get();
    }

    private static String label(GridView apps, int position) {
        // This reads the price label of a laid-out grid child, so position must be a child that is
        // currently attached to the grid.
        return ((TextView) apps.getChildAt(position).findViewById(R.id.txt_itemPrice)).getText().toString();
    }

    @Test
    public void olderMainRegistersOffersTheUpdateAndListsCategoriesAndApps() {
        MainActivity activity = start(MainActivity.class, null);
        // Registration reports AppStoreVersion "1", and the update offer that follows names the
        // app "App Store"; dismissing it lets the later dialog checks see the next dialog.
        assertEquals("1", stub.last("Apps/registerDevice").get("AppStoreVersion"));
        assertEquals(activity.getString(R.string.lang_HDPlaystore_update_msg, "App Store"), StoreRun.dialogMessage());
        StoreRun.shownDialog().dismiss();

        GridView categories = activity.findViewById(R.id.gv_category);
        // Search and All come first, followed by the categories from the stub, in the order the
        // adapter holds them.
        String[] titles = {"Search", "All", "Featured", "Games", "Tools", "Video"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((CategoryModel) categories.getAdapter().getItem(i)).getTitle());
        }
        GridView apps = activity.findViewById(R.id.gv_apps);
        // With All preselected, the first find sends an empty category.
        assertEquals("", stub.last("Apps/find").get("category"));
        // The first page holds 14 apps; the next page, asked for with skip 14, holds the remaining
        // 7, so the next-page button hides and the previous-page button shows.
        assertEquals(14, apps.getAdapter().getCount());
        // The grid builds the preselected All tile again: it loads nothing more.
        int loads = stub.count("Apps/find");
        // Asking the adapter for tile 1 again rebuilds the selected All tile; the unchanged count
        // proves that this sends no find.
        categories.getAdapter().getView(1, null, categories);
        StoreRun.settle();
        assertEquals(loads, stub.count("Apps/find"));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.vp_advTop)).getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_appLoading).getVisibility());

        activity.findViewById(R.id.im_pageNext).performClick();
        StoreRun.settle();
        assertEquals("14", stub.last("Apps/find").get("skip"));
        assertEquals(7, apps.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.im_pageNext).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.im_pagePrev).getVisibility());

        // Child 4 is the Tools tile, which sends category c2 and starts again from skip 0.
        categories.getChildAt(4).performClick();
        StoreRun.settle();
        assertEquals("c2", stub.last("Apps/find").get("category"));
        assertEquals("0", stub.last("Apps/find").get("skip"));

        // Tapping the first app opens the detail screen with its id, its grid position under the
        // extra itemPostion, and the deviceId saved in shared preferences.
        apps.getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("a00000000000000000000002", detail.getStringExtra("appId"));
        assertEquals(0, detail.getIntExtra("itemPostion", -1));
        assertEquals(activity.getSharedPref().getString("deviceId", null), detail.getStringExtra("deviceId"));

        // Back asks for confirmation in a dialog before the app exits.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.lang_alert_appExit_msg), StoreRun.dialogMessage());
    }

    @Test
    public void olderMainSearchesFromItsDialog() {
        MainActivity activity = start(MainActivity.class, null);
        GridView categories = activity.findViewById(R.id.gv_category);
        // Tile 0 is Search, which opens the search dialog instead of loading apps.
        categories.getChildAt(0).performClick();
        StoreRun.settle();
        Dialog search = StoreRun.shownDialog();
        // An empty keyword only shows the error toast; the find request carrying "radio" is sent
        // only after text is entered.
        search.findViewById(android.R.id.button1).performClick();
        assertEquals(activity.getString(R.string.lang_dialogSearch_msg_error), ShadowToast.getTextOfLatestToast());
        ((TextView) search.findViewById(R.id.dialogSearch_keyword)).setText("radio");
        search.findViewById(android.R.id.button1).performClick();
        StoreRun.settle();
        assertEquals("radio", stub.last("Apps/find").get("keyword"));
        GridView apps = activity.findViewById(R.id.gv_apps);
        // One result is less than a page, so there is no next page.
        assertEquals(1, apps.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.im_pageNext).getVisibility());
    }

    @Test
    public void olderMainLockAndPackageChanges() {
        // With this deviceId stored, MainActivity shows the lock dialog and never asks for
        // categories.
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
                .edit().putString("deviceId", "10c4ed000000000000000000").commit();
        MainActivity locked = start(MainActivity.class, null);
        assertEquals(locked.getString(R.string.lang_alert_deviceLock_msg), StoreRun.dialogMessage());
        assertEquals(null, stub.last("Category/find"));

        // Clearing the preferences removes the stored deviceId, so the second screen starts
        // unlocked.
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
                .edit().clear().commit();
        MainActivity activity = start(MainActivity.class, null);
        GridView apps = activity.findViewById(R.id.gv_apps);
        assertEquals("Download free", label(apps, 0));
        // Once the package is installed and the broadcast is sent, the first tile changes from
        // "Download free" to "Installed".
        StoreRun.installApp("com.example.notes", 3);
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        StoreRun.settle();
        assertEquals("Installed", label(apps, 0));

        int packageReceivers = packageReceivers();
        // Index 1 is the second, unlocked screen; destroying it must drop one AppReceiver
        // registration, so each screen unregisters the receiver it added.
        started.remove(1).pause().stop().destroy();
        assertEquals(packageReceivers - 1, packageReceivers());
    }

    /**
     * Counts the registered receivers of the application that are AppReceiver instances.
     */
    private static int packageReceivers() {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof AppReceiver) count++;
        }
        return count;
    }

    @Test
    public void olderDetailRegistersFirstThenShowsInstallsAndRates() {
        // No deviceId extra is given, so the detail screen registers the device before it asks for
        // the app.
        Intent intent = new Intent().putExtra("appId", "a00000000000000000000003");
        AppDetailActivity activity = start(AppDetailActivity.class, intent);
        assertNotNull(stub.last("Apps/registerDevice"));
        assertEquals("a00000000000000000000003", stub.last("Apps/findFirst").get("id"));
        assertEquals("Charlie Maps", ((TextView) activity.findViewById(R.id.appDetail_txt_appName)).getText().toString());
        assertEquals("121", ((TextView) activity.findViewById(R.id.appDetail_txt_appDownloadCount)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.appDetail_btn_appInstall).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.appDetail_btn_appOpen).getVisibility());
        assertTrue(((ViewPager) activity.findViewById(R.id.appDetail_vp_advBottom)).getAdapter().getCount() > 1);

        // A package other than this app's is installed, and it must not raise any toast.
        StoreRun.installApp("com.example.other", 1);
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        StoreRun.settle();
        assertEquals(null, ShadowToast.getLatestToast());

        // Install downloads the file first, then starts InstallActivity with its path; the file
        // must exist at that point.
        activity.findViewById(R.id.appDetail_btn_appInstall).performClick();
        StoreRun.settle();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(InstallActivity.class.getName(), install.getComponent().getClassName());
        File file = new File(install.getStringExtra("xapk_path"));
        assertTrue(file.exists());

        // Installing this app's own package shows the installed toast, deletes the downloaded
        // file, shows Open and Uninstall, and hides Install.
        StoreRun.installApp("com.example.maps", 3);
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.maps")));
        StoreRun.settle();
        assertEquals(activity.getString(R.string.lang_appDetail_installed), ShadowToast.getTextOfLatestToast());
        assertTrue(!file.exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.appDetail_btn_appOpen).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.appDetail_btn_appUninstall).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.appDetail_btn_appInstall).getVisibility());

        activity.findViewById(R.id.appDetail_btn_appRating).performClick();
        StoreRun.settle();
        Dialog rating = StoreRun.shownDialog();
        ((RatingBar) rating.findViewById(R.id.dialogRating_rbRating)).setRating(2);
        ((TextView) rating.findViewById(R.id.dialogRating_txtMessage)).setText("Slow");
        rating.findViewById(android.R.id.button1).performClick();
        StoreRun.settle();
        Map<String, String> sent = stub.last("Apps/sendRating");
        assertEquals("a00000000000000000000003", sent.get("id"));
        assertEquals("2", sent.get("rating"));
        assertEquals("Slow", sent.get("message"));
        assertEquals(activity.getString(R.string.lang_dialogRating_retOk), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void olderDetailBearsAPackageChangeWhileLoadingAndARatingWithoutApp() {
        // Only create() runs here, so the device is still being registered when the install
        // broadcast arrives; the rest of the lifecycle follows, and the screen must still load the
        // app's name.
        ActivityController<AppDetailActivity> controller = Robolectric.buildActivity(AppDetailActivity.class,
                new Intent().putExtra("appId", "a00000000000000000000003")).create();
        started.add(controller);
        AppDetailActivity activity = controller.get();
        // The device is still being registered: nothing of the app is loaded yet.
        StoreRun.installApp("com.example.maps", 3);
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.maps")));
        controller.start().resume().visible();
        StoreRun.settle();
        assertEquals("Charlie Maps", ((TextView) activity.findViewById(R.id.appDetail_txt_appName)).getText().toString());

        // A rating dialog with empty arguments has no app to rate, so it shows the not-found toast
        // and removes itself from the fragment manager.
        DialogRatingFragment rating = new DialogRatingFragment();
        rating.setArguments(new Bundle());
        rating.show(activity.getSupportFragmentManager(), "rating");
        StoreRun.settle();
        assertEquals(activity.getString(R.string.lang_alert_app_notfound), ShadowToast.getTextOfLatestToast());
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("rating"));
    }

    @Test
    public void olderDetailOfAnUnknownAppSaysNotFound() {
        // With a deviceId already given, no registration is sent, and the unknown id "nope" leads
        // to the not-found dialog.
        AppDetailActivity activity = start(AppDetailActivity.class,
                new Intent().putExtra("appId", "nope").putExtra("deviceId", "d1"));
        assertEquals(null, stub.last("Apps/registerDevice"));
        assertEquals(activity.getString(R.string.lang_alert_app_notfound), StoreRun.dialogMessage());
    }

    @Test
    public void myAppsListsNewerStoreVersionsAndInstallsARow() {
        // Two packages are installed, and both package names must appear among the myApps
        // request's values.
        StoreRun.installApp("com.example.notes", 2);
        StoreRun.installApp("com.example.chess", 3);
        MyAppsActivity activity = start(MyAppsActivity.class, null);
        Map<String, String> asked = stub.last("Apps/myApps");
        assertTrue(asked.containsValue("com.example.notes"));
        assertTrue(asked.containsValue("com.example.chess"));
        // The title shows the count of 2, the list holds both apps, and the screen holds one bound
        // service connection.
        assertEquals(activity.getString(R.string.lang_myappsactivity_title, 2),
                ((TextView) activity.findViewById(R.id.myappsactivity_title)).getText().toString());
        ListView list = activity.findViewById(R.id.my_apps_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(1, shadowOf(activity.getApplication()).getBoundServiceConnections().size());

        // Row 0 is built through the adapter itself; its install button looks the app up by
        // package name and then starts InstallActivity labelled with the app's name.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.app_button_install).performClick();
        StoreRun.settle();
        assertEquals("com.example.notes", stub.last("Apps/findFirstByPackageName").get("package"));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(InstallActivity.class.getName(), install.getComponent().getClassName());
        assertEquals("Alpha Notes", install.getStringExtra("apk_label"));
    }
}
