/*
 * End-to-end tests that drive the translate screens through taps and editor actions and check what
 * the views show. A server runs behind an HTTP front on loopback. The front counts each request it
 * forwards, so a test can prove whether a translation went over the network or stayed on the
 * device. Helpers open the main screen, switch tabs, download offline models, pick languages and
 * poll the main looper until a result appears. The server setting and request counter are static
 * and shared by all tests, so each test reads the counter before it acts and compares the
 * difference.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.galravia.translate.R;
import com.galravia.translate.ShiciApplication;
import com.galravia.translate.SunMainActivity;
import com.galravia.translate.TransActivity;
import com.galravia.translate.TransDownLoadActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The translate tab (tab 0 of SunMainActivity) and TransActivity, driven as a user would. The
 * stand-in server answers behind a front that counts the requests it passes on. A device with a
 * Spanish locale makes the right language "es".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class TextTranslationTest {
    /**
     * This counter is never reset; tests compare a snapshot taken before acting with the value
     * afterwards.
     */
    private static final AtomicInteger requests = new AtomicInteger();
    private static HttpServer back;
    private static HttpServer front;

    /** The app's server setting points at a front that counts the requests it passes on. */
    @BeforeClass
    public static void serve() throws IOException {
        // Port 0 lets the system pick a free port for each server, and the real port is read back
        // from getAddress().
        back = TranslateServer.start(0);
        String loopback = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":";
        URL backUrl = new URL(loopback + back.getAddress().getPort() + "/translate");
        front = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        front.createContext("/translate", exchange -> {
            requests.incrementAndGet();
            // The front forwards each request to the back server, copying its Content-Type and
            // body, and counts it first. Refused requests are therefore counted too.
            HttpURLConnection connection = (HttpURLConnection) backUrl.openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
            connection.getOutputStream().write(exchange.getRequestBody().readAllBytes());
            int code = connection.getResponseCode();
            // A non-200 reply is passed on with its status only. Reading the input stream of an
            // error reply would throw.
            byte[] body = code == 200 ? connection.getInputStream().readAllBytes() : new byte[0];
            // For HttpServer, a length of -1 means the response has no body.
            exchange.sendResponseHeaders(code, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        front.start();
        // The trailing slash matters because the app's client appends its own path to this base.
        System.setProperty("translate.server", loopback + front.getAddress().getPort() + "/");
    }

    @AfterClass
    public static void stopServing() {
        // The property is cleared so that later test classes do not send requests to stopped
        // servers.
        System.clearProperty("translate.server");
        front.stop(0);
        back.stop(0);
    }

    @Test
    public void searchShowsTheServersTranslation() throws Exception {
        View tab = translateTab();
        int before = requests.get();
        search(tab, "hello world");
        // The server's reply arrives on another thread, so the test polls until the result panel
        // is shown.
        waitFor(() -> tab.findViewById(R.id.result_container).getVisibility() == View.VISIBLE);
        assertEquals("hola mundo", text(tab, R.id.result_text));
        assertServerAsked(before, 1);
    }

    @Test
    public void downloadedPairWithOfflineOnTranslatesOnDeviceInTransActivity() throws Exception {
        // The models for the English–Chinese pair are downloaded before the main screen starts, so
        // it can list them.
        download("English", "Chinese (Simplified)");
        // The main screen sets the language pair and lists the models; the floating menu opens
        // TransActivity.
        SunMainActivity main = Robolectric.buildActivity(SunMainActivity.class).setup().get();
        // startTransActivity only records the intent under Robolectric; the next-started intent is
        // then built into a real TransActivity.
        TransActivity.startTransActivity(main);
        Intent next = shadowOf(main).getNextStartedActivity();
        View tab = Robolectric.buildActivity(TransActivity.class, next).setup().get().findViewById(R.id.trans_container);
        tab.findViewById(R.id.targetLanguageFrame).performClick();
        pick("Chinese (Simplified)");
        int before = requests.get();
        search(tab, "hello world");
        // No time for a network round trip: the answer is there on the first pass of the looper.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.result_container).getVisibility());
        // A single looper pass was enough for this result, and the front counted no request, so
        // the translation came from the device.
        assertEquals("你好 世界", text(tab, R.id.result_text));
        settle();
        assertServerAsked(before, 0);
    }

    @Test
    public void missingModelOrOfflineSwitchOffAsksTheServer() throws Exception {
        // Only the English model is present, so the English–Spanish pair must go to the server.
        download("English");
        ActivityController<SunMainActivity> main = Robolectric.buildActivity(SunMainActivity.class).setup();
        int before = requests.get();
        search(tab(main, 0), "hello");
        // Tabs are looked up again on each poll because tab() returns the current fragment
        // container.
        waitFor(() -> "hola".equals(text(tab(main, 0), R.id.result_text)));
        assertServerAsked(before, 1);
        // Both downloaded (listed again on the main screen's resume), but the switch in Settings off.
        download("Spanish");
        main.pause().resume();
        // Tapping this settings control on tab 2 clears adsEnabled. With that flag cleared, the
        // server is asked even though both models are listed.
        tab(main, 2).findViewById(R.id.ivIcon_set_remove).performClick();
        assertFalse(ShiciApplication.getInstance().adsEnabled);
        before = requests.get();
        search(tab(main, 0), "world");
        waitFor(() -> "mundo".equals(text(tab(main, 0), R.id.result_text)));
        assertServerAsked(before, 1);
    }

    @Test
    public void onDeviceFailureShowsTheTypedText() throws Exception {
        download("English", "Spanish");
        View tab = translateTab();
        // Listed when the main screen started, but gone before the translation runs.
        DataClient.getInstance().delete("es");
        int before = requests.get();
        search(tab, " hello world ");
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.result_container).getVisibility());
        // On failure the trimmed input is shown: " hello world " becomes "hello world". No
        // fallback request reaches the server.
        assertEquals("hello world", text(tab, R.id.result_text));
        settle();
        assertServerAsked(before, 0);
    }

    @Test
    public void galleryOpensWithoutTheStoragePermission() {
        View tab = translateTab();
        tab.findViewById(R.id.select_image).performClick();
        Activity main = (Activity) tab.getContext();
        // The image button starts an ACTION_PICK activity for a result.
        assertEquals(Intent.ACTION_PICK, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        // Null means the activity never requested any runtime permission.
        assertNull(shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void blankInputSendsNothing() throws Exception {
        View tab = translateTab();
        int before = requests.get();
        search(tab, "   ");
        // Nothing should happen here, so the test waits out a fixed period instead of polling for
        // a change.
        settle();
        assertEquals(View.GONE, tab.findViewById(R.id.result_container).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.clear_button).getVisibility());
        assertServerAsked(before, 0);
    }

    @Test
    public void refusedReplyShowsTheTypedText() throws Exception {
        View tab = translateTab();
        // The server refuses a request whose source language is empty.
        ShiciApplication.getInstance().leftLanguageCode = "";
        int before = requests.get();
        search(tab, "  hello world ");
        waitFor(() -> tab.findViewById(R.id.result_container).getVisibility() == View.VISIBLE);
        assertEquals("hello world", text(tab, R.id.result_text));
        // A refused reply falls back to the trimmed typed text, just as an on-device failure does.
        assertServerAsked(before, 1);
    }

    @Test
    public void copyPutsTheResultOnTheClipboard() throws Exception {
        View tab = translateTab();
        search(tab, "good morning");
        waitFor(() -> tab.findViewById(R.id.result_container).getVisibility() == View.VISIBLE);
        tab.findViewById(R.id.copyButton).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The server translates word by word, so "good morning" becomes "bueno mañana".
        assertEquals("bueno mañana", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearEmptiesTheFieldAndHidesTheResult() throws Exception {
        View tab = translateTab();
        search(tab, "hello");
        waitFor(() -> tab.findViewById(R.id.result_container).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.clear_button).getVisibility());
        tab.findViewById(R.id.clear_button).performClick();
        assertEquals("", text(tab, R.id.inputEditText));
        assertEquals(View.GONE, tab.findViewById(R.id.result_container).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.clear_button).getVisibility());
    }

    @Test
    public void swapExchangesCodesAndLabels() throws Exception {
        View tab = translateTab();
        ShiciApplication app = ShiciApplication.getInstance();
        String leftName = text(tab, R.id.sourceLanguageText);
        String rightName = text(tab, R.id.targetLanguageText);
        // With the device locale set to "es", the right side starts as Spanish and the left as
        // English.
        assertEquals("en", app.leftLanguageCode);
        assertEquals("es", app.rightLanguageCode);
        tab.findViewById(R.id.swapButton).performClick();
        assertEquals("es", app.leftLanguageCode);
        assertEquals("en", app.rightLanguageCode);
        assertEquals(rightName, app.leftLanguageName);
        assertEquals(leftName, app.rightLanguageName);
        assertEquals(rightName, text(tab, R.id.sourceLanguageText));
        assertEquals(leftName, text(tab, R.id.targetLanguageText));
    }

    @Test
    public void pickingALanguageSetsThatSide() throws Exception {
        View tab = translateTab();
        ShiciApplication app = ShiciApplication.getInstance();
        tab.findViewById(R.id.sourceLanguageFrame).performClick();
        // Picking for the source side changes only the left code and label; the right stays "es".
        pick("French");
        assertEquals("fr", app.leftLanguageCode);
        assertEquals("French", text(tab, R.id.sourceLanguageText));
        assertEquals("es", app.rightLanguageCode);
        tab.findViewById(R.id.targetLanguageFrame).performClick();
        pick("German");
        assertEquals("de", app.rightLanguageCode);
        assertEquals("German", text(tab, R.id.targetLanguageText));
        assertEquals("fr", app.leftLanguageCode);
        search(tab, "bonjour");
        waitFor(() -> "hallo".equals(text(tab, R.id.result_text)));
    }

    /** A new main screen, switched to its first tab (the translate tab). */
    private static View translateTab() {
        return tab(Robolectric.buildActivity(SunMainActivity.class).setup(), 0);
    }

    /** Taps the bottom bar's item for the tab, unless it shows already. */
    private static View tab(ActivityController<SunMainActivity> main, int index) {
        // The check avoids tapping the item of a tab that is already shown.
        if (main.get().selectedTab != index) {
            ((ViewGroup) main.get().findViewById(R.id.sun_bottom_navigation)).getChildAt(index).performClick();
            // Idling lets the posted fragment switch complete before main_fragment is read.
            ShadowLooper.idleMainLooper();
        }
        return main.get().findViewById(R.id.main_fragment);
    }

    /** Taps the download button of each language's row on the offline-languages screen. */
    private static void download(String... languages) {
        // Each call builds a new download screen, so rows reflect the models that exist at that
        // moment.
        ViewGroup list = Robolectric.buildActivity(TransDownLoadActivity.class).setup().get().findViewById(R.id.download_list);
        for (String language : languages) {
            for (int i = 0; i < list.getChildCount(); i++) {
                // A name with no matching row is skipped without failure.
                if (language.equals(text(list.getChildAt(i), R.id.download_row_name))) {
                    list.getChildAt(i).findViewById(R.id.download_row_button).performClick();
                    ShadowLooper.idleMainLooper();
                    // The break stops at the first matching row, so a language is downloaded at
                    // most once per call.
                    break;
                }
            }
        }
    }

    private static void search(View tab, String typed) {
        EditText input = tab.findViewById(R.id.inputEditText);
        input.setText(typed);
        // Sending IME_ACTION_SEARCH runs the field's editor-action listener, as pressing the
        // keyboard's search key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static void pick(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String[] names = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.language_names);
        // This assumes the dialog lists its items in the order of R.array.language_names. A name
        // not in that array gives index -1.
        shadowOf(dialog).clickOnItem(Arrays.asList(names).indexOf(name));
        ShadowLooper.idleMainLooper();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Checked when the app's client talks to this class's front (see serve()). */
    private static void assertServerAsked(int before, int times) {
        // Exact equality means extra requests fail the test as well as missing ones.
        assertEquals(before + times, requests.get());
    }

    private static void waitFor(BooleanSupplier shown) throws InterruptedException {
        // The loop polls every 20 ms, up to 250 times (about 5 seconds), running posted
        // main-looper tasks on each pass.
        for (int i = 0; i < 250 && !shown.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("not shown in time", shown.getAsBoolean());
    }

    /** Gives a request that should not happen the time to arrive. */
    private static void settle() throws InterruptedException {
        // This waits 15 × 20 ms, about 300 ms, idling the looper so that any late callback or
        // request would show up.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
