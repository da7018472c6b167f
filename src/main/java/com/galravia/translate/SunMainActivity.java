/*
 * Main screen that hosts three tab fragments in one container and drives ad loading around them.
 * onCreate shows the RewardFragment first. setupTabs then builds the bottom navigation and a
 * main-thread handler that polls until the Unity Ads SDK is initialized before loading ads or
 * asking the second tab to load one. The "lan" intent extra, read at creation, in onPostCreate and
 * on new intents, opens the second tab's right-language picker. onResume refreshes fragment state
 * and may show an interstitial after a long background stay flagged by ShiciApplication, and
 * onStop saves the language pair and modes to preferences.
 */
package com.galravia.translate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.unity3d.ads.UnityAds;

import java.util.ArrayList;

import unnamed.BannerAdHelper;
import unnamed.Prefs;
import unnamed.RewardFragment;
import unnamed.ScreenUtil;
import unnamed.SessionHelper;
import unnamed.SettingsFragment;
import unnamed.TranslateFragment;

public class SunMainActivity extends BaseActivity implements View.OnClickListener, BannerAdHelper.AdListener2 {

    public FragmentManager fragmentManager;
    /**
     * Index of the shown tab: 0 is TranslateFragment, 1 is RewardFragment, 2 is SettingsFragment.
     * refreshCurrentFragment acts only on the fragment for this index.
     */
    public int selectedTab = 0;

    /**
     * Reused for each fragment swap; every swap begins a fresh transaction and commits it.
     */
    public FragmentTransaction transaction;
    /**
     * Created on first selection and reused afterwards, so each fragment object lives as long as
     * the activity.
     */
    public TranslateFragment firstTabFragment;
    public RewardFragment secondTabFragment;
    public SettingsFragment thirdTabFragment;

    public BottomNavigationView bottomNavigation;
    public ArrayList<BottomNavigationView.BottomMenuItem> menuItems = new ArrayList<>();

    /**
     * Created in setupTabs, so scheduleRefresh and any message post need setupTabs to have run
     * first.
     */
    public Handler handler;


    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as the application or a service,
     * start this activity.
     */
    public static void startMainActivity(Context context) {
        Intent intent = new Intent(context, SunMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    /**
     * Same as startMainActivity, plus a "lan" extra set to true, which handleLanguageIntent turns
     * into opening the right-language picker.
     */
    public static void startMainActivityWithLanguage(Context context) {
        Intent intent = new Intent(context, SunMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("lan", true);
        context.startActivity(intent);
    }

    /**
     * Posts message 3 after 100 ms: once the ads SDK is initialized, the second tab loads its ad;
     * until then the handler re-polls every 100 ms.
     */
    public void scheduleRefresh() {
        handler.sendEmptyMessageDelayed(3, 100);
    }

    public final void setupTabs() {


        bottomNavigation.setIconColors(R.color.md_theme_dark_primary, R.color.md_theme_dark_onPrimary);


        // Three slice items with equal weight 1f, in tab order 0, 1, 2, matching the switch in
        // onTabSelected.
        menuItems.add(new BottomNavigationView.BottomMenuItem(0, R.drawable.bottom_fanyi, R.drawable.icon_fanyi, null, BottomNavigationView.BottomMenuItemType.SLICE, 1f));
        menuItems.add(new BottomNavigationView.BottomMenuItem(1, R.drawable.bottom_fanjie, R.mipmap.fanjie, null, BottomNavigationView.BottomMenuItemType.SLICE, 1f));
        menuItems.add(new BottomNavigationView.BottomMenuItem(2, R.drawable.bottom_yanzhong, R.drawable.icon_yanzhong, null, BottomNavigationView.BottomMenuItemType.SLICE, 1f));


        bottomNavigation.setTabSelectedListener(new BottomNavigationView.TabSelectedListener() {
            @Override
            public void onTabSelected(int index) {

                selectedTab = index;
                bottomNavigation.selectItemByIndex(index);
                transaction = fragmentManager.beginTransaction();
                switch (index) {
                    case 0:

                        if (firstTabFragment == null) {
                            firstTabFragment = new TranslateFragment();
                        }
                        // Tab 0 gets a light status bar and the other two tabs a dark one.
                        ScreenUtil.setStatusBarLight(SunMainActivity.this);
                        transaction.replace(R.id.main_fragment, firstTabFragment);
                        break;
                    case 1:
                        if (secondTabFragment == null) {
                            secondTabFragment = new RewardFragment();
                        }
                        // refreshPermissions needs an attached fragment; on the first selection it
                        // is not added yet, so the call is skipped.
                        if (secondTabFragment.isAdded()) {
                            secondTabFragment.refreshPermissions();
                        }
                        ScreenUtil.setStatusBarDark(SunMainActivity.this);
                        transaction.replace(R.id.main_fragment, secondTabFragment);
                        break;
                    case 2:
                        if (thirdTabFragment == null) {
                            thirdTabFragment = new SettingsFragment();
                        }
                        ScreenUtil.setStatusBarDark(SunMainActivity.this);
                        transaction.replace(R.id.main_fragment, thirdTabFragment);
                        break;

                }
                transaction.commit();
            }


            @Override
            public void onTabUnselected(int index) {

            }

            @Override
            public void onTabReselected(int index) {

            }
        });

        bottomNavigation.addMenuItems(menuItems);
        // Marks index 1 as the initial item, the same tab that onCreate already shows.
        bottomNavigation.setPendingIndex(1);
        bottomNavigation.rebuildItems();

        // Message 2 shows the ad screen unless the user has premium. Message 1 waits for the ads
        // SDK in 100 ms steps, then refreshes the second tab's permissions and loads the
        // interstitial and rewarded ads. Message 3 waits the same way, then lets the second tab
        // load its ad. Each poll repeats until UnityAds.isInitialized() is true, and onDestroy
        // removes any message still queued.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == 2) {
                    if (!ShiciApplication.getInstance().hasPremium) {
                        AdActivity.start(false);
                    }
                } else if (msg.what == 1) {
                    if (UnityAds.isInitialized()) {
                        // secondTabFragment is non-null here because onCreate creates it before
                        // calling setupTabs.
                        if (secondTabFragment.isAdded()) {

                            secondTabFragment.refreshPermissions();
                        }
                        ShiciApplication.getInstance().loadInterstitialAd();
                        ShiciApplication.getInstance().loadRewardedAd();
                    } else {
                        handler.sendEmptyMessageDelayed(1, 100);
                    }
                } else if (msg.what == 3) {
                    if (UnityAds.isInitialized()) {
                        if (secondTabFragment.isAdded()) {

                            secondTabFragment.loadAd();
                        }
                    } else {
                        handler.sendEmptyMessageDelayed(3, 100);
                    }
                }
            }
        };
        // If the application already reports an interstitial as loaded, it is shown at once
        // through message 2; otherwise message 1 starts loading first.
        if (ShiciApplication.getInstance().interstitialLoaded) {
            handler.sendEmptyMessage(2);
        } else {
            handler.sendEmptyMessage(1);
        }

    }

    /**
     * The extra stays on the stored intent, so each call with the same intent opens the picker
     * again; onNewIntent replaces the intent before calling this.
     */
    public final void handleLanguageIntent() {
        if (getIntent() != null) {
            boolean lan = getIntent().getBooleanExtra("lan", false);
            if (lan) {
                secondTabFragment.pickRightLanguage();
            }
        }
    }

    /**
     * Created in onCreate after the first handleLanguageIntent call and released in onDestroy;
     * showPopup and hidePopup delegate to it.
     */
    public SessionHelper popupManager;

    public void showPopup() {
        popupManager.show();
    }

    public void hidePopup() {
        popupManager.hide();
    }

    /**
     * Acts only on the fragment of the visible tab, and only if it is attached: tab 2 calls
     * openSubscription and tab 1 calls onModeSwitched.
     */
    @Override
    public void refreshCurrentFragment() {
        if (thirdTabFragment != null && thirdTabFragment.isAdded() && selectedTab == 2) {
            thirdTabFragment.openSubscription();
        }
        if (secondTabFragment != null && secondTabFragment.isAdded() && selectedTab == 1) {
            secondTabFragment.onModeSwitched();
        }

    }

    @Override
    public void onClick(View view) {


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sun_main);
        ScreenUtil.setTransparentStatus(this);
        ScreenUtil.setStatusBarDark(this);
        fragmentManager = getSupportFragmentManager();
        // The RewardFragment is committed as the initial content, so tab 1 shows at launch rather
        // than tab 0.
        transaction = fragmentManager.beginTransaction();
        secondTabFragment = new RewardFragment();
        transaction.replace(R.id.main_fragment, secondTabFragment);
        transaction.commit();
        bottomNavigation = findViewById(R.id.sun_bottom_navigation);
        // Must follow the fragment commit and the view lookup, because setupTabs uses
        // bottomNavigation and posts messages that read secondTabFragment.
        setupTabs();
        handleLanguageIntent();
        popupManager = new SessionHelper(this);
        popupManager.start(this);
        popupManager.setListener(this);

    }

    // The second tab gets its view (and its language picker) only in onStart, so the "lan"
    // extra of the launching intent is handled again here, once per creation.
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        handleLanguageIntent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the polling for the ads SDK and any ad screen still queued.
        handler.removeCallbacksAndMessages(null);
        popupManager.release();
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // After setIntent, getIntent returns the new intent, so handleLanguageIntent reads its
        // extra instead of the one that first created the activity.
        setIntent(intent);

        handleLanguageIntent();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 分发给 TranslateFragment
        if (firstTabFragment != null && firstTabFragment.isAdded()) {
            firstTabFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // 继续给 Activity 自己处理
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Language names are queried again on every resume, so changes in the data store show up
        // after returning to this screen.
        ShiciApplication.getInstance().loadLanguageNames();
        if (secondTabFragment.isAdded()) {
            secondTabFragment.refreshStatus();
            secondTabFragment.refreshAccessibilityState();
        }

        if (thirdTabFragment != null && thirdTabFragment.isAdded()) {
            thirdTabFragment.recheckOverlayPermission();
        }


        // This runs only when the SDK is initialized and ShiciApplication flagged a long
        // background stay in onActivityStarted, which runs before this onResume. A loaded
        // interstitial is shown unless the user has premium; otherwise loading starts and nothing
        // is shown this time.
        if (UnityAds.isInitialized()) {
            if (ShiciApplication.getInstance().showAdOnResume) {
                if (ShiciApplication.getInstance().interstitialLoaded) {
                    if (!ShiciApplication.getInstance().hasPremium) {
                        AdActivity.start(false);
                    }
                } else {
                    ShiciApplication.getInstance().loadInterstitialAd();
                }
            }
        }


    }

    @Override
    public void onStop() {
        super.onStop();


        // Saved on every stop, so the language pair, open state and forward mode are kept for the
        // next launch.
        Prefs.put(this, "translate_left_code", ShiciApplication.getInstance().leftLanguageCode);
        Prefs.put(this, "translate_left_name", ShiciApplication.getInstance().leftLanguageName);
        Prefs.put(this, "translate_right_code", ShiciApplication.getInstance().rightLanguageCode);
        Prefs.put(this, "translate_right_name", ShiciApplication.getInstance().rightLanguageName);
        Prefs.put(this, "translate_open", ShiciApplication.getInstance().translateOpen);
        Prefs.put(this, "translate_forward_sun_new", ShiciApplication.getInstance().forwardSunMode);
    }


}
