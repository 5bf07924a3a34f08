/*
 * Robolectric tests of the store's detail screen in MainActivity, run against a StoreStub that
 * StoreRun starts before each test and stops after it. Each test opens an app from the home grid
 * by position and drives its buttons, dialogs and broadcasts. It then checks what the stub
 * received, through last(endpoint) and count(endpoint), together with what the screen shows.
 * StoreRun.settle runs the pending requests and main-looper work between steps. Two packages are
 * installed on the fake device before MainActivity starts, so the home list and detail buttons see
 * them as installed.
 */
package net.zennomex.appstore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import is.renvavia.xapkinstall.APKInstallService;
import is.renvavia.xapkinstall.InstallActivity;
import net.zennomex.appstore.Fragments.DetailFragment;
import net.zennomex.appstore.Fragments.HomeFragment;
import net.zennomex.appstore.activity.MainActivity;
import net.zennomex.storestub.StoreStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** An app's details, install and update, rating, package changes, the store's update. */
@RunWith(RobolectricTestRunner.class)
public class DetailJobsTest {
    /**
     * Started fresh for each test; last gives the parameters of an endpoint's latest request, and
     * count gives how often it was called.
     */
    private StoreStub stub;
    private MainActivity activity;

    @Before
    public void startStore() throws Exception {
        stub = StoreRun.start();
        // Installed before the activity is built, so the first home load already sees these
        // version codes.
        StoreRun.installApp("com.example.notes", 2);
        StoreRun.installApp("com.example.chess", 3);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StoreRun.settle();
    }

    @After
    public void stopStore() {
        stub.stop();
    }


    /**
     * Clicks the home grid item at the given position, using the position as the id too, then lets
     * the detail screen load.
     */
    private void open(int position) {
        GridView apps = activity.findViewById(R.id.gv_apps);
        apps.performItemClick(null, position, position);
        StoreRun.settle();
    }

    private void back() {
        activity.onBackPressed();
        StoreRun.settle();
    }

    /** Which of Install, Open, Update, Uninstall and the can't-install text are on show. */
    private boolean[] shown() {
        // The expected arrays in the tests list the same five views in this order.
        int[] ids = {R.id.appDetail_btn_appInstall, R.id.appDetail_btn_appOpen, R.id.appDetail_btn_appUpdate,
                R.id.appDetail_btn_appUninstall, R.id.txt_disbale_install};
        boolean[] shown = new boolean[ids.length];
        for (int i = 0; i < ids.length; i++) {
            shown[i] = activity.findViewById(ids[i]).getVisibility() == View.VISIBLE;
        }
        return shown;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsShowTheApp() {
        // Position 3 is Delta Radio, so findFirst must be asked for its id.
        open(3);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof DetailFragment);
        assertEquals("a00000000000000000000004", stub.last("Apps/findFirst").get("id"));
        assertEquals("Delta Radio", text(R.id.appDetail_txt_appName));
        assertEquals("3.0", text(R.id.appDetail_txt_appVersionName));
        assertEquals("Delta Radio from the store.", text(R.id.appDetail_txt_appDescription));
        assertEquals("128", text(R.id.appDetail_txt_appDownloadCount));
        assertEquals(4.0f, ((RatingBar) activity.findViewById(R.id.appDetail_rb_appRating)).getRating(), 0.01f);
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.appDetail_rv_appPhotos)).getAdapter().getItemCount());
        // Exactly one request for the bottom adverts is expected, and a pager with more than one
        // page.
        assertEquals(1, stub.count("Commercial/findBottom"));
        assertTrue(((ViewPager) activity.findViewById(R.id.appDetail_vp_advBottom)).getAdapter().getCount() > 1);
    }

    @Test
    public void bottomAdvertsFollowTheirPageAndStopTurningWithTheScreen() {
        open(3);
        ViewPager adverts = activity.findViewById(R.id.appDetail_vp_advBottom);
        // Building page 3 directly checks that each page shows its own advert text.
        View page = (View) adverts.getAdapter().instantiateItem(adverts, 3);
        assertEquals("Most downloaded", ((TextView) page.findViewById(R.id.txt_advBottom)).getText().toString());

        back();
        // Six seconds let any page turn already due run before the position is noted; the twenty
        // seconds after must leave it unchanged, since the details are gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        int shown = adverts.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(shown, adverts.getCurrentItem());
    }

    @Test
    public void confirmKeyOnAnEmptyPhotoListDoesNothing() {
        // Position 5 is an app without photos, so the confirm key reaches an empty list.
        open(5);
        RecyclerView photos = activity.findViewById(R.id.appDetail_rv_appPhotos);
        assertEquals(0, photos.getAdapter().getItemCount());
        photos.setFocusableInTouchMode(true);
        photos.requestFocus();
        assertTrue(photos.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER)));
        assertEquals("Foxtrot Weather", text(R.id.appDetail_txt_appName));
    }

    @Test
    public void buttonsFollowTheDeviceAndBackKeepsHome() {
        open(0);
        // Position 0 is installed but older than the store's copy, so it shows Open, Update and
        // Uninstall.
        assertArrayEquals(new boolean[]{false, true, true, true, false}, shown());
        back();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof HomeFragment);
        // Back returns to HomeFragment with the full first page of 14 apps.
        assertEquals(14, ((GridView) activity.findViewById(R.id.gv_apps)).getAdapter().getCount());

        open(1);
        // Position 1 is installed at the store's version, so it shows only Open and Uninstall.
        assertArrayEquals(new boolean[]{false, true, false, true, false}, shown());
        back();
        open(2);
        // Position 2 is not installed, so it shows only Install.
        assertArrayEquals(new boolean[]{true, false, false, false, false}, shown());
        back();

        // The apps checked next are on the second page.
        activity.findViewById(R.id.im_pageNext).performClick();
        StoreRun.settle();
        open(4);
        assertEquals("Sierra Future", text(R.id.appDetail_txt_appName));
        // Sierra Future shows only the can't-install text and no buttons.
        assertArrayEquals(new boolean[]{false, false, false, false, true}, shown());
        back();
        open(6);
        assertEquals("App Store", text(R.id.appDetail_txt_appName));
        // The store's own entry offers Update and Uninstall but not Open.
        assertArrayEquals(new boolean[]{false, false, true, true, false}, shown());
    }

    @Test
    public void installDownloadsTheStoreFileAndStartsTheInstaller() throws Exception {
        open(2);
        activity.findViewById(R.id.appDetail_btn_appInstall).performClick();
        StoreRun.settle();
        // The download starts by looking the package up by name.
        assertEquals("com.example.maps", stub.last("Apps/findFirstByPackageName").get("package"));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(InstallActivity.class.getName(), install.getComponent().getClassName());
        assertEquals("Charlie Maps", install.getStringExtra("apk_label"));
        File file = new File(install.getStringExtra("xapk_path"));
        // The file lands in the external cache under APKs, named after the package, and matches
        // the stub's bytes.
        assertEquals(new File(activity.getExternalCacheDir(), "APKs/com.example.maps.apk"), file);
        assertArrayEquals(stub.file("com.example.maps.apk"), Files.readAllBytes(file.toPath()));

        // Building InstallActivity from the same intent creates one session, and the test expects
        // its commit to start APKInstallService.
        Robolectric.buildActivity(InstallActivity.class, install).setup();
        assertEquals(1, activity.getPackageManager().getPackageInstaller().getAllSessions().size());
        Intent committed = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(APKInstallService.class.getName(), committed.getComponent().getClassName());
    }

    @Test
    public void failedDownloadShowsItsAlert() throws Exception {
        // A plain file where the download folder belongs: the download can't be written.
        assertTrue(new File(activity.getExternalCacheDir(), "APKs").createNewFile());
        open(2);
        activity.findViewById(R.id.appDetail_btn_appInstall).performClick();
        StoreRun.settle();
        assertEquals(activity.getString(R.string.lang_alert_download_FileNotFoundException), StoreRun.dialogMessage());
        // The failure stops short of the installer.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void ratingIsSentAndTheDetailsReload() {
        open(3);
        // Counted first, so the +1 below proves exactly one reload after sending.
        int loads = stub.count("Apps/findFirst");
        activity.findViewById(R.id.appDetail_btn_appRating).performClick();
        Dialog rating = StoreRun.shownDialog();
        ((RatingBar) rating.findViewById(R.id.dialogRating_rbRating)).setRating(5);
        ((TextView) rating.findViewById(R.id.dialogRating_txtMessage)).setText("Clear sound");
        rating.findViewById(R.id.button).performClick();
        StoreRun.settle();
        Map<String, String> sent = stub.last("Apps/sendRating");
        assertEquals("a00000000000000000000004", sent.get("id"));
        // The rating goes with the device id kept in shared preferences, the stars as text and the
        // message as typed.
        assertEquals(activity.getSharedPref().getString("deviceId", null), sent.get("deviceId"));
        assertEquals("5", sent.get("rating"));
        assertEquals("Clear sound", sent.get("message"));
        assertEquals(activity.getString(R.string.lang_dialogRating_retOk), ShadowToast.getTextOfLatestToast());
        assertEquals(loads + 1, stub.count("Apps/findFirst"));
        // A tolerance of 0.25 around 4.25 accepts any rating from 4.0 to 4.5.
        assertEquals(4.25f, ((RatingBar) activity.findViewById(R.id.appDetail_rb_appRating)).getRating(), 0.25f);
    }

    @Test
    public void ratingWithoutStarsOrMessageIsNotSent() {
        // Two cases, a message with no stars and stars with no message; each brings the same alert
        // and no sendRating request.
        open(3);
        activity.findViewById(R.id.appDetail_btn_appRating).performClick();
        Dialog rating = StoreRun.shownDialog();
        ((TextView) rating.findViewById(R.id.dialogRating_txtMessage)).setText("No stars");
        rating.findViewById(R.id.button).performClick();
        assertEquals(activity.getString(R.string.lang_alertRating_message), StoreRun.dialogMessage());

        // The alert is dismissed so that the rating button can open a fresh dialog.
        StoreRun.shownDialog().dismiss();
        activity.findViewById(R.id.appDetail_btn_appRating).performClick();
        rating = StoreRun.shownDialog();
        ((RatingBar) rating.findViewById(R.id.dialogRating_rbRating)).setRating(3);
        rating.findViewById(R.id.button).performClick();
        StoreRun.settle();
        assertEquals(activity.getString(R.string.lang_alertRating_message), StoreRun.dialogMessage());
        assertEquals(0, stub.count("Apps/sendRating"));
    }

    @Test
    public void packageAddedOrRemovedRebuildsTheButtons() {
        open(2);
        assertArrayEquals(new boolean[]{true, false, false, false, false}, shown());
        // The package is installed on the fake device first, then announced by a broadcast whose
        // data is the package: URI.
        StoreRun.installApp("com.example.maps", 3);
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.maps")));
        StoreRun.settle();
        assertArrayEquals(new boolean[]{false, true, false, true, false}, shown());

        // Removal likewise goes through the package manager before PACKAGE_REMOVED is sent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.example.maps");
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.maps")));
        StoreRun.settle();
        assertArrayEquals(new boolean[]{true, false, false, false, false}, shown());
    }

    @Test
    public void dateBroadcastChecksTheStoreUpdateOnceInSixHours() {
        // A time tick triggers the store's own update check, which sends its package name and
        // version code 1.
        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        StoreRun.settle();
        Map<String, String> check = stub.last("Apps/checkUpdate");
        assertEquals("net.zennomex.appstore", check.get("packageName"));
        assertEquals("1", check.get("versionCode"));
        assertEquals(activity.getString(R.string.main_activity_msg_2), StoreRun.dialogMessage());
        // Confirming the update dialog downloads the store's APK and hands it to InstallActivity.
        StoreRun.shownDialog().findViewById(R.id.button).performClick();
        StoreRun.settle();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(InstallActivity.class.getName(), install.getComponent().getClassName());
        assertTrue(install.getStringExtra("xapk_path").endsWith("APKs/net.zennomex.appstore.apk"));

        // A second tick right after the first comes well inside six hours, so no second check is
        // made.
        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        StoreRun.settle();
        assertEquals(1, stub.count("Apps/checkUpdate"));
    }
}
