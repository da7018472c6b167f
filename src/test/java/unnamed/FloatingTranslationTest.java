/*
 * Tests the floating button in accessibility mode and in screen-capture mode, its drag, double tap
 * and long-press menu, the timed auto pass and the every-third-batch interstitial rule.
 * Translations come from the translation server on port 8765. Windows are read from the shadow
 * window manager, and the accessibility tree is built from a real view hierarchy. Running services
 * are set through the shadow ActivityManager, which is the list ServiceUtil reads. The button
 * times taps by the wall clock, so the helpers sleep before taps. Asynchronous translation is
 * polled by waitFor, which alternates real sleeps with main looper time. tearDown closes every
 * overlay still up, because the Kotlin objects behind them outlive a test.
 */
package unnamed;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.os.Handler;
import android.provider.Settings;
import android.view.*;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.*;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.galravia.translate.*;
import com.unity3d.ads.UnityAds;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.*;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.net.BindException;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static android.view.MotionEvent.*;
import static org.robolectric.Shadows.shadowOf;

/** The floating button in both modes, its menu, the auto pass and the interstitial rule. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FloatingTranslationTest {
    /**
     * Paired by index: with left language en and right language es, the tests expect the
     * translation of ORIGINALS[i] to be TRANSLATIONS[i].
     */
    private static final String[] ORIGINALS = {"Hello world", "Good morning"}, TRANSLATIONS = {"Hola mundo", "Bueno mañana"};
    /**
     * Static, so the server is started at most once for this class. If the port is already bound,
     * the BindException is ignored and the running server is used.
     */
    private static boolean serverStarted;

    /**
     * The whole running-service list is kept here because the shadow ActivityManager replaces its
     * list on every setServices call.
     */
    private final List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
    private ShiciApplication app;
    private ActivityController<SunMainActivity> main;
    private RewardFragment reward;
    private AccessibilitySunService accessibility;
    private TextView[] texts;

    @Before
    public void setUp() throws Exception {
        if (!serverStarted) {
            serverStarted = true;
            try {
                TranslateServer.start(8765);
            } catch (BindException startedByAnotherTestClass) { // the same stand-in answers
            }
        }
        app = ShiciApplication.getInstance();
        main = Robolectric.buildActivity(SunMainActivity.class).setup();
        idle(0);
        reward = main.get().secondTabFragment;
        // The language pair is fixed here, after the main screen's setup, so every pass translates
        // en to es.
        app.leftLanguageCode = "en";
        app.rightLanguageCode = "es";
    }

    @After
    public void tearDown() {
        // The overlays live in Kotlin objects that outlive the test: close what is still up.
        for (View window : windows()) {
            // Overlays are closed the way a user would close them: the back key for the translated
            // overlay, and a touch for the detail window.
            if (window instanceof FloatAllTranView) back(window);
            else if (window.findViewById(R.id.overlay_translation_original) != null) touch(window, ACTION_DOWN, 1, 1);
        }
        OverlayManager.INSTANCE.stop(app);
        FloatWindowHelper.INSTANCE.hide(wm());
        AccessibilitySunService.setInstance(null);
        BillingClient.setTestPurchase(null);
    }

    @Test
    public void startWithoutOverlayPermissionShowsBothStepsAndClosesOnceBothAreMet() {
        // Tests the dialog that lists both required steps, overlay permission and accessibility,
        // and stays open until both are met.
        click(R.id.left_button);
        click(R.id.toggle_card);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertShown(dialog, R.id.overlay_dialog_overlay_button, R.id.overlay_dialog_accessibility_row, R.id.overlay_dialog_accessibility_button);
        assertNull(button());

        tap(dialog.findViewById(R.id.overlay_dialog_overlay_button));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, started().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        returnToApp();
        assertShown(dialog, R.id.overlay_dialog_overlay_done, R.id.overlay_dialog_accessibility_button);

        tap(dialog.findViewById(R.id.overlay_dialog_accessibility_button));
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, started().getAction());
        // Connecting the service and returning to the app meets the second step: the dialog
        // closes, the button appears and the toggle reads stop.
        connectAccessibility();
        returnToApp();
        assertFalse(dialog.isShowing());
        assertNotNull(button());
        assertEquals(app.getString(R.string.stop_translation), text(reward.rootView, R.id.start_text));
    }

    @Test
    public void accessibilityModeShowsEachTranslationOverItsTextAndMovesOnDrag() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        connectAccessibility();
        click(R.id.left_button);
        click(R.id.toggle_card);
        assertEquals(app.getString(R.string.stop_translation), text(reward.rootView, R.id.start_text));

        RecordScreenView button = button();
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) button.getLayoutParams();
        int x = at.x, y = at.y;
        View icon = button.getChildAt(0);
        // The drag starts at (100, 100) and ends at (300, 400), so the window's layout x and y
        // move by 200 and 300.
        touch(icon, ACTION_DOWN, 100, 100);
        touch(icon, ACTION_MOVE, 200, 250);
        touch(icon, ACTION_MOVE, 300, 400);
        touch(icon, ACTION_UP, 300, 400);
        assertEquals(x + 200, at.x);
        assertEquals(y + 300, at.y);

        // The active window's root node is the other app's page, so the pass reads the two texts
        // from it. Its labels sit shifted by the status bar height.
        shadowOf(accessibility).setRootInActiveWindow(node(otherApp()));
        FloatAllTranView overlay = translatedPass();
        assertOver(overlay, ScreenUtil.getStatusBarHeight(app));
        // Tapping a label opens the detail window with the original and translated text; a touch
        // closes it.
        label(overlay, TRANSLATIONS[0]).performClick();
        View detail = window(R.id.overlay_translation_original);
        assertEquals(ORIGINALS[0], text(detail, R.id.overlay_translation_original));
        assertEquals(TRANSLATIONS[0], text(detail, R.id.overlay_translation_translated));
        touch(detail, ACTION_DOWN, 1, 1);
        assertNull(window(R.id.overlay_translation_original));
        // A touch at (360, 1200) closes the overlay, and so does the back key on a new pass.
        touch(overlay, ACTION_DOWN, 360, 1200);
        assertNull(overlay());
        back(translatedPass());
        assertNull(overlay());

        // Once the service is unbound and no longer listed as running, a double tap opens the
        // accessibility settings instead of making a pass.
        accessibility.onUnbind(new Intent());
        setRunning(AccessibilitySunService.class, false);
        returnToApp();
        doubleTap();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, started().getAction());
        assertNull(overlay());
    }

    @Test
    public void captureModeAsksForCaptureShowsRecognizedTextsTranslatedAndStops() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        click(R.id.right_button);
        assertEquals(2, app.launchCount);
        click(R.id.toggle_card);
        // The toggle starts ScreenActivity for a result, and ScreenActivity asks for capture. An
        // OK result starts AudioCaptureService with the grant in its "data" extra, and the test
        // then creates and starts that service itself.
        Intent ask = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        ScreenActivity screen = Robolectric.buildActivity(ScreenActivity.class, ask).setup().get();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        Intent grant = shadowOf(app).getNextStartedService();
        assertNotNull(grant.getParcelableExtra("data"));
        ServiceController<AudioCaptureService> service =
                Robolectric.buildService(AudioCaptureService.class, grant).create().startCommand(0, 1);
        setRunning(AudioCaptureService.class, true);

        // A double tap hides the button and starts the service again with no extras, which is a
        // capture pass.
        doubleTap();
        FloatAllTranView overlay = overlay();
        assertEquals(View.GONE, button().getVisibility());
        Intent pass = shadowOf(app).getNextStartedService();
        assertNull(pass.getExtras());
        // Robolectric gives the projection no frame: the service's own pass finds nothing to read.
        service.withIntent(pass).startCommand(0, 2);
        idle(500);
        assertNull(label(overlay, TRANSLATIONS[0]));
        // The frame it would read: the screen as drawn, through the recognizer and handler it uses.
        View decor = otherApp().getRootView();
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(frame));
        // The service's handler is read by reflection so the recognized blocks are prepared on the
        // same handler the service would use.
        Handler handler = ReflectionHelpers.getField(service.get(), "handler");
        TextRecognizerFactory.getClient(LatinOptions.DEFAULT_OPTIONS).process(InputImage.fromBitmap(frame, 0))
                .addOnSuccessListener(text -> TranslateOverlay.INSTANCE.prepareTranslation(text.getTextBlocks(), handler));
        waitFor(() -> label(overlay, TRANSLATIONS[0]) != null && label(overlay, TRANSLATIONS[1]) != null);
        // The shift is 0 because a capture frame covers the whole screen, unlike accessibility
        // bounds.
        assertOver(overlay, 0);

        click(R.id.toggle_card);
        assertNull(button());
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(1, stop.getIntExtra("stop", 0));
        // The intent with "stop" set to 1 makes the service stop itself.
        service.withIntent(stop).startCommand(0, 3);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void captureModeShowsTheReadTextsWhenOnDeviceTranslationFails() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // Both languages are downloaded and listed by the main screen on return, then es is
        // deleted so the on-device translation fails.
        DataClient.getInstance().download("en");
        DataClient.getInstance().download("es");
        returnToApp();
        // Listed by the main screen, but gone before the pass translates.
        DataClient.getInstance().delete("es");
        OverlayManager.INSTANCE.showAudioOverlay(app);
        FloatAllTranView overlay = overlay();
        Handler handler = ReflectionHelpers.getField(Robolectric.buildService(AudioCaptureService.class).create().get(), "handler");
        // Two recognized texts with their screen rectangles go straight to the overlay; when
        // translation fails the originals are shown instead.
        TranslateOverlay.INSTANCE.prepareTranslation(Arrays.asList(
                new RecognizedText.TextElement(ORIGINALS[0], new Rect(10, 100, 300, 150)),
                new RecognizedText.TextElement(ORIGINALS[1], new Rect(10, 300, 300, 350))), handler);
        waitFor(() -> label(overlay, ORIGINALS[0]) != null && label(overlay, ORIGINALS[1]) != null);
        // A label's top margin equals its rectangle's top: 300 for the second text.
        assertEquals(300, ((FrameLayout.LayoutParams) label(overlay, ORIGINALS[1]).getLayoutParams()).topMargin);
    }

    @Test
    public void longPressMenuOpensAppTextTranslationLanguagePickerAndTranslatesNow() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        connectAccessibility();
        click(R.id.toggle_card);

        // A quick tap is no long press.
        Thread.sleep(350);
        // A down and up with no looper time between them is a tap, so no menu window appears even
        // after 400 ms.
        touch(button().getChildAt(0), ACTION_DOWN, 20, 20);
        touch(button().getChildAt(0), ACTION_UP, 20, 20);
        idle(400);
        assertNull(window(R.id.switch_model));
        View menu = longPress();
        assertEquals(app.getString(R.string.close_translation), text(menu, R.id.status));
        touch(menu, ACTION_DOWN, 1, 1);
        assertNull(window(R.id.switch_model));

        // The main entry reopens SunMainActivity without the "lan" extra.
        tap(longPress().findViewById(R.id.main));
        Intent open = started();
        assertStarts(SunMainActivity.class, open);
        assertFalse(open.hasExtra("lan"));
        assertNull(window(R.id.switch_model));
        tap(longPress().findViewById(R.id.trans));
        assertStarts(TransActivity.class, started());
        // The language entry sends "lan" as true; delivering that intent to the main screen opens
        // the language picker.
        tap(longPress().findViewById(R.id.sun_y));
        Intent language = started();
        assertTrue(language.getBooleanExtra("lan", false));
        main.newIntent(language);
        idle(0);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(picker.isShowing());
        assertEquals(app.getString(R.string.helper_pick_language), shadowOf(picker).getTitle().toString());

        // The switch_model entry closes the menu and translates the current window at once.
        shadowOf(accessibility).setRootInActiveWindow(node(otherApp()));
        tap(longPress().findViewById(R.id.switch_model));
        assertNull(window(R.id.switch_model));
        waitFor(() -> overlay() != null && label(overlay(), TRANSLATIONS[1]) != null);
    }

    @Test
    public void autoPassRunsEveryIntervalUntilSwitchedOffAndTheTimerKeepsTwoToTen() {
        main.get().bottomNavigation.getChildAt(2).performClick();
        idle(0);
        SettingsFragment settings = main.get().thirdTabFragment;
        // Empty and non-numeric input keep 2, 1 is raised to 2, 25 is lowered to 10, and 5 is
        // kept.
        String[] inputs = {"", "abc", "1", "25", "5"};
        int[] kept = {2, 2, 2, 10, 5};
        for (int i = 0; i < inputs.length; i++) {
            tap(settings.rootView.findViewById(R.id.rl_set_timer));
            AlertDialog timer = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(timer).getView()).setText(inputs[i]);
            tap(timer.getButton(AlertDialog.BUTTON_POSITIVE));
            assertEquals(kept[i], app.reloadIntervalSeconds);
            assertEquals(String.valueOf(kept[i]), settings.countInput.getText().toString());
        }

        ShadowSettings.setCanDrawOverlays(true);
        // Turning the auto mode on shows the button and makes a first pass, which the first
        // passes() call drains.
        tap(settings.rootView.findViewById(R.id.rl_set_permission));
        assertNotNull(button());
        assertTrue(passes() > 0);
        // With a 5-second interval, 4 s gives no pass and the next 1 s gives one. The 5 s after
        // that give exactly one more.
        idle(4000);
        assertEquals(0, passes());
        idle(1000);
        assertEquals(1, passes());
        idle(5000);
        assertEquals(1, passes());

        // Once the mode is off, the button is gone and 20 s bring no pass.
        tap(settings.rootView.findViewById(R.id.rl_set_permission));
        assertNull(button());
        idle(20000);
        assertEquals(0, passes());
    }

    @Test
    public void everyThirdShownBatchGetsOneInterstitialOrALoadButPremiumNone() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        connectAccessibility();
        click(R.id.toggle_card);
        View page = otherApp();
        assertTrue(app.interstitialLoaded);
        // Batches 3, 6 and 9 are the third ones. At batch 3 an interstitial is loaded and shown.
        // At batch 6 the earlier load has failed, so it loads one instead. At batch 9 the user is
        // premium, so nothing is started.
        for (int batch = 1; batch <= 9; batch++) {
            if (batch == 7) {
                // A new main screen reads the purchase and makes the user premium; the right
                // language is set to es again so the passes still translate to es.
                BillingClient.setTestPurchase(new Purchase("{}", ""));
                Robolectric.buildActivity(SunMainActivity.class).setup();
                idle(0);
                app.rightLanguageCode = "es";
            }
            shadowOf(accessibility).setRootInActiveWindow(node(page));
            // Each pass waits for both translations, and a touch far below the labels closes the
            // overlay, which ends the batch.
            touch(translatedPass(), ACTION_DOWN, 360, 1200);
            idle(0);
            Intent started = started();
            assertEquals("interstitial after batch " + batch, batch == 3, started != null);
            if (started != null) {
                assertStarts(AdActivity.class, started);
                assertNull("one interstitial", started());
                // shown and used up; the next one fails to load, so none is ready at batch 6
                UnityAds.nextLoadError = UnityAds.UnityAdsLoadError.NO_FILL;
                // The shown ad is used up, and its screen's load fails, so none is ready
                // afterwards.
                Robolectric.buildActivity(AdActivity.class, started).setup();
                idle(0);
                assertFalse(app.interstitialLoaded);
            }
        }
        assertTrue("batch 6 loaded one", app.interstitialLoaded);
    }

    private void connectAccessibility() {
        accessibility = Robolectric.buildService(AccessibilitySunService.class).create().get();
        // The system calls onServiceConnected when it binds the service; the test calls it by
        // reflection because it is not public.
        ReflectionHelpers.callInstanceMethod(accessibility, "onServiceConnected"); // as the system does
        setRunning(AccessibilitySunService.class, true);
    }

    /** The system's list of running services, which ServiceUtil reads. */
    private void setRunning(Class<?> service, boolean on) {
        // Any earlier entry for the service is removed first, so turning it on twice never lists
        // it twice.
        running.removeIf(info -> info.service.getClassName().equals(service.getName()));
        if (on) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, service);
            running.add(info);
        }
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(running);
    }

    private void returnToApp() {
        // The full lifecycle round trip makes the main screen check permissions and services
        // again, as a real return from the settings would.
        main.pause().stop().restart().start().resume();
        idle(0);
    }

    /** Another app's window with the two texts. */
    private View otherApp() {
        // The page is shown in a visible activity so its texts have real screen positions. Large
        // text and padding give each text its own area for assertOver.
        Activity other = Robolectric.buildActivity(Activity.class).setup().visible().get();
        LinearLayout page = new LinearLayout(other);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(Color.WHITE);
        texts = new TextView[ORIGINALS.length];
        for (int i = 0; i < ORIGINALS.length; i++) {
            texts[i] = new TextView(other);
            texts[i].setText(ORIGINALS[i]);
            texts[i].setTextSize(32);
            texts[i].setTextColor(Color.BLACK);
            texts[i].setPadding(48, 96, 48, 96);
            page.addView(texts[i]);
        }
        other.setContentView(page);
        idle(0);
        return page;
    }

    /** The window's nodes as the accessibility framework hands them to the service. */
    private static AccessibilityNodeInfo node(View view) {
        // Builds the node tree by recursion, adding each child view's node through the shadow, in
        // the same shape as the view tree.
        AccessibilityNodeInfo node = view.createAccessibilityNodeInfo();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shadowOf(node).addChild(node(((ViewGroup) view).getChildAt(i)));
        }
        return node;
    }

    private FloatAllTranView translatedPass() throws InterruptedException {
        doubleTap();
        FloatAllTranView overlay = overlay();
        waitFor(() -> label(overlay, TRANSLATIONS[0]) != null && label(overlay, TRANSLATIONS[1]) != null);
        return overlay;
    }

    private WindowManager wm() {
        return app.getSystemService(WindowManager.class);
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(wm())).getViews();
    }

    private RecordScreenView button() {
        for (View window : windows()) if (window instanceof RecordScreenView) return (RecordScreenView) window;
        return null;
    }

    private FloatAllTranView overlay() {
        for (View window : windows()) if (window instanceof FloatAllTranView) return (FloatAllTranView) window;
        return null;
    }

    private View window(int containedId) {
        for (View window : windows()) if (window.findViewById(containedId) != null) return window;
        return null;
    }

    private static TextView label(View overlay, String text) {
        // Only the direct children of the overlay's container are searched; null means no label
        // with that exact text yet.
        ViewGroup container = overlay.findViewById(R.id.container);
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().equals(text)) return (TextView) child;
        }
        return null;
    }

    /** Each label's corner lies on its text as the screen shows it (shift: the window's offset). */
    private void assertOver(View overlay, int shift) {
        for (int i = 0; i < texts.length; i++) {
            FrameLayout.LayoutParams margins = (FrameLayout.LayoutParams) label(overlay, TRANSLATIONS[i]).getLayoutParams();
            int[] at = new int[2];
            texts[i].getLocationOnScreen(at);
            Rect onScreen = new Rect(at[0], at[1], at[0] + texts[i].getWidth(), at[1] + texts[i].getHeight());
            assertTrue(TRANSLATIONS[i] + " over " + onScreen, onScreen.contains(margins.leftMargin, margins.topMargin + shift));
        }
    }

    private static void assertShown(AlertDialog dialog, int... ids) {
        assertTrue(dialog.isShowing());
        for (int id : ids) {
            assertEquals(View.VISIBLE, dialog.findViewById(id).getVisibility());
        }
    }

    private void doubleTap() throws InterruptedException {
        Thread.sleep(350); // the button times taps by the wall clock
        View icon = button().getChildAt(0);
        for (int i = 0; i < 2; i++) {
            touch(icon, ACTION_DOWN, 20, 20);
            touch(icon, ACTION_UP, 20, 20);
        }
        idle(0);
    }

    /**
     * Holds the press for 400 ms of looper time, which turns it into a long press, then returns
     * the menu window if it is shown.
     */
    private View longPress() throws InterruptedException {
        Thread.sleep(350);
        View icon = button().getChildAt(0);
        touch(icon, ACTION_DOWN, 20, 20);
        idle(400);
        touch(icon, ACTION_UP, 20, 20);
        return window(R.id.switch_model);
    }

    /** Capture passes (service starts without extras) since the last call. */
    private int passes() {
        int passes = 0;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(AudioCaptureService.class.getName()) && started.getExtras() == null) passes++;
        }
        return passes;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void assertStarts(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    private static void back(View window) {
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are 0, so the button's timing depends on the wall clock and not
        // on these events; the event is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void click(int id) {
        tap(reward.rootView.findViewById(id));
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static void tap(View view) {
        view.performClick();
        idle(0);
    }

    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 300 times, each with 20 ms of real sleep for work on other threads and 100
        // ms of looper time for work posted back, then asserts the condition.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(100);
        }
        assertTrue(done.getAsBoolean());
    }
}
