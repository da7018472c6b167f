/*
 * Robolectric tests that drive the settings tab of SunMainActivity, SettingActivity,
 * TransDownLoadActivity, GameActivity and HomeActivity by clicking their views. They then read
 * what followed: the intents recorded by the activity shadows, the flags on the ShiciApplication
 * singleton, and the floating windows held by the shadow window manager. The helpers always idle
 * the main looper after a click and before reading anything, so work the click posted has already
 * run. The application singleton, the static test purchase and the OverlayManager object outlive
 * each test. setUp and tearDown therefore put them back into a known state.
 */
package com.galravia.translate;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.galravia.translate.view.GameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.Arrays;
import java.util.Collections;

import unnamed.OverlayManager;
import unnamed.Prefs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndHomeTest {

    /**
     * The application Robolectric creates for the test; it supplies the package manager and window
     * service, and is the context handed to OverlayManager.stop.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every test starts with overlay permission granted; the one test that needs it missing
        // turns it off first.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        // The test purchase is static, so leaving it set would make the next test's user premium
        // from its first main screen.
        BillingClient.setTestPurchase(null);
        // OverlayManager.INSTANCE outlives the activities, so a floating button left up would be
        // counted by floatingButtons in the next test.
        OverlayManager.INSTANCE.stop(app);
    }

    /** The main screen with its settings tab (index 2 of the bottom navigation) shown. */
    private Activity settingsTab() {
        // setup() runs create, start and resume. Child 2 of the bottom navigation is the settings
        // tab, and idling lets its fragment be shown before views are looked up.
        Activity main = Robolectric.buildActivity(SunMainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.sun_bottom_navigation)).getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * Returns the next activity intent the click started, or null when it started none, which
     * tests use to show that a dialog appeared instead. Each call takes the intent off the
     * shadow's queue, so later calls only see newer starts.
     */
    private Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Checks one of two forms: with the store app present, a market-scheme view intent pinned to
     * the store package; without it, the store's web details page with no package set, so any
     * browser may open it.
     */
    private void assertStorePage(Intent intent, String id, boolean storeApp) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals((storeApp ? "market://details?id=" : "https://play.google.com/store/apps/details?id=") + id,
                intent.getDataString());
        assertEquals(storeApp ? "com.android.vending" : null, intent.getPackage());
    }

    private int iconRes(Activity activity, int id) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so the icon is
        // compared by mipmap id rather than by pixels.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void settingsRowsOpenTheirScreensAndWebPages() {
        Activity s = settingsTab();
        Intent mail = click(s, R.id.rl_set_writeUs);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(s.getString(R.string.emailInter), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertStorePage(click(s, R.id.rl_set_sub), "com.example.subtitle", false);
        assertStorePage(click(s, R.id.rl_set_videoeditor), "com.example.videoediter", false);
        // Rate-us and share both lead to this app's own store page, keyed by the test
        // application's package name.
        assertStorePage(click(s, R.id.rl_set_rateus), app.getPackageName(), false);
        assertStorePage(click(s, R.id.rl_set_share), app.getPackageName(), false);
        assertStorePage(click(s, R.id.btn_set_watermarkout), "com.example.watermarkremover", false);
        assertEquals(GameActivity.class.getName(), click(s, R.id.rl_set_game).getComponent().getClassName());
        assertEquals(TransWebActivity.class.getName(), click(s, R.id.rl_set_translatewebide).getComponent().getClassName());
        assertEquals(TransDownLoadActivity.class.getName(), click(s, R.id.rl_set_download).getComponent().getClassName());

        // adsEnabled lives in the singleton, so the toggle is checked against whatever value it
        // starts with. Example: before is true, so the first click gives false with ic_pause, and
        // the second click gives true again with ic_run.
        boolean before = ShiciApplication.getInstance().adsEnabled;
        click(s, R.id.ivIcon_set_remove);
        assertEquals(!before, ShiciApplication.getInstance().adsEnabled);
        assertEquals(before ? R.mipmap.ic_pause : R.mipmap.ic_run, iconRes(s, R.id.ivIcon_set_remove));
        click(s, R.id.ivIcon_set_remove);
        assertEquals(before, ShiciApplication.getInstance().adsEnabled);
        assertEquals(before ? R.mipmap.ic_run : R.mipmap.ic_pause, iconRes(s, R.id.ivIcon_set_remove));
    }

    @Test
    public void storeRowsOpenTheStoreAppWhenInstalled() {
        // Installing a package under the store app's name is enough for every store row to switch
        // to the store-app form.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        Activity s = settingsTab();
        assertStorePage(click(s, R.id.rl_set_sub), "com.example.subtitle", true);
        assertStorePage(click(s, R.id.rl_set_videoeditor), "com.example.videoediter", true);
        assertStorePage(click(s, R.id.rl_set_rateus), app.getPackageName(), true);
        assertStorePage(click(s, R.id.rl_set_share), app.getPackageName(), true);
        assertStorePage(click(s, R.id.btn_set_watermarkout), "com.example.watermarkremover", true);
    }

    @Test
    public void removeAdsOffersTheSubscriptionUnlessPremium() throws Exception {
        Activity s = settingsTab();
        // Null means nothing was started: without premium the row shows the subscription popup
        // instead.
        assertNull(click(s, R.id.rl_set_removeAds));
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(popup.isShowing());
        assertNotNull(popup.findViewById(R.id.session_subscribe_button));

        // With a test purchase set, a fresh main screen reads it from billing during setup and
        // marks the singleton premium, after which the same row opens SubActivity.
        BillingClient.setTestPurchase(new Purchase("{\"purchaseTime\":1700000000000}", ""));
        Activity premium = settingsTab();
        assertTrue(ShiciApplication.getInstance().hasPremium);
        assertEquals(SubActivity.class.getName(), click(premium, R.id.rl_set_removeAds).getComponent().getClassName());
    }

    @Test
    public void settingActivityShowsTheSettingsAndItsRemoveAdsRow() {
        Activity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(s.findViewById(R.id.rl_set_writeUs).isShown());
        assertNull(click(s, R.id.rl_set_removeAds));
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(popup.isShowing());
        assertNotNull(popup.findViewById(R.id.session_subscribe_button));
    }

    @Test
    public void offlineLanguagesDownloadDeleteAndReachTheMainScreen() {
        Activity d = Robolectric.buildActivity(TransDownLoadActivity.class).setup().get();
        ViewGroup list = d.findViewById(R.id.download_list);
        String[] codes = d.getResources().getStringArray(R.array.language_codes);
        String[] names = d.getResources().getStringArray(R.array.language_names);
        // One row per language code, and row i shows names[i].
        assertEquals(codes.length, list.getChildCount());
        assertEquals(names[2], ((TextView) list.getChildAt(2).findViewById(R.id.download_row_name)).getText().toString());

        // Downloads rows 2 and 4, leaving row 3 untouched so its mark can be checked as still
        // hidden.
        list.getChildAt(2).findViewById(R.id.download_row_button).performClick();
        list.getChildAt(4).findViewById(R.id.download_row_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.download_row_mark).getVisibility());
        assertEquals(View.GONE, list.getChildAt(3).findViewById(R.id.download_row_mark).getVisibility());
        assertEquals(d.getString(R.string.download_delete),
                ((TextView) list.getChildAt(4).findViewById(R.id.download_row_button)).getText().toString());
        // A second press on a downloaded row deletes it, clearing its mark again.
        list.getChildAt(4).findViewById(R.id.download_row_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, list.getChildAt(4).findViewById(R.id.download_row_mark).getVisibility());

        // A new main screen reloads the downloaded languages; only codes[2] is left after row 4
        // was deleted.
        Robolectric.buildActivity(SunMainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList(codes[2]), ShiciApplication.getInstance().languageNames);
    }

    @Test
    public void gameOpensAndBackLeaves() {
        Activity g = Robolectric.buildActivity(GameActivity.class).setup().get();
        g.findViewById(R.id.game_back).performClick();
        assertTrue(g.isFinishing());
    }

    private ActivityController<HomeActivity> home() {
        return Robolectric.buildActivity(HomeActivity.class).setup();
    }

    /**
     * Counts the RecordScreenView windows the shadow window manager holds, which is the floating
     * button: 1 while translation is on, 0 after it is off.
     */
    private long floatingButtons() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().stream().filter(v -> v instanceof RecordScreenView).count();
    }

    @Test
    public void translationSwitchTurnsOnAndOffWithOverlayPermission() {
        HomeActivity h = home().get();
        click(h, R.id.translate_state_switch);
        assertTrue(ShiciApplication.getInstance().translateOpen);
        assertEquals(1, floatingButtons());
        assertEquals(h.getString(R.string.setting_opened_text), h.translateStateText.getText().toString());
        click(h, R.id.translate_state_switch);
        assertFalse(ShiciApplication.getInstance().translateOpen);
        assertEquals(0, floatingButtons());
    }

    @Test
    public void withoutOverlayPermissionTheTipShowsAndTheSwitchTurnsOnOnReturn() {
        // Without overlay permission the switch shows tipDialog and leaves translation off.
        // Granting the permission and running pause then resume, as a return from the system
        // settings would, turns it on.
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<HomeActivity> c = home();
        click(c.get(), R.id.translate_state_switch);
        assertFalse(ShiciApplication.getInstance().translateOpen);
        assertTrue(c.get().tipDialog.isShowing());
        assertEquals(0, floatingButtons());

        ShadowSettings.setCanDrawOverlays(true);
        c.pause().resume();
        assertTrue(ShiciApplication.getInstance().translateOpen);
        assertEquals(1, floatingButtons());
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        HomeActivity h = home().get();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, click(h, R.id.permission_btn).getAction());
        assertEquals(TransActivity.class.getName(), click(h, R.id.txt_select_btn).getComponent().getClassName());
        assertEquals(SettingActivity.class.getName(), click(h, R.id.setting_btn).getComponent().getClassName());

        assertEquals(ScreenActivity.class.getName(), click(h, R.id.mode_icon_warp).getComponent().getClassName());
        // With an interstitial pending, the mode button consumes the flag and starts no screen.
        ShiciApplication.getInstance().interstitialPending = true;
        assertNull(click(h, R.id.mode_icon_warp));
        assertFalse(ShiciApplication.getInstance().interstitialPending);
    }

    @Test
    public void languagePickersAndSwapAreSavedOnStop() {
        ActivityController<HomeActivity> c = home();
        HomeActivity h = c.get();
        String[] codes = h.getResources().getStringArray(R.array.language_codes);
        String[] names = h.getResources().getStringArray(R.array.language_names);
        // The left picker takes item 4 and the right picker item 2. Swapping then puts names[2] on
        // the left and names[4] on the right.
        click(h, R.id.left_lang_text_area);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        click(h, R.id.right_lang_text_area);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(names[4], h.leftLangText.getText().toString());
        click(h, R.id.lang_swap_icon);
        assertEquals(names[2], h.leftLangText.getText().toString());
        assertEquals(names[4], h.rightLangText.getText().toString());
        // Stopping saves the current codes and the right name; the default "0" tells an unsaved
        // key apart from a saved one.
        c.pause().stop();
        assertEquals(codes[2], Prefs.get(h, "translate_left_code", "0"));
        assertEquals(codes[4], Prefs.get(h, "translate_right_code", "0"));
        assertEquals(names[4], Prefs.get(h, "translate_right_name", "0"));
    }

    @Test
    public void galleryOpensAtOnceAndCameraAsksPermissionThenLeadToImageActivity() {
        // The camera feature is declared so the camera button goes on to ask for permission.
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera.any", true);
        HomeActivity h = home().get();
        Intent pick = click(h, R.id.img_select_btn);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // Delivers the picked image to the activity's result handler, which forwards its Uri as
        // the "image" extra to ImageActivity.
        shadowOf(h).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        Intent image = shadowOf(h).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(photo, image.getParcelableExtra("image"));

        click(h, R.id.camera_select_btn);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(h).getLastRequestedPermission().requestedPermissions));
        // The permission is granted in the shadow first, then the callback is called by hand with
        // request code 0 and result 0, which is PackageManager.PERMISSION_GRANTED.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        h.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        Intent capture = shadowOf(h).getNextStartedActivity();
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.getAction());
        // The output Uri is where the camera would write the photo. A successful result with no
        // data still forwards that same Uri to ImageActivity.
        Uri out = capture.getParcelableExtra("output");
        assertNotNull(out);
        shadowOf(h).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(out, shadowOf(h).getNextStartedActivity().getParcelableExtra("image"));
    }
}
