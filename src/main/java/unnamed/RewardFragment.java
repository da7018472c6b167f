/*
 * Runs the main translation screen, which inflates one cached root view and wires store links, two
 * mode cards, language pickers and a start/stop toggle to shared state on the application
 * singleton. Starting translation uses up one unit of a start quota read from preferences, unless
 * the user has premium. When the quota is spent, a dialog offers a rewarded Unity ad, and a fully
 * watched ad restores one start. Permission and service flags are re-read by refreshPermissions
 * before decisions are made, and refreshButton and updateLayout then repaint from those flags, so
 * that call order matters. The application's launchCount picks between two layouts and two
 * permission flows: 1 is the first mode and any other value is the second.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.galravia.translate.AccessibilitySunService;
import com.galravia.translate.AudioCaptureService;
import com.galravia.translate.ScreenActivity;
import com.galravia.translate.ShiciApplication;
import com.galravia.translate.R;
import com.galravia.translate.SubActivity;
import com.galravia.translate.SunMainActivity;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

import java.util.Locale;

/**
 * Receives onModeSwitched and onLanguageChanged callbacks from the picker and banner helpers it
 * creates and registers itself with.
 */
public class RewardFragment extends Fragment implements LanguagePicker.LanguagePickListener, BannerAdHelper.AdListener2 {

    public View rootView;
    public View extraView;
    public View startCard;
    public AppCompatTextView startText;
    public View leftCard, rightCard;
    public View leftPanel, rightPanel;
    public AppCompatImageView leftIcon, rightIcon;
    public AppCompatTextView leftLabel, rightLabel;
    public AppCompatTextView leftSubtitle, rightSubtitle;

    /**
     * Permission dialog, given the overlay flag and, in the first mode, also the flag set when the
     * accessibility service is running.
     */
    public OverlayDialog sunDialog;
    public LanguagePicker overlayController;
    public BannerAdHelper bannerAdHelper;

    public AppCompatTextView leftLanguageText, rightLanguageText;

    /**
     * Cached result of the last refreshPermissions call; refreshButton, refreshStatus and the
     * toggle read it without checking again.
     */
    public boolean overlayGranted = false;
    /**
     * Placement used both by loadAd and by the direct show in showRewardDialog.
     */
    public String adPlacementId = "Rewarded_Android";
    /**
     * Indeterminate progress dialog created by showRewardDialog while an ad loads; loadListener
     * dismisses it on both load outcomes.
     */
    public ProgressDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view outlives onDestroyView, so on re-creation it is detached from its old parent (a
        // view can have only one) and returned unchanged; everything below therefore runs only on
        // the first call.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
            return rootView;
        }
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.main_fragment, container, false);
        }

        rootView.findViewById(R.id.english_to_chinese).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the listing in the store app when it is installed, restricting the intent
                // to that package; otherwise the same listing opens on the Play Store website.
                if (StoreHelper.isInstalled(StoreHelper.MARKET_PACKAGE)) {
                    Uri uri = Uri.parse("market://details?id=com.galravia.subtitle");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setPackage(StoreHelper.MARKET_PACKAGE);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.galravia.subtitle"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });

        // Same store-app-or-website fallback as the card above, for a different listing.
        rootView.findViewById(R.id.video_editer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StoreHelper.isInstalled(StoreHelper.MARKET_PACKAGE)) {
                    Uri uri = Uri.parse("market://details?id=com.galravia.videoediter");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setPackage(StoreHelper.MARKET_PACKAGE);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.galravia.videoediter"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });

        rootView.findViewById(R.id.full_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Premium users go to SubActivity; others get the host's popup, which requires the
                // host to be a SunMainActivity because of the cast.
                if (ShiciApplication.getInstance().hasPremium){
                    startActivity(new Intent(requireActivity(), SubActivity.class));
                } else {
                    ((SunMainActivity)getActivity()).showPopup();
                }
            }
        });

        // Remaining starts without premium; with no saved value it is 1, so a fresh install can
        // start once before the reward dialog appears.
        int forwardTimes = (int) Prefs.get(requireActivity(), "translate_forward_sun_new", 1);
        ShiciApplication.getInstance().forwardSunMode = forwardTimes;

        extraView = rootView.findViewById(R.id.main_island);
        rightPanel = rootView.findViewById(R.id.english_card);

        leftPanel = rootView.findViewById(R.id.bilingual);

        leftCard = rootView.findViewById(R.id.left_button);
        rightCard = rootView.findViewById(R.id.right_button);
        leftIcon = rootView.findViewById(R.id.left_icon);
        rightIcon = rootView.findViewById(R.id.right_icon);
        leftLabel = rootView.findViewById(R.id.left_label);
        rightLabel = rootView.findViewById(R.id.right_label);
        leftSubtitle = rootView.findViewById(R.id.left_subtitle);
        rightSubtitle = rootView.findViewById(R.id.right_subtitle);

        leftCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selecting the left card sets the first mode and repaints at once.
                ShiciApplication.getInstance().launchCount = 1;
                applyLayout(RewardFragment.this, true);
            }
        });

        // Only asks the host activity to hide its popup; launchCount is not changed here, and
        // onModeSwitched is what sets it to 2.
        rightCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SunMainActivity)getActivity()).hidePopup();
            }
        });

        sunDialog = new OverlayDialog(requireActivity());

        overlayController = new LanguagePicker(requireActivity());

        bannerAdHelper = new BannerAdHelper(requireActivity());
        bannerAdHelper.setListener(this);

        // Sizes the bottom filler to the bottom bar height so the content above is not covered by
        // it.
        rootView.findViewById(R.id.bottom_fill).getLayoutParams().height = ScreenUtil.getBottomBarHeight(requireActivity());

        rootView.findViewById(R.id.left_pick_language).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // true selects the left side; the right-side handler and pickRightLanguage both
                // pass false.
                getOverlayController(RewardFragment.this).show(true, RewardFragment.this);
                notifyPanelUpdate(RewardFragment.this);
            }
        });
        rootView.findViewById(R.id.right_pick_language).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getOverlayController(RewardFragment.this).show(false, RewardFragment.this);
                notifyPanelUpdate(RewardFragment.this);
            }
        });

        startText = rootView.findViewById(R.id.start_text);

        startCard = rootView.findViewById(R.id.toggle_card);
        startCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stop path: flips the toggle to its start look, stops and resets the overlay,
                // disables auto reload and drops any pending message with what 1 from the
                // application's ad handler before stopping the capture service.
                if (ShiciApplication.getInstance().translateOpen) {
                    startCard.setBackgroundResource(R.drawable.button_start);
                    startText.setText(getResources().getString(R.string.start_translation));
                    ShiciApplication.getInstance().translateOpen = false;
                    final OverlayManager overlayAccessor = OverlayManager.INSTANCE;
                    overlayAccessor.stop(requireActivity());

                    ShiciApplication.getInstance().autoReloadEnabled = false;
                    overlayAccessor.reset(requireActivity());
                    ShiciApplication.getInstance().adHandler.removeMessages(1);

                    Intent intent = new Intent(requireContext(), AudioCaptureService.class);
                    // AudioCaptureService receives the stop request as an extra rather than
                    // through stopService.
                    intent.putExtra("stop", 1);

                    // From API 26 background service starts are restricted, so
                    // startForegroundService is used; the platform then requires the service to
                    // call startForeground soon after.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        requireContext().startForegroundService(intent);
                    } else {
                        requireContext().startService(intent);
                    }

                } else {
                    // Starts are allowed while the quota is above zero or with premium. Example:
                    // quota 1, no premium: a start drops it to 0, and after stopping, the next tap
                    // opens the reward dialog; a completed ad sets it back to 1.
                    if (ShiciApplication.getInstance().forwardSunMode > 0 || ShiciApplication.getInstance().hasPremium) {

                        // Flags must be fresh here because isOverlayGranted only reads the cached
                        // field.
                        refreshPermissions();

                        if (!isOverlayGranted(RewardFragment.this)) {
                            // The first mode shows the combined overlay and accessibility dialog;
                            // other modes ask for the overlay permission alone.
                            if (ShiciApplication.getInstance().launchCount == 1) {
                                sunDialog.showPermissions(isOverlayGranted(RewardFragment.this), ShiciApplication.getInstance().languagesLoaded);
                            } else {
                                sunDialog.showOverlayPermission(isOverlayGranted(RewardFragment.this));
                            }
                        } else {
                            OverlayManager overlayManager = OverlayManager.INSTANCE;
                            overlayManager.start(requireActivity());

                            // Also decremented for premium users, so the counter can drop below
                            // zero; the premium check above keeps starts available regardless.
                            ShiciApplication.getInstance().forwardSunMode--;

                            startCard.setBackgroundResource(R.drawable.button_stop);
                            startText.setText(getResources().getString(R.string.stop_translation));
                            ShiciApplication.getInstance().translateOpen = true;

                            // Only the second mode makes the extra capture request right after the
                            // overlay starts.
                            if (ShiciApplication.getInstance().launchCount == 2) {
                                ScreenActivity.requestCapture(requireActivity());
                            }

                            // Same reset sequence as the stop path: auto reload off, overlay
                            // reset, pending message 1 removed.
                            ShiciApplication.getInstance().autoReloadEnabled = false;
                            overlayManager.reset(requireActivity());
                            ShiciApplication.getInstance().adHandler.removeMessages(1);
                        }
                    } else {
                        promptRewardDialog(RewardFragment.this);
                    }
                }

                // Runs after either branch; onPanelUpdate has an empty body.
                notifyPanelUpdate(RewardFragment.this);
            }
        });

        // Permissions are read before refreshButton, which relies on overlayGranted being current.
        refreshPermissions();
        refreshButton();

        AppCompatImageView switchLanguage = rootView.findViewById(R.id.swap_language);
        leftLanguageText = rootView.findViewById(R.id.left_language_text);
        rightLanguageText = rootView.findViewById(R.id.right_language_text);

        Locale locale = getResources().getConfiguration().locale;

        // "0" is the no-saved-choice marker returned when a preference key is absent.
        String leftSunFirstName = "0";
        String leftSunFirstCode = "0";
        String rightSunSecondName = "0";
        String rightSunSecondCode = "0";

        // Whatever is stored under "translate_left_code" becomes the left language code and the
        // value under "translate_left_name" becomes its display name, whatever the local names
        // say; the right side follows the same pattern.
        String leftSelectName = (String) Prefs.get(requireActivity(), "translate_left_code", leftSunFirstCode);
        String leftSelectCode = (String) Prefs.get(requireActivity(), "translate_left_name", leftSunFirstName);
        String rightSelectName = (String) Prefs.get(requireActivity(), "translate_right_code", rightSunSecondCode);
        String rightSelectCode = (String) Prefs.get(requireActivity(), "translate_right_name", rightSunSecondName);

        // Only the code is checked against the marker; with no saved left code the left side
        // defaults to "en" with its name from resources.
        if (!leftSelectName.equals("0")) {
            ShiciApplication.getInstance().leftLanguageCode = leftSelectName;
            ShiciApplication.getInstance().leftLanguageName = leftSelectCode;
        } else {
            ShiciApplication.getInstance().leftLanguageCode = "en";
            ShiciApplication.getInstance().leftLanguageName = getResources().getString(R.string.english_language);
        }

        leftLanguageText.setText(ShiciApplication.getInstance().leftLanguageName);

        if (!rightSelectName.equals("0")) {
            ShiciApplication.getInstance().rightLanguageCode = rightSelectName;
            ShiciApplication.getInstance().rightLanguageName = rightSelectCode;
        } else {
            // Without a saved right code, the device language is used, with "zh" widened to
            // "zh-CN": a Chinese device gets "zh-CN" and a French one "fr". The label is the
            // locale's full display name.
            if (locale.getLanguage().equals("zh")) {
                ShiciApplication.getInstance().rightLanguageCode = "zh-CN";
            } else {
                ShiciApplication.getInstance().rightLanguageCode = locale.getLanguage();
            }
            ShiciApplication.getInstance().rightLanguageName = locale.getDisplayName();
        }

        rightLanguageText.setText(ShiciApplication.getInstance().rightLanguageName);

        // Swaps code and name between the sides through temporaries, then relabels both; nothing
        // is written to preferences here.
        rootView.findViewById(2131165275).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String oldLeftCode = ShiciApplication.getInstance().leftLanguageCode;
                final String oldLeftName = ShiciApplication.getInstance().leftLanguageName;
                ShiciApplication.getInstance().leftLanguageCode = ShiciApplication.getInstance().rightLanguageCode;
                ShiciApplication.getInstance().leftLanguageName = ShiciApplication.getInstance().rightLanguageName;
                ShiciApplication.getInstance().rightLanguageCode = oldLeftCode;
                ShiciApplication.getInstance().rightLanguageName = oldLeftName;

                getLeftLanguageText(RewardFragment.this).setText(ShiciApplication.getInstance().leftLanguageName);
                getRightLanguageText(RewardFragment.this).setText(ShiciApplication.getInstance().rightLanguageName);
            }
        });

        LinearLayout german_and_english = rootView.findViewById(R.id.german_and_english);
        // Initial paint for the current launchCount, followed by the empty setup hook.
        updateLayout(false);
        onSetupComplete();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onResume() {
        // Repaints on return to the screen; overlayGranted is not re-read here, so refreshButton
        // uses the last cached value.
        super.onResume();
        refreshButton();
        updateLayout(false);
    }

    /**
     * Empty hook called at the end of onCreateView.
     */
    public void onSetupComplete() {

    }

    /**
     * Acts only while sunDialog is open. If the overlay is now granted, it starts the overlay and
     * shows the stop look; unlike the toggle, this path leaves the quota alone. The first mode
     * keeps the dialog open until both the overlay and accessibility flags are true, while other
     * modes close it once the overlay is granted. Labels are refreshed in every case.
     */
    public void refreshStatus() {
        if (sunDialog.isShowing()) {
            /* 刷新权限状态 */
            refreshPermissions();

            /* 如果悬浮窗权限已授予 */
            if (overlayGranted) {
                OverlayManager overlayManager = OverlayManager.INSTANCE;
                overlayManager.start(requireActivity());

                startCard.setBackgroundResource(R.drawable.button_stop);
                startText.setText(getResources().getString(R.string.stop_translation));
                ShiciApplication.getInstance().translateOpen = true;
            }

            if (ShiciApplication.getInstance().launchCount == 1) {
                if (!overlayGranted || !ShiciApplication.getInstance().languagesLoaded) {
                    sunDialog.refresh();
                    sunDialog.showPermissions(overlayGranted, ShiciApplication.getInstance().languagesLoaded);
                } else {
                    sunDialog.cancel();
                }
            } else {
                if (overlayGranted) {
                    sunDialog.cancel();

                    // autoTranslate is false when AudioCaptureService is not running, so capture
                    // is requested again.
                    if (!ShiciApplication.getInstance().autoTranslate) {
                        ScreenActivity.requestCapture(requireActivity());
                    }
                } else {
                    sunDialog.refresh();
                    sunDialog.showOverlayPermission(overlayGranted);
                }
            }
        }

        leftLanguageText.setText(ShiciApplication.getInstance().leftLanguageName);
        rightLanguageText.setText(ShiciApplication.getInstance().rightLanguageName);
    }

    @Override
    public void onModeSwitched() {
        // Second-mode callback: selects the right card and repaints.
        ShiciApplication.getInstance().launchCount = 2;
        updateLayout(true);
    }

    @Override
    public void onLanguageChanged() {
        leftLanguageText.setText(ShiciApplication.getInstance().leftLanguageName);
        rightLanguageText.setText(ShiciApplication.getInstance().rightLanguageName);
    }

    public void loadAd() {
        // The result arrives in loadListener, which shows the ad as soon as it is loaded.
        UnityAds.load(adPlacementId, loadListener);
    }

    public void refreshPermissions() {
        // All three flags are cleared first, so a failing check leaves false rather than a stale
        // true.
        overlayGranted = false;
        ShiciApplication.getInstance().languagesLoaded = false;
        ShiciApplication.getInstance().autoTranslate = false;

        // Below API 23 the overlay permission is granted at install, so it counts as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(requireActivity())) {
                overlayGranted = true;
            }
        } else {
            overlayGranted = true;
        }

        // languagesLoaded mirrors whether AccessibilitySunService runs, and autoTranslate whether
        // AudioCaptureService runs.
        if (ServiceUtil.isServiceRunning(requireActivity(), AccessibilitySunService.class.getName())) {
            ShiciApplication.getInstance().languagesLoaded = true;
        }

        if (ServiceUtil.isServiceRunning(requireActivity(), AudioCaptureService.class.getName())) {
            ShiciApplication.getInstance().autoTranslate = true;
        }
    }

    /**
     * Syncs toggle and overlay with translateOpen; when it is open but overlayGranted is false,
     * neither the button nor the overlay is changed.
     */
    public void refreshButton() {
        if (ShiciApplication.getInstance().translateOpen) {
            if (overlayGranted) {
                OverlayManager overlayManager = OverlayManager.INSTANCE;
                overlayManager.start(requireActivity());

                startCard.setBackgroundResource(R.drawable.button_stop);
                startText.setText(getResources().getString(R.string.stop_translation));
            }
        } else {
            startCard.setBackgroundResource(R.drawable.button_start);
            startText.setText(getResources().getString(R.string.start_translation));

            OverlayManager overlayManager = OverlayManager.INSTANCE;
            overlayManager.stop(requireActivity());

        }
    }

    /**
     * Same service checks as refreshPermissions, without touching overlayGranted.
     */
    public void refreshAccessibilityState() {
        ShiciApplication.getInstance().languagesLoaded = false;
        ShiciApplication.getInstance().autoTranslate = false;

        if (ServiceUtil.isServiceRunning(requireActivity(), AccessibilitySunService.class.getName())) {
            ShiciApplication.getInstance().languagesLoaded = true;
        }

        if (ServiceUtil.isServiceRunning(requireActivity(), AudioCaptureService.class.getName())) {
            ShiciApplication.getInstance().autoTranslate = true;
        }
    }

    /**
     * Static forwarder used by the left card listener.
     */
    public static void applyLayout(RewardFragment fragment, boolean update) {
        fragment.updateLayout(update);
    }

    /**
     * launchCount 1 selects the left card and shows the right panel; any other value selects the
     * right card and shows the left panel. Colours come from theme attributes.
     */
    public final void updateLayout(boolean triggerPanel) {
        if (ShiciApplication.getInstance().launchCount == 1) {
            leftCard.setBackgroundResource(R.drawable.bg_card_selected);
            leftIcon.setImageResource(R.drawable.ic_chinese);
            leftPanel.setVisibility(View.GONE);

            rightPanel.setVisibility(View.VISIBLE);

            leftLabel.setTextColor(ColorCompat.getAttrColor(requireActivity(), R.attr.attr_fixed_white));
            leftSubtitle.setTextColor(ColorCompat.getAttrColor(requireActivity(), R.attr.attr_fixed_white));

            rightCard.setBackgroundResource(R.drawable.bg_card_unselected);
            rightIcon.setImageResource(R.drawable.ic_english);
            rightLabel.setTextColor(ColorCompat.getAttrColor(requireActivity(), R.attr.attr_content_secondary));
            rightSubtitle.setTextColor(ColorCompat.getAttrColor(requireActivity(), R.attr.attr_content_secondary));
        } else {
            leftPanel.setVisibility(View.VISIBLE);
            rightPanel.setVisibility(View.GONE);

            leftCard.setBackgroundResource(R.drawable.bg_card_unselected);
            leftIcon.setImageResource(R.drawable.ic_chinese_gray);
            leftLabel.setTextColor(ColorCompat.getAttrColor(requireActivity(), R.attr.attr_content_secondary));
            leftSubtitle.setTextColor(ColorCompat.getAttrColor(requireActivity(), R.attr.attr_content_secondary));

            rightCard.setBackgroundResource(R.drawable.bg_card_selected);
            rightIcon.setImageResource(R.drawable.ic_english_white);
            rightLabel.setTextColor(ColorCompat.getAttrColor(requireActivity(), R.attr.attr_fixed_white));
            rightSubtitle.setTextColor(ColorCompat.getAttrColor(requireActivity(), R.attr.attr_fixed_white));

        }
    }

    public void pickRightLanguage() {
        // The picker exists only after onCreateView has run; before that this does nothing.
        if (overlayController != null) {
            overlayController.show(false, this);
        }
    }

    /**
     * Every callback clears the application's rewardedLoaded flag so showRewardDialog will not
     * show the same ad twice; completion and failure also start loading the next one.
     */
    public IUnityAdsShowListener showListener = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowStart(String placementId) {
            ShiciApplication.getInstance().rewardedLoaded = false;
            Log.v(TAG, "onUnityAdsShowStart: " + placementId);
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {
            ShiciApplication.getInstance().rewardedLoaded = false;
            Log.v(TAG, "onUnityAdsShowClick222222: " + placementId);
        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
            ShiciApplication.getInstance().rewardedLoaded = false;
            ShiciApplication.getInstance().loadRewardedAd();
            Log.v(TAG, "onUnityAdsShowComplete: " + placementId);
            // Only a fully watched ad grants a start, and it sets the quota to 1 rather than
            // adding to it.
            if (state.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
                ShiciApplication.getInstance().forwardSunMode = 1;
            }
        }

        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
            ShiciApplication.getInstance().rewardedLoaded = false;
            ShiciApplication.getInstance().loadRewardedAd();
            Log.e(TAG, "Unity Ads failed to show ad for " + placementId + " with error: [" + error + "] " + message);
        }
    };

    /**
     * Used by loadAd; the progress dialog is dismissed on either outcome, and a loaded ad is shown
     * at once.
     */
    public IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            loadingDialog.dismiss();
            UnityAds.show(requireActivity(), adPlacementId, new UnityAdsShowOptions(), showListener);
            Log.e(TAG, "onUnityAdsAdLoaded " + placementId);
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
            loadingDialog.dismiss();
            Log.e(TAG, "Unity Ads failed to load ad for " + placementId + " with error: [" + error + "] " + message);
        }
    };

    public final void onPanelUpdate() {

    }

    /**
     * Offered when the start quota is used up: watch an ad or subscribe.
     */
    public final void showRewardDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setMessage(getResources().getString(R.string.ask_for_service));
        builder.setPositiveButton(getResources().getString(R.string.ad_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // A preloaded ad is shown directly. Otherwise a progress dialog covers the load,
                // which runs now if the SDK is initialized or is handed to the host's
                // scheduleRefresh.
                if(ShiciApplication.getInstance().rewardedLoaded){
                    UnityAds.show(requireActivity(), adPlacementId, new UnityAdsShowOptions(), showListener);
                } else {
                    loadingDialog = ProgressDialog.show(requireContext(), "", getResources().getString(R.string.waiting_dialog), true);

                    if(UnityAds.isInitialized()){
                        loadAd();
                    } else {
                        ((SunMainActivity)getActivity()).scheduleRefresh();
                    }
                }
            }
        });
        // The negative button leads to the subscription popup instead.
        builder.setNegativeButton(getResources().getString(R.string.subscribe_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                ((SunMainActivity)getActivity()).showPopup();
            }
        });
        builder.show();
    }

    /**
     * Static forwarders and accessors that take the fragment explicitly; the listeners above call
     * several of them with RewardFragment.this.
     */
    public static void notifyPanelUpdate(RewardFragment fragment) {
        fragment.onPanelUpdate();
    }

    public static View getStartCard(RewardFragment fragment) {
        return fragment.startCard;
    }

    public static AppCompatTextView getStartText(RewardFragment fragment) {
        return fragment.startText;
    }

    public static boolean isOverlayGranted(RewardFragment fragment) {
        return fragment.overlayGranted;
    }

    public static OverlayDialog getSunDialog(RewardFragment fragment) {
        return fragment.sunDialog;
    }

    public static void promptRewardDialog(RewardFragment fragment) {
        fragment.showRewardDialog();
    }

    public static LanguagePicker getOverlayController(RewardFragment fragment) {
        return fragment.overlayController;
    }

    public static String getAdPlacementId(RewardFragment fragment) {
        return fragment.adPlacementId;
    }

    public static IUnityAdsShowListener getShowListener(RewardFragment fragment) {
        return fragment.showListener;
    }

    public static ProgressDialog getLoadingDialog(RewardFragment fragment) {
        return fragment.loadingDialog;
    }

    /**
     * Returns the stored dialog so it can be used inline.
     */
    public static ProgressDialog setLoadingDialog(RewardFragment fragment, ProgressDialog dialog) {
        fragment.loadingDialog = dialog;
        return dialog;
    }

    public static AppCompatTextView getLeftLanguageText(RewardFragment fragment) {
        return fragment.leftLanguageText;
    }

    public static AppCompatTextView getRightLanguageText(RewardFragment fragment) {
        return fragment.rightLanguageText;
    }

    /**
     * Log tag shared by the ad listeners.
     */
    private static final String TAG = "UnityAdsExample";
}
