/*
 * Tests the free-start counter forwardSunMode, the rewarded ad that gives a start back, the
 * subscription popup and premium, and the interstitial rules. Each test opens the main screen's
 * reward tab and presses its toggle and dialog buttons. Ad outcomes come from UnityAds's static
 * next-outcome fields, the purchase comes from BillingClient's static test purchase, and time away
 * comes from advancing Robolectric's clock. All of these are static or held by the
 * ShiciApplication singleton, so tearDown restores them after every test.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.galravia.translate.AdActivity;
import com.galravia.translate.R;
import com.galravia.translate.ShiciApplication;
import com.galravia.translate.SubActivity;
import com.galravia.translate.SunMainActivity;
import com.galravia.translate.WelcomeActivity2;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Free starts, the rewarded ad, the subscription and the interstitials. ShiciApplication is
 * instrumented so that its System.currentTimeMillis follows Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.galravia.translate.ShiciApplication")
public class AdsAndSubscriptionTest {

    private ShiciApplication app;
    private ActivityController<SunMainActivity> main;
    private RewardFragment reward;

    @Before
    public void setUp() {
        ShadowSettings.setCanDrawOverlays(true);
        // The singleton is shared by all tests, so its counters and flags carry over from earlier
        // tests unless a test sets them.
        app = ShiciApplication.getInstance();
    }

    @After
    public void tearDown() {
        // Puts back the default ad outcome, a completed show without a click and with no errors,
        // so later tests see working ads.
        UnityAds.nextLoadError = null;
        UnityAds.nextShowError = null;
        UnityAds.nextShowState = UnityAds.UnityAdsShowCompletionState.COMPLETED;
        UnityAds.nextShowClicked = false;
        BillingClient.setTestPurchase(null);
        OverlayManager.INSTANCE.stop(app);
    }

    /** A new user's main screen, on its reward tab. */
    private void openMain() {
        main = Robolectric.buildActivity(SunMainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        // secondTabFragment is the reward tab, whose loadingDialog the ad tests inspect.
        reward = main.get().secondTabFragment;
    }

    private void click(int id) {
        main.get().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Class names of the activities started since the last call. */
    private List<String> started() {
        List<String> names = new ArrayList<>();
        // Drains the shadow's queue of started activities, so each call sees only starts made
        // since the previous call.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    /** Start with no free start left: the reward dialog, and nothing started. */
    private AlertDialog startAsksForAdOrSubscription() {
        // The previous dialog is kept so assertNotSame can prove that the click opened a new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(R.id.toggle_card);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(before, ask);
        assertTrue(ask.isShowing());
        assertEquals(main.get().getString(R.string.ask_for_service), shadowOf(ask).getMessage().toString());
        assertFalse(app.translateOpen);
        return ask;
    }

    private void startAndStop() {
        click(R.id.toggle_card);
        assertTrue(app.translateOpen);
        click(R.id.toggle_card);
        assertFalse(app.translateOpen);
    }

    @Test
    public void eachStartUsesAFreeStartAndAWatchedAdGivesOneBack() {
        openMain();
        // A new user has one free start; using it drops the count to 0, and a watched ad (positive
        // button) puts it back to 1.
        assertEquals(1, app.forwardSunMode);
        startAndStop();
        assertEquals(0, app.forwardSunMode);

        press(startAsksForAdOrSubscription(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, app.forwardSunMode);
        startAndStop();
        assertEquals(0, app.forwardSunMode);
        startAsksForAdOrSubscription();

        // The count is saved when the main screen stops and read by the next one.
        main.pause().stop();
        openMain();
        assertEquals(0, app.forwardSunMode);
        startAsksForAdOrSubscription();
    }

    @Test
    public void onlyACompletedAdGivesAStartAndTheAdWaitsForUnity() {
        openMain();
        startAndStop();

        // A show error gives no start back.
        UnityAds.nextShowError = UnityAds.UnityAdsShowError.VIDEO_PLAYER_ERROR;
        press(startAsksForAdOrSubscription(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, app.forwardSunMode);

        // Skipped; the next rewarded ad then fails to load, so the dialog has to load one.
        UnityAds.nextShowState = UnityAds.UnityAdsShowCompletionState.SKIPPED;
        UnityAds.nextLoadError = UnityAds.UnityAdsLoadError.NO_FILL;
        press(startAsksForAdOrSubscription(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, app.forwardSunMode);
        // The skipped show gives no start, and the follow-up load fails, so no ad is ready and no
        // loading dialog has been made yet.
        assertFalse(app.rewardedLoaded);
        assertNull(reward.loadingDialog);

        // With nothing loaded, this press opens the loading dialog and starts a load, which fails
        // again.
        UnityAds.nextLoadError = UnityAds.UnityAdsLoadError.NO_FILL;
        press(startAsksForAdOrSubscription(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, app.forwardSunMode);
        assertFalse("the loading dialog stays after a failed load", reward.loadingDialog.isShowing());

        // Unity is not initialized yet when the ad button's click is handled.
        AlertDialog ask = startAsksForAdOrSubscription();
        // The click happens before UnityAds is initialized. After initialization the loading
        // dialog is showing and no start has been given yet.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        UnityAds.initialize(app, "game", false, new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
            }
        });
        ShadowLooper.idleMainLooper();
        assertTrue(UnityAds.isInitialized());
        assertTrue(reward.loadingDialog.isShowing());
        assertEquals(0, app.forwardSunMode);
        // 100 ms of looper time lets the load and the completed show finish: the dialog closes and
        // the count becomes 1.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(reward.loadingDialog.isShowing());
        assertEquals(1, app.forwardSunMode);
    }

    @Test
    public void aPurchaseMakesThePremiumUserFree() throws Exception {
        openMain();
        startAndStop();
        // The negative button of the reward dialog opens the subscription popup.
        press(startAsksForAdOrSubscription(), AlertDialog.BUTTON_NEGATIVE);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(popup.isShowing());

        // With no purchase, subscribing leaves the user without premium and the popup open. The
        // full button then shows the popup again instead of starting a screen.
        popup.findViewById(R.id.session_subscribe_button).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(app.hasPremium);
        assertNull(app.purchase);
        assertTrue(popup.isShowing());
        popup.dismiss();
        click(R.id.full_button);
        assertTrue(popup.isShowing());
        assertEquals(Collections.emptyList(), started());

        // 2023-11-15 12:00 UTC
        BillingClient.setTestPurchase(new Purchase("{\"purchaseTime\":1700049600000}", ""));
        // Now the purchase is found: the user becomes premium and the popup closes.
        popup.findViewById(R.id.session_subscribe_button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(app.hasPremium);
        assertFalse(popup.isShowing());

        click(R.id.full_button);
        Intent sub = shadowOf(app).getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), sub.getComponent().getClassName());
        SubActivity screen = Robolectric.buildActivity(SubActivity.class, sub).setup().get();
        // SubActivity shows the expiry date it derives from the purchase's purchaseTime.
        assertEquals(screen.getString(R.string.expiry_date) + "2023-11-15", screen.expiryText.getText().toString());

        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // A premium start opens translation without asking, so the latest dialog stays the same
        // one.
        click(R.id.toggle_card);
        assertTrue(app.translateOpen);
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Stops the main screen, advances Robolectric's clock, then restarts it. ShiciApplication is
     * instrumented, so its own time reading sees the jump.
     */
    private void awayFor(Duration duration) {
        main.pause().stop();
        ShadowSystemClock.advanceBy(duration);
        main.restart().resume();
    }

    @Test
    public void anInterstitialAfterMoreThanFourMinutesAway() {
        openMain();
        assertTrue(app.interstitialLoaded);
        started();

        // Exactly four minutes away shows nothing, while four minutes and 1 ms shows AdActivity,
        // so the rule is strictly more than four minutes.
        awayFor(Duration.ofMinutes(4));
        assertEquals(Collections.emptyList(), started());

        awayFor(Duration.ofMinutes(4).plusMillis(1));
        List<String> ad = started();
        assertEquals(Collections.singletonList(AdActivity.class.getName()), ad);
        // The ad screen fails to load, finishes itself, and leaves no interstitial loaded.
        UnityAds.nextLoadError = UnityAds.UnityAdsLoadError.NO_FILL;
        ActivityController<AdActivity> adScreen = Robolectric.buildActivity(AdActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertTrue(adScreen.get().isFinishing());
        assertFalse(app.interstitialLoaded);
        adScreen.pause().stop().destroy();

        // None loaded: this return loads one and shows none.
        awayFor(Duration.ofMinutes(5));
        assertEquals(Collections.emptyList(), started());
        ShadowLooper.idleMainLooper();
        assertTrue(app.interstitialLoaded);

        // Premium: neither a return nor a new main screen shows the loaded one.
        app.hasPremium = true;
        awayFor(Duration.ofMinutes(5));
        Robolectric.buildActivity(SunMainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.emptyList(), started());

        // Without premium a new main screen shows it at once.
        app.hasPremium = false;
        Robolectric.buildActivity(SunMainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList(AdActivity.class.getName()), started());
    }

    @Test
    public void welcomeScreenGoesToTheMainScreenOnceWhateverTheAdDoes() {
        // Outcome 0 is a normal ad, 1 a failed load, 2 a failed show and 3 a clicked ad. In each
        // case create starts nothing, and exactly one SunMainActivity start follows once the
        // looper runs.
        for (int outcome = 0; outcome < 4; outcome++) {
            UnityAds.nextLoadError = outcome == 1 ? UnityAds.UnityAdsLoadError.NO_FILL : null;
            UnityAds.nextShowError = outcome == 2 ? UnityAds.UnityAdsShowError.NOT_READY : null;
            UnityAds.nextShowClicked = outcome == 3;
            ActivityController<WelcomeActivity2> welcome = Robolectric.buildActivity(WelcomeActivity2.class).create();
            assertEquals(Collections.emptyList(), started());
            ShadowLooper.idleMainLooper();
            assertEquals("outcome " + outcome, Collections.singletonList(SunMainActivity.class.getName()), started());
            assertTrue(welcome.get().isFinishing());
        }

        // A premium user goes to the main screen during create, and nothing more is started
        // afterwards.
        app.hasPremium = true;
        ActivityController<WelcomeActivity2> welcome = Robolectric.buildActivity(WelcomeActivity2.class).create();
        assertEquals(Collections.singletonList(SunMainActivity.class.getName()), started());
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.emptyList(), started());
        assertTrue(welcome.get().isFinishing());
    }
}
