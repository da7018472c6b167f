/*
 * Renders real text with native graphics and stores it as media store JPEGs, NV21 camera frames or
 * web page pictures. The app's recognizer and translation then run on background threads.
 * Translations come from TranslateServer on port 8765. After emptyArrayReplies, the
 * translate.server system property points the app at a second loopback server that always answers
 * []. Because results arrive off the main thread, waitFor polls with real sleeps while idling the
 * main looper. @After waits until no thread is inside unnamed.TextRecognizer before clearing the
 * property. The fixed 360x640 dp screen gives known sizes for scaling and for overlay positions.
 */
package com.galravia.translate;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.*;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.*;

import com.galravia.translate.camera.CameraActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import unnamed.CameraHolder;
import unnamed.TranslateServer;
import unnamed.UriUtils;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Photos, the live camera and web pages, with pictures of known words drawn for real, read by the
 * recognizer and translated by the stand-in server (English to Spanish unless a test says so).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ImageTranslationTest {
    /**
     * The labels expected for one "HELLO WORLD" line translated from English to Spanish.
     */
    private static final List<String> HELLO = Arrays.asList("Hola Mundo");
    private final Application app = RuntimeEnvironment.getApplication();
    private static HttpServer emptyArrays;

    @BeforeClass
    public static void serve() throws Exception {
        try {
            // A BindException means the port is already served, for example by an earlier class in
            // the same JVM, and that server is used as it is.
            TranslateServer.start(8765);
        } catch (BindException alreadyServed) {
        }
        // Port 0 lets the system choose a free port, read back later through getAddress(). Binding
        // to loopback keeps it local.
        emptyArrays = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        emptyArrays.createContext("/translate", exchange -> {
            // The declared length of 2 matches the two bytes of "[]" written next.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("[]".getBytes());
            exchange.close();
        });
        emptyArrays.start();
    }

    @AfterClass
    public static void stopServing() {
        emptyArrays.stop(0);
    }

    /** From here on the app's server replies with an empty array, a reply of another shape. */
    private static void emptyArrayReplies() {
        // Built from the loopback host and the chosen port with a trailing slash. @After clears
        // the property, so only the calling test sees these replies.
        System.setProperty("translate.server", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + emptyArrays.getAddress().getPort() + "/");
    }

    /** A recognition left running would slow the next test's down. */
    @After
    public void recognitionsDone() throws Exception {
        // Waits up to 1500 polls of 20 ms, about 30 seconds, for every recognition thread to leave
        // TextRecognizer.
        waitFor(ImageTranslationTest::recognizing, false);
        System.clearProperty("translate.server");
    }

    @Before
    public void languages() {
        // The local variable shadows the Application field with the app's own subclass.
        // translateTab and assertCaptureTranslated call this again after their activity starts, so
        // the English to Spanish pair holds for what follows.
        ShiciApplication app = ShiciApplication.getInstance();
        app.leftLanguageCode = "en";
        app.leftLanguageName = "English";
        app.rightLanguageCode = "es";
        app.rightLanguageName = "Spanish";
    }

    @Test
    public void galleryPhotoShowsEachTranslationAtItsBlock() throws Exception {
        Activity main = translateTab();
        // The gallery button needs storage permission before it starts the ACTION_PICK request.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.select_image).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Two lines with baselines at y 150 and 250 on a 360x560 picture, stored as a new upright
        // JPEG.
        Uri photo = photo(null, page(360, 560, 150, "HELLO WORLD", "GOOD NIGHT"), false);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        ImageActivity image = open(shadowOf(main).getNextStartedActivity(), ImageActivity.class);
        assertEquals(photo, image.imageUri);
        // Results arrive from a background thread, so this polls until both labels exist.
        waitFor(() -> labels(image.overlayLayout).size(), 2);
        assertEquals(Arrays.asList("Hola Mundo", "Bueno Noche"), labels(image.overlayLayout));
        assertEquals(android.view.View.GONE, image.loadingView.getVisibility());
        // Each label at its block's top-left, in the pixels of the image scaled to fill the view.
        float scale = image.imageView.getLayoutParams().width / 360f;
        // Each label's margins should equal its block's top-left inside the image, multiplied by
        // scale.
        for (int i = 0; i < 2; i++) {
            String line = i == 0 ? "HELLO WORLD" : "GOOD NIGHT";
            Rect ink = new Rect();
            // Bounds are measured with the same paint that drew the line, relative to an origin on
            // the baseline: ink.left is the offset of the first glyph from x 30, and ink.top is
            // negative. If ink.top were -29, the first block's top would be at 121 image pixels.
            paint().getTextBounds(line, 0, line.length(), ink);
            FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) image.overlayLayout.getChildAt(i).getLayoutParams();
            assertEquals((30 + ink.left) * scale, at.leftMargin, 6 * scale);
            // The tolerance is 6 image pixels scaled like the margins, which leaves room for the
            // recognizer's box to differ slightly from the drawn ink.
            assertEquals((150 + 100 * i + ink.top) * scale, at.topMargin, 6 * scale);
        }
    }

    @Test
    public void swapOrPickedLanguageRecognizesAgain() throws Exception {
        ImageActivity image = image(page(360, 560, 150, "HELLO WORLD"), false);
        waitFor(() -> labels(image.overlayLayout), HELLO);
        image.findViewById(R.id.iv_target_select).performClick();
        // Entry 4 of the target picker is French, as the next line confirms, and picking it must
        // start a new recognition.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        assertEquals("French", text(image, R.id.target_lang_text));
        waitFor(() -> labels(image.overlayLayout), Arrays.asList("Bonjour Monde"));
        // French to English: the words are not French and stay as read.
        image.findViewById(R.id.iv_switch).performClick();
        // The swap exchanges both labels and translates again.
        assertEquals("French", text(image, R.id.source_lang_text));
        assertEquals("English", text(image, R.id.target_lang_text));
        waitFor(() -> labels(image.overlayLayout), Arrays.asList("HELLO WORLD"));
    }

    @Test
    public void photoWithExifRotationIsTurnedUprightFirst() throws Exception {
        // Stored as 560x360 with an orientation tag asking for a 90-degree clockwise turn.
        ImageActivity image = image(page(360, 560, 150, "HELLO WORLD"), true);
        waitFor(() -> labels(image.overlayLayout), HELLO);
        // A portrait layout shows the tag was applied before sizing the view; the raw 560x360 JPEG
        // would give a landscape one.
        assertTrue(image.imageView.getLayoutParams().height > image.imageView.getLayoutParams().width);
    }

    @Test
    public void cameraPhotoOpensTheSameScreen() throws Exception {
        // Declares a camera feature so the app's capture path finds a camera.
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera.any", true);
        shadowOf(app).grantPermissions(CAMERA);
        Activity main = translateTab();
        main.findViewById(R.id.shot_button).performClick();
        assertCaptureTranslated(main);
        // The home screen's camera button must lead to the same capture and translation flow.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.camera_select_btn).performClick();
        assertCaptureTranslated(home);
    }

    @Test
    public void homeGalleryOpensImageActivityAndDenialsToast() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.img_select_btn).performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        Uri photo = photo(null, page(360, 560, 150, "HELLO WORLD"), false);
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // The picked uri travels to the image screen in the "image" extra.
        assertEquals(photo, shadowOf(home).getNextStartedActivity().getParcelableExtra("image"));
        // Cleared so that the denial check below sees only the intents the denied clicks start.
        shadowOf(home).clearNextStartedActivities();
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE, CAMERA);
        // Storage was already granted when the gallery was used, so only the camera button is
        // checked for a denial here.
        assertDeniedToasts(home, R.id.camera_select_btn);
    }

    @Test
    public void translateTabDenialsToast() {
        assertDeniedToasts(translateTab(), R.id.shot_button);
    }

    @Test
    public void blankPhotoOrFewerTranslationsLeaveBlocksUnlabelled() throws Exception {
        // A page with no lines, so recognition finds no blocks.
        ImageActivity blank = image(page(360, 560, 150), false);
        waitFor(ImageTranslationTest::recognizing, false);
        // Delivers whatever the finished recognition posted to the main thread.
        ShadowLooper.idleMainLooper();
        assertEquals(0, blank.overlayLayout.getChildCount());
        assertEquals(android.view.View.GONE, blank.loadingView.getVisibility());
        ImageActivity image = image(page(360, 560, 150, "HELLO WORLD", "GOOD NIGHT"), false);
        waitFor(() -> labels(image.overlayLayout).size(), 2);
        // Emptied so that only the labels added by the message below are counted.
        image.overlayLayout.removeAllViews();
        // A what=2 result carrying one translation for two blocks must label only the first block.
        image.resultHandler.sendMessage(Message.obtain(image.resultHandler, 2, Arrays.asList("uno")));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("uno"), labels(image.overlayLayout));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void liveCameraTranslatesTheScanBarFrameByFrame() throws Exception {
        // A phone's preview sizes; only 1920x1080, turned upright, covers this 1080x1920 screen.
        Camera.Parameters sizes = Camera.open(0).getParameters();
        // Starts the size list afresh so only the three sizes added below are offered.
        shadowOf(sizes).initSupportedPreviewSizes();
        shadowOf(sizes).addSupportedPreviewSize(640, 480);
        shadowOf(sizes).addSupportedPreviewSize(1920, 1080);
        shadowOf(sizes).addSupportedPreviewSize(1280, 720);
        Activity main = translateTab();
        main.findViewById(R.id.fab).performClick();
        // The fab's intent is used to build the live camera screen so that it starts as the app
        // starts it.
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        CameraActivity camera = controller.get();
        // Request code 18 is the one the screen uses when it asks for the camera.
        assertEquals(18, shadowOf(camera).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(CAMERA);
        // A result of 0 is PERMISSION_GRANTED, which lets the screen open the camera and ask for
        // the first frame.
        camera.onRequestPermissionsResult(18, new String[]{CAMERA}, new int[]{0});
        Object asked = nextFrameAsked(null);
        // previewRect is the scan bar in screen pixels, and frames draw their lines inside it.
        Rect bar = camera.previewRect;
        assertTrue(bar.height() > 100);
        // An empty frame shows nothing and asks for the next one.
        shadowOf(CameraHolder.getCamera()).invokePreviewCallback(frame(bar));
        // Even with nothing read, the loop must hand the camera a fresh callback.
        asked = nextFrameAsked(asked);
        assertEquals("", camera.resultView.getText().toString());
        shadowOf(CameraHolder.getCamera()).invokePreviewCallback(frame(bar, "HELLO WORLD", "GOOD NIGHT"));
        // Translations are joined with no separator in the result view.
        waitFor(() -> camera.resultView.getText().toString(), "Hola MundoBueno Noche");
        asked = nextFrameAsked(asked);
        // Fewer translations than blocks change nothing.
        camera.handler.sendMessage(Message.obtain(camera.handler, 2, Arrays.asList("uno")));
        // The short result is handled on the main thread and leaves the shown text unchanged.
        ShadowLooper.idleMainLooper();
        assertEquals("Hola MundoBueno Noche", camera.resultView.getText().toString());
        // A reply of another shape shows the text as read and asks for the next frame.
        emptyArrayReplies();
        // With replies of [], this frame's translation has the wrong shape.
        shadowOf(CameraHolder.getCamera()).invokePreviewCallback(frame(bar, "GOOD NIGHT"));
        waitFor(() -> camera.resultView.getText().toString(), "GOOD NIGHT");
        asked = nextFrameAsked(asked);
        // So do on-device translations that fail: the models listed are not downloaded.
        ShiciApplication.getInstance().languageNames.addAll(Arrays.asList("en", "es"));
        // With "en" and "es" listed, the app tries on-device models, which fail, so the text stays
        // as read.
        shadowOf(CameraHolder.getCamera()).invokePreviewCallback(frame(bar, "HELLO WORLD"));
        waitFor(() -> camera.resultView.getText().toString(), "HELLO WORLD");
        nextFrameAsked(asked);
        // Ends the screen so that its camera loop stops before the next test.
        controller.pause().stop().destroy();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void liveCameraScalesTheScanBarToAFrameSmallerThanTheScreen() throws Exception {
        // Only 640x480 is offered, which is smaller than the 1080x1920 screen, so the bar has to
        // be scaled into the frame. The test passes when a frame built from that bar is processed
        // and another is asked for.
        Camera.Parameters sizes = Camera.open(0).getParameters();
        shadowOf(sizes).initSupportedPreviewSizes();
        shadowOf(sizes).addSupportedPreviewSize(640, 480);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        shadowOf(app).grantPermissions(CAMERA);
        camera.onRequestPermissionsResult(18, new String[]{CAMERA}, new int[]{0});
        Object asked = nextFrameAsked(null);
        shadowOf(CameraHolder.getCamera()).invokePreviewCallback(frame(camera.previewRect));
        nextFrameAsked(asked);
    }

    @Test
    public void liveCameraClosesWhenPermissionDenied() {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // A result of -1 is PERMISSION_DENIED, and the screen must finish.
        camera.onRequestPermissionsResult(18, new String[]{CAMERA}, new int[]{-1});
        assertTrue(camera.isFinishing());
    }

    @Test
    public void webPageIsReadTranslatedAndOverlaidPassAfterPass() throws Exception {
        SunMainActivity main = Robolectric.buildActivity(SunMainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.sun_bottom_navigation)).getChildAt(2).performClick();
        // Lets the settings fragment attach before its web translation row is clicked.
        ShadowLooper.idleMainLooper();
        // Set again after the main screen has started, so that web passes translate English to
        // Spanish.
        languages();
        main.findViewById(R.id.rl_set_translatewebide).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TransWebActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<TransWebActivity> controller = Robolectric.buildActivity(TransWebActivity.class, next).setup();
        TransWebActivity web = controller.get();
        WebView view = web.findViewById(R.id.web_view);
        EditText address = web.findViewById(R.id.url_input);
        ViewGroup results = web.findViewById(R.id.foreign_text_show);
        address.setText("www.example.com");
        // An address without a scheme is rejected with the invalid_url toast and nothing is
        // loaded.
        address.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(app.getString(R.string.invalid_url), ShadowToast.getTextOfLatestToast());
        address.setText("   ");
        address.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A blank address shows no further toast and loads nothing.
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(shadowOf(view).getLastLoadedUrl());
        address.setText(" https://example.com/ ");
        address.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Surrounding spaces are trimmed before loading.
        assertEquals("https://example.com/", shadowOf(view).getLastLoadedUrl());
        // A WebView draws nothing here: the page's pixels are a picture in the page area.
        ImageView page = new ImageView(web);
        ((ViewGroup) web.findViewById(R.id.text_show)).addView(page, new FrameLayout.LayoutParams(360, 300));
        // Read by reflection so the test can see which capture messages are queued.
        Handler passes = ReflectionHelpers.getField(web, "handler");
        // Each 2000 ms idle lets a scheduled capture pass start.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        // The blank page has no text: nothing shown, the next pass scheduled.
        waitFor(() -> passes.hasMessages(1), true);
        assertEquals(0, results.getChildCount());
        page.setImageBitmap(page(360, 300, 100, "HELLO WORLD"));
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        // Here labels are per word, unlike the per-block labels on the image screen.
        waitFor(() -> labels(results), Arrays.asList("Hola", "Mundo"));
        page.setImageBitmap(page(360, 300, 100, "GOOD NIGHT"));
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        waitFor(() -> labels(results), Arrays.asList("Bueno", "Noche"));
        // The address entered again while a pass is under way leaves one loop: that pass
        // schedules the next capture.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        // The pass started by this idle is still under way, so no labels show yet.
        assertEquals(0, results.getChildCount());
        address.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> labels(results), Arrays.asList("Bueno", "Noche"));
        // Exactly one what=1 message is queued, so entering the address again added no second
        // loop.
        assertEquals(1, pending(passes, 1));
        // A reply of another shape, and on-device translations that fail (the models listed are
        // not downloaded), show the words as read, pass after pass.
        emptyArrayReplies();
        // With replies of [], the words show untranslated.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        waitFor(() -> labels(results), Arrays.asList("GOOD", "NIGHT"));
        // Listing the models makes the app try on-device translation, which fails, so the words
        // again stay as read.
        ShiciApplication.getInstance().languageNames.addAll(Arrays.asList("en", "es"));
        page.setImageBitmap(page(360, 300, 100, "HELLO WORLD"));
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        waitFor(() -> labels(results), Arrays.asList("HELLO", "WORLD"));
        shadowOf(view).setCanGoBack(true);
        web.onBackPressed();
        // With history, back navigates the page and the screen stays open.
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(web.isFinishing());
        shadowOf(view).setCanGoBack(false);
        web.onBackPressed();
        // Without history, back finishes the screen.
        assertTrue(web.isFinishing());
        // A pass that ends after destroy schedules no capture.
        passes.sendMessage(Message.obtain(passes, 2, Arrays.asList("uno")));
        // The what=2 result sent above is handled after destroy, so it must not schedule another
        // capture.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertFalse(passes.hasMessages(1));
    }

    /** How many messages of this kind wait in the main queue for the handler. */
    private static int pending(Handler handler, int what) {
        int count = 0;
        // Walks the main MessageQueue's private linked list through its mMessages and next fields,
        // counting messages whose target and what both match.
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
            count += m.getTarget() == handler && m.what == what ? 1 : 0;
        }
        return count;
    }

    private void assertCaptureTranslated(Activity from) throws Exception {
        languages();
        // The capture intent started from the given screen is read back here, so the button must
        // already have been clicked.
        Intent capture = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera app stores its photo in the row it was given.
        Uri output = photo(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), page(360, 560, 150, "HELLO WORLD"), false);
        // The data is null because the photo is already in the EXTRA_OUTPUT row the app gave.
        shadowOf(from).receiveResult(capture, Activity.RESULT_OK, null);
        ImageActivity image = open(shadowOf(from).getNextStartedActivity(), ImageActivity.class);
        // The image screen must open the same row the app gave the camera app.
        assertEquals(output, image.imageUri);
        waitFor(() -> labels(image.overlayLayout), HELLO);
    }

    private static void assertDeniedToasts(Activity activity, int... buttons) {
        for (int button : buttons) {
            // Reset for each button so that every button has to show its own denial toast.
            ShadowToast.reset();
            activity.findViewById(button).performClick();
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            // Answers the screen's own request with -1 for each asked permission.
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1});
            assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        }
        // Every intent started must be a permission request, so no screen opened despite the
        // denials.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next.getAction());
        }
    }

    /** Waits, as time passes, for the capture loop to give the camera a new one-shot frame callback. */
    private static Object nextFrameAsked(Object previous) throws InterruptedException {
        // Each poll advances looper time by 100 ms so that delayed capture posts can run. An
        // identity comparison ignores the callback that was already there.
        waitFor(() -> callback() != null && callback() != previous, true, 100);
        return callback();
    }

    private static Object callback() {
        // Reads the shadow camera's private previewCallback field; the result is null when no
        // camera is held.
        return CameraHolder.getCamera() == null ? null : ReflectionHelpers.getField(shadowOf(CameraHolder.getCamera()), "previewCallback");
    }

    /** A landscape NV21 frame of the camera's preview size whose upright view shows the lines in the scan bar. */
    private static byte[] frame(Rect bar, String... lines) {
        // The preview is landscape (width > height), so the upright picture swaps the two sides.
        Camera.Size size = CameraHolder.getCamera().getParameters().getPreviewSize();
        Bitmap upright = Bitmap.createBitmap(size.height, size.width, Bitmap.Config.ARGB_8888);
        // The scan bar's page, with the first baseline at y 50, is drawn at the bar's offset in
        // the upright picture.
        new Canvas(upright).drawBitmap(page(bar.width(), bar.height(), 50, lines), bar.left, bar.top, null);
        Matrix turn = new Matrix();
        turn.setRotate(-90);
        int[] argb = new int[size.width * size.height];
        // Turning by -90 brings the upright picture back to width x height. getPixels uses a
        // stride of size.width.
        Bitmap.createBitmap(upright, 0, 0, size.height, size.width, turn, true).getPixels(argb, 0, size.width, 0, 0, size.width, size.height);
        // NV21 holds a full-size Y plane followed by interleaved VU at half size. At 1920x1080
        // that is 2,073,600 luma bytes out of 3,110,400.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // A value of 128 is neutral chroma, so the frame is grey-scale; only the Y plane is
        // overwritten below.
        Arrays.fill(nv21, (byte) 128);
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            // BT.601 luma in thousandths: white (255, 255, 255) gives (299 + 587 + 114) × 255 /
            // 1000 = 255, and black gives 0.
            nv21[i] = (byte) ((299 * (c >> 16 & 255) + 587 * (c >> 8 & 255) + 114 * (c & 255)) / 1000);
        }
        return nv21;
    }

    /** White, with the lines in black from x 30, the first baseline at y, then 100 apart. */
    private static Bitmap page(int width, int height, int y, String... lines) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < lines.length; i++) {
            // Lines are drawn from x 30, with baselines at y, y + 100 and so on.
            canvas.drawText(lines[i], 30, y + 100 * i, paint());
        }
        return bitmap;
    }

    private static Paint paint() {
        // A fresh paint with the same settings each time, so ink bounds measured later match what
        // was drawn.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(40);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        return paint;
    }

    /**
     * Stores the picture as a JPEG in a media store row (a new one when row is null), as a gallery
     * or camera app does; sideways: lying on its side, tagged "turn 90° clockwise to view".
     */
    private Uri photo(Uri row, Bitmap picture, boolean sideways) throws Exception {
        // Inserting empty values creates a new images row whose file path UriUtils then resolves.
        Uri uri = row != null ? row : app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        File file = new File(UriUtils.getPath(app, uri));
        // The media directory may not exist yet.
        file.getParentFile().mkdirs();
        Matrix turn = new Matrix();
        // Sideways turns the picture 90° counterclockwise, which the orientation tag below tells
        // viewers to undo.
        turn.setRotate(sideways ? -90 : 0);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), turn, true).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The tag is written after the JPEG because compress stores no orientation.
        if (sideways) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
            exif.saveAttributes();
        }
        return uri;
    }

    private ImageActivity image(Bitmap picture, boolean sideways) throws Exception {
        return open(new Intent(app, ImageActivity.class).putExtra("image", photo(null, picture, sideways)), ImageActivity.class);
    }

    private static <T extends Activity> T open(Intent intent, Class<T> type) {
        // Fails here if the screen started a different activity than expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private Activity translateTab() {
        SunMainActivity main = Robolectric.buildActivity(SunMainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.sun_bottom_navigation)).getChildAt(0).performClick();
        // Lets the translate fragment attach before its buttons are looked up.
        ShadowLooper.idleMainLooper();
        languages();
        return main;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Assumes every child of the layer is a TextView.
     */
    private static List<String> labels(ViewGroup layer) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < layer.getChildCount(); i++) {
            labels.add(((TextView) layer.getChildAt(i)).getText().toString());
        }
        return labels;
    }

    private static void waitFor(Supplier<Object> actual, Object expected) throws InterruptedException {
        // A step of 0 runs only main-looper tasks that are already due, without moving the clock.
        waitFor(actual, expected, 0);
    }

    private static void waitFor(Supplier<Object> actual, Object expected, long stepMillis) throws InterruptedException {
        // Polls up to 1500 times with a 20 ms real sleep, about 30 seconds, and stops as soon as
        // the values are equal. expected is the receiver, so a null actual value does not throw.
        for (int i = 0; i < 1500 && !expected.equals(actual.get()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(stepMillis, TimeUnit.MILLISECONDS);
        }
        // Reports the last value read if it never matched.
        assertEquals(expected, actual.get());
    }

    private static boolean recognizing() {
        // True while any live thread has a frame of unnamed.TextRecognizer on its stack.
        return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack).anyMatch(frame -> frame.getClassName().equals("unnamed.TextRecognizer")));
    }
}
