/*
 * Runs the app's activities under Robolectric and advances the main looper by hand, so delayed
 * posts run at chosen moments. Each test builds an activity with setup(), idles the looper, and
 * then checks the intents started, the fragment shown, which tab is selected and the fields of the
 * shared ShiciApplication. Tests write language and mode fields to that application object
 * directly. The save test depends on one activity's stop persisting those fields so that the next
 * activity's start can read them back. The tab and shown helpers look up views by position in the
 * app's own bottom navigation and in the main container.
 */
package com.galravia.translate;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.unity3d.ads.UnityAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import unnamed.RewardFragment;
import unnamed.SettingsFragment;
import unnamed.TranslateFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: splash, the main screen's tabs, the language extra, the state saved on stop,
 * and the search screen's title.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Cast to the app's Application subclass so tests can read and assign its public language and
     * mode fields directly.
     */
    private final ShiciApplication app = (ShiciApplication) RuntimeEnvironment.getApplication();

    @Test
    public void splashOpensMainAfterOneSecondAndFinishes() {
        // Taken before setup so that time spent building the activity counts toward the one-second
        // wait.
        long created = SystemClock.uptimeMillis();
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Subtracts the time setup already used, so the looper lands 1 ms short of the one-second
        // mark. For example, if created is 100 and the clock reads 130 after setup, this idles 969
        // ms to reach 1099, just before a post due at 1100.
        ShadowLooper.idleMainLooper(created + 999 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertFalse(splash.isFinishing());

        // This last millisecond reaches the one-second mark, so the start of the main screen and
        // the finish of the splash must happen exactly then.
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SunMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void eachTabShowsItsFragment() {
        // A fresh main screen opens on position 1, the reward tab.
        SunMainActivity main = Robolectric.buildActivity(SunMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(main) instanceof RewardFragment);
        assertTrue(tab(main, 1).isSelected());

        // expected[k] pairs with order[k]: position 0 shows TranslateFragment, 2 shows
        // SettingsFragment and 1 shows RewardFragment. Visiting 1 last checks a return to the
        // starting tab after leaving it.
        Class<?>[] expected = {TranslateFragment.class, SettingsFragment.class, RewardFragment.class};
        int[] order = {0, 2, 1};
        for (int k = 0; k < order.length; k++) {
            assertTrue(tab(main, order[k]).performClick());
            ShadowLooper.idleMainLooper();
            Fragment fragment = shown(main);
            assertTrue("tab " + order[k], expected[k].isInstance(fragment));
            // The fragment's root view must be a direct child of the main_fragment container, not
            // nested deeper.
            assertSame(main.findViewById(R.id.main_fragment), fragment.getView().getParent());
            assertEquals(order[k], main.selectedTab);
            for (int i = 0; i < 3; i++) {
                // Exactly one tab is selected at a time, and it is the one just clicked.
                assertEquals("tab " + i + " selected", i == order[k], tab(main, i).isSelected());
            }
        }
        // Items built again select on the views shown.
        BottomNavigationView nav = main.findViewById(R.id.sun_bottom_navigation);
        // The loop last clicked position 1, so after the items are rebuilt that tab must still be
        // the selected one.
        nav.rebuildItems();
        ShadowLooper.idleMainLooper();
        assertTrue(tab(main, 1).isSelected());
    }

    @Test
    public void destroyedMainScreenStopsWaitingForTheAdsSdk() {
        // Drains work already queued on the main looper before the static SDK flag is changed.
        ShadowLooper.idleMainLooper();
        // With the ads SDK's static flag forced to false, the main screen's handler still holds a
        // what=1 message half a second later. Destroying the screen must remove that message.
        ReflectionHelpers.setStaticField(UnityAds.class, "initialized", false);
        ActivityController<SunMainActivity> main = Robolectric.buildActivity(SunMainActivity.class).setup();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(main.get().handler.hasMessages(1));
        main.pause().stop().destroy();
        assertFalse(main.get().handler.hasMessages(1));
    }

    @Test
    public void languageExtraOpensRightLanguagePickerOnRewardTab() {
        // The "lan" extra set to true makes the main screen open the right-side language picker on
        // the reward tab.
        Intent intent = new Intent(app, SunMainActivity.class).putExtra("lan", true);
        SunMainActivity main = Robolectric.buildActivity(SunMainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(main) instanceof RewardFragment);

        pickAndCheck(main, 2);

        // The same extra on an already running main screen (onNewIntent).
        ShadowAlertDialog.reset();
        ActivityController<SunMainActivity> plain = Robolectric.buildActivity(SunMainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        plain.newIntent(new Intent(app, SunMainActivity.class).putExtra("lan", true));
        ShadowLooper.idleMainLooper();
        // Uses a different entry from the first pick, so this check cannot pass on values left
        // over from it.
        pickAndCheck(plain.get(), 4);
    }

    /**
     * Clicks entry which in the latest dialog. It then expects the right-side code and name to
     * come from the same index of the parallel language_codes and language_names arrays, the left
     * side to stay "en", and the right label to show the picked name.
     */
    private void pickAndCheck(SunMainActivity main, int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no language picker", dialog);
        assertTrue(dialog.isShowing());
        String[] codes = main.getResources().getStringArray(R.array.language_codes);
        String[] names = main.getResources().getStringArray(R.array.language_names);
        shadowOf(dialog).clickOnItem(which);
        ShadowLooper.idleMainLooper();
        assertEquals(codes[which], app.rightLanguageCode);
        assertEquals(names[which], app.rightLanguageName);
        assertEquals("en", app.leftLanguageCode);
        assertEquals(names[which], ((TextView) main.findViewById(R.id.right_language_text)).getText().toString());
    }

    @Test
    public void stateSavedOnStopIsReadBackOnNextStart() {
        ActivityController<SunMainActivity> first = Robolectric.buildActivity(SunMainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        // These values differ from those written below, so each later assertion can only pass if
        // the saved state was read back.
        app.leftLanguageCode = "ja";
        app.leftLanguageName = "Japanese";
        app.rightLanguageCode = "de";
        app.rightLanguageName = "German";
        app.translateOpen = true;
        app.forwardSunMode = 0;
        // Stopping is the step that must persist the fields; the activity is not destroyed.
        first.pause().stop();

        // What the next process would start with.
        app.leftLanguageCode = app.leftLanguageName = null;
        app.rightLanguageCode = app.rightLanguageName = null;
        // translateOpen false and forwardSunMode 1 are the opposites of what was saved.
        app.translateOpen = false;
        app.forwardSunMode = 1;

        // Languages and mode must be restored by the time the new main screen has started and its
        // labels show the saved names.
        SunMainActivity next = Robolectric.buildActivity(SunMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("ja", app.leftLanguageCode);
        assertEquals("Japanese", app.leftLanguageName);
        assertEquals("de", app.rightLanguageCode);
        assertEquals("German", app.rightLanguageName);
        assertEquals(0, app.forwardSunMode);
        assertEquals("Japanese", ((TextView) next.findViewById(R.id.left_language_text)).getText().toString());
        assertEquals("German", ((TextView) next.findViewById(R.id.right_language_text)).getText().toString());

        // translateOpen is checked only after HomeActivity has started, together with the label
        // that shows the opened state.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(app.translateOpen);
        assertEquals(home.getString(R.string.setting_opened_text),
                ((TextView) home.findViewById(R.id.translate_state)).getText().toString());
    }

    @Test
    public void searchTitleColourFollowsTheField() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        int filled = search.getResources().getColor(R.color.face_icon);
        int empty = search.getResources().getColor(R.color.history_back);
        // No looper idle follows, so the colour must change within setText itself.
        search.searchInput.setText("hello");
        assertEquals(filled, search.titleText.getCurrentTextColor());
        search.searchInput.setText("");
        assertEquals(empty, search.titleText.getCurrentTextColor());
    }

    /**
     * Relies on the navigation's children being in tab order, so that child i is the tab at
     * position i.
     */
    private static View tab(SunMainActivity main, int position) {
        BottomNavigationView nav = main.findViewById(R.id.sun_bottom_navigation);
        return nav.getChildAt(position);
    }

    /**
     * The fragment currently in the main_fragment container, or null if there is none.
     */
    private static Fragment shown(SunMainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }
}
