/*
 * Runs the home screen of the translator. onCreate loads the left and right language pair and the
 * translate switch from Prefs into the ShiciApplication singleton and shows them, and onStop saves
 * them back. The translate switch starts or stops OverlayManager, but it starts it only when the
 * overlay permission is held; without it, a tip dialog appears, and onResume completes the switch
 * when the user comes back. refreshPermissionState and refreshServiceState rebuild shared flags
 * from the overlay permission and from whether two services are running. The image buttons ask for
 * permissions and then open the gallery or the camera; each result reaches onActivityResult under
 * its own request code, which sends the image URI on to ImageActivity.
 */
package com.galravia.translate;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.os.EnvironmentCompat;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.BannerAdHelper;
import unnamed.ColorCompat;
import unnamed.LanguagePicker;
import unnamed.OverlayDialog;
import unnamed.OverlayManager;
import unnamed.Prefs;
import unnamed.ScreenUtil;
import unnamed.ServiceUtil;
import unnamed.SessionHelper;

/**
 * refreshModeIcon is marked as an override of a supertype method, so other code can call it as
 * well as onCreate, onResume and the mode button.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, LanguagePicker.LanguagePickListener, BannerAdHelper.AdListener2 {

    /**
     * Only refreshPermissionState writes this field. It is true when the app may draw over other
     * apps, and always true below API 23.
     */
    public boolean overlayGranted = false;

    public AppCompatImageView translateIcon;

    public AppCompatTextView leftLangText;
    public AppCompatTextView rightLangText;

    public View permissionButton;

    public AppCompatImageView modeIcon;

    /**
     * From API 29 the camera writes into a MediaStore row instead of an app file, and that row is
     * deleted again if the capture is cancelled.
     */
    public boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

    public OverlayDialog tipDialog;
    public LanguagePicker languagePicker;
    /**
     * The destination handed to the camera in openCamera. onActivityResult keeps it so it can pass
     * the URI to ImageActivity on success, or delete the row on cancel. It is null when no
     * destination could be made; in that case the camera is not launched.
     */
    public Uri cameraUri;

    public AppCompatTextView translateStateText;
    /**
     * Each click handler wired in onCreate sets this to true.
     */
    public boolean pendingRefresh;
    public BannerAdHelper bannerAdHelper;
    public SessionHelper sessionHelper;

    /**
     * Each flag is cleared first and set again only if its service is found running, so a stopped
     * service reads as false. languagesLoaded follows AccessibilitySunService and autoTranslate
     * follows AudioCaptureService. Unlike refreshPermissionState, this method leaves
     * overlayGranted untouched.
     */
    public final void refreshServiceState() {
        ShiciApplication.getInstance().languagesLoaded = false;
        ShiciApplication.getInstance().autoTranslate = false;

        if (ServiceUtil.isServiceRunning(this, AccessibilitySunService.class.getName())) {
            ShiciApplication.getInstance().languagesLoaded = true;
        }

        if (ServiceUtil.isServiceRunning(this, AudioCaptureService.class.getName())) {
            ShiciApplication.getInstance().autoTranslate = true;
        }
    }

    // request code 0: camera capture, 1: gallery pick
    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        // -1 is Activity.RESULT_OK. A cancelled or failed result skips both branches and only
        // reaches the cleanup below.
        if (i2 == -1) {
            if (i == 0) {
                if (i2 == -1) {
                    try {
                        // On success the camera has already written into cameraUri, so
                        // ImageActivity receives that same URI under "image".
                        Intent intent2 = new Intent(this, ImageActivity.class);
                        intent2.putExtra("image", this.cameraUri);
                        startActivity(intent2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (i == 1) {
                try {
                    // The gallery returns the chosen image as the result Intent's data. If the
                    // data is null, nothing is opened.
                    Uri data = intent.getData();
                    if (data != null) {
                        Intent intent3 = new Intent(this, ImageActivity.class);
                        intent3.putExtra("image", data);
                        startActivity(intent3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // A cancelled capture leaves the empty media store entry made for it, which is deleted.
        if (i == 0 && i2 != -1 && this.isAndroidQ && this.cameraUri != null) {
            getContentResolver().delete(this.cameraUri, null, null);
        }
        super.onActivityResult(i, i2, intent);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_home);
        tipDialog = new OverlayDialog(this);
        languagePicker = new LanguagePicker(this);
        bannerAdHelper = new BannerAdHelper(this);
        sessionHelper = new SessionHelper(this);
        sessionHelper.setListener(this);
        sessionHelper.start(this);
        bannerAdHelper.init(this);
        ScreenUtil.setTransparentStatus(this);
        ScreenUtil.setStatusBarLight(this);
        permissionButton = findViewById(R.id.permission_btn);
        permissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system accessibility settings. When the user returns, onResume
                // rechecks the services and hides this button once the accessibility service is
                // running and the overlay permission is held.
                ServiceUtil.openAccessibilitySettings(HomeActivity.this);
                HomeActivity.this.pendingRefresh = true;
            }
        });
        // The status bar was made transparent just above, so this spacer takes its height to keep
        // the content from drawing underneath it.
        findViewById(R.id.status_bar_padding).getLayoutParams().height = ScreenUtil.getStatusBarHeight(this);
        findViewById(R.id.left_lang_text_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left area passes true and the right area passes false. After a pick,
                // onLanguageChanged redraws both labels.
                HomeActivity.this.languagePicker.show(true, HomeActivity.this);
                HomeActivity.this.pendingRefresh = true;
            }
        });
        findViewById(R.id.right_lang_text_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeActivity.this.languagePicker.show(false, HomeActivity.this);
                HomeActivity.this.pendingRefresh = true;
            }
        });
        findViewById(R.id.img_select_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Storage permission is requested with code 1. onRequestPermissionsResult opens
                // the gallery once it is granted. From API 33 it can no longer be granted, and the
                // pick needs none, so the gallery opens at once.
                if (Build.VERSION.SDK_INT < 33 && ColorCompat.checkSelfPermission(HomeActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                    ActivityCompat.requestPermissions(HomeActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                } else {
                    HomeActivity.this.openGallery();
                }
                HomeActivity.this.pendingRefresh = true;
            }
        });
        findViewById(R.id.camera_select_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Camera permission uses request code 0, the same code openCamera uses for the
                // capture result. Any nonzero check result is treated as not granted.
                if (ColorCompat.checkSelfPermission(HomeActivity.this, "android.permission.CAMERA") != 0) {
                    ActivityCompat.requestPermissions(HomeActivity.this, new String[]{"android.permission.CAMERA"}, 0);
                } else {
                    HomeActivity.this.openCamera();
                }
                HomeActivity.this.pendingRefresh = true;
            }
        });
        findViewById(R.id.txt_select_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeActivity.this.startActivity(new Intent(HomeActivity.this, TransActivity.class));
                HomeActivity.this.pendingRefresh = true;
            }
        });
        findViewById(R.id.setting_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeActivity.this.startActivity(new Intent(HomeActivity.this, SettingActivity.class));
                HomeActivity.this.pendingRefresh = true;
            }
        });
        this.translateStateText = (AppCompatTextView) findViewById(R.id.translate_state);
        this.translateIcon = (AppCompatImageView) findViewById(R.id.translate_state_switch);
        this.translateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning the switch off takes effect at once. Turning it on first rechecks the
                // permissions. Without the overlay permission, only the tip dialog appears and
                // translateOpen stays false; onResume finishes the switch if the dialog is still
                // open when the user returns.
                if (ShiciApplication.getInstance().translateOpen) {
                    HomeActivity.this.translateIcon.setImageResource(R.drawable.translate_closed_bg);
                    HomeActivity.this.translateStateText.setText(HomeActivity.this.getResources().getString(R.string.setting_closed_text));
                    ShiciApplication.getInstance().translateOpen = false;
                    OverlayManager.INSTANCE.stop(HomeActivity.this);
                } else {
                    HomeActivity.this.refreshPermissionState();
                    if (!HomeActivity.this.overlayGranted) {
                        HomeActivity.this.tipDialog.showPermissions(HomeActivity.this.overlayGranted, ShiciApplication.getInstance().languagesLoaded);
                    } else {
                        OverlayManager.INSTANCE.start(HomeActivity.this);
                        HomeActivity.this.translateIcon.setImageResource(R.drawable.translate_opened_bg);
                        HomeActivity.this.translateStateText.setText(HomeActivity.this.getResources().getString(R.string.setting_opened_text));
                        ShiciApplication.getInstance().translateOpen = true;
                    }
                }
                HomeActivity.this.pendingRefresh = true;
            }
        });
        // Permissions must be refreshed before the saved translate_open flag is applied, because
        // the overlay starts only when overlayGranted is true. With no saved value, the switch
        // starts off.
        refreshPermissionState();
        ShiciApplication.getInstance().translateOpen = ((Boolean) Prefs.get(this, "translate_open", Boolean.FALSE)).booleanValue();
        if (ShiciApplication.getInstance().translateOpen) {
            // If the permission was lost since the last run, the switch still shows as on, but
            // OverlayManager is not started.
            if (this.overlayGranted) {
                OverlayManager.INSTANCE.start(this);
            }
            this.translateIcon.setImageResource(R.drawable.translate_opened_bg);
            this.translateStateText.setText(getResources().getString(R.string.setting_opened_text));
        } else {
            this.translateIcon.setImageResource(R.drawable.translate_closed_bg);
            this.translateStateText.setText(getResources().getString(R.string.setting_closed_text));
            OverlayManager.INSTANCE.stop(this);
        }
        // The accessibility prompt appears only when the overlay permission is held and the
        // accessibility service is not running.
        if (this.overlayGranted && !ShiciApplication.getInstance().languagesLoaded) {
            permissionButton.setVisibility(View.VISIBLE);
        }
        AppCompatImageView appCompatImageView = (AppCompatImageView) findViewById(2131165369);
        this.leftLangText = (AppCompatTextView) findViewById(R.id.left_lang_text);
        this.rightLangText = (AppCompatTextView) findViewById(R.id.right_lang_text);
        Locale locale = getResources().getConfiguration().locale;
        // "0" marks a language that has not been saved yet
        String str = (String) Prefs.get(this, "translate_left_code", "0");
        String str2 = (String) Prefs.get(this, "translate_left_name", "0");
        String str3 = (String) Prefs.get(this, "translate_right_code", "0");
        String str4 = (String) Prefs.get(this, "translate_right_name", "0");
        // Without a saved left language, English is the default.
        if (!str.equals("0")) {
            ShiciApplication.getInstance().leftLanguageCode = str;
            ShiciApplication.getInstance().leftLanguageName = str2;
        } else {
            ShiciApplication.getInstance().leftLanguageCode = "en";
            ShiciApplication.getInstance().leftLanguageName = getResources().getString(R.string.english_language);
        }
        this.leftLangText.setText(ShiciApplication.getInstance().leftLanguageName);
        if (!str3.equals("0")) {
            ShiciApplication.getInstance().rightLanguageCode = str3;
            ShiciApplication.getInstance().rightLanguageName = str4;
        } else {
            // Without a saved right language, the device language is used. For example, an en_US
            // locale gives the code "en" and the name "English (United States)", so the name
            // includes the country but the code does not. Any Chinese locale maps to "zh-CN".
            if (locale.getLanguage().equals("zh")) {
                ShiciApplication.getInstance().rightLanguageCode = "zh-CN";
            } else {
                ShiciApplication.getInstance().rightLanguageCode = locale.getLanguage();
            }
            ShiciApplication.getInstance().rightLanguageName = locale.getDisplayName();
        }
        this.rightLangText.setText(ShiciApplication.getInstance().rightLanguageName);
        findViewById(R.id.lang_swap_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code and name are swapped together through temporaries so that each name stays
                // with its own code. The swap exists only in memory until onStop saves it.
                String str = ShiciApplication.getInstance().leftLanguageCode;
                String str2 = ShiciApplication.getInstance().leftLanguageName;
                ShiciApplication.getInstance().leftLanguageCode = ShiciApplication.getInstance().rightLanguageCode;
                ShiciApplication.getInstance().leftLanguageName = ShiciApplication.getInstance().rightLanguageName;
                ShiciApplication.getInstance().rightLanguageCode = str;
                ShiciApplication.getInstance().rightLanguageName = str2;
                HomeActivity.this.leftLangText.setText(ShiciApplication.getInstance().leftLanguageName);
                HomeActivity.this.rightLangText.setText(ShiciApplication.getInstance().rightLanguageName);
                HomeActivity.this.pendingRefresh = true;
            }
        });
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.ad_container);
        // If the activity was started with the boolean extra "lan" set, the right-side picker
        // opens at once.
        applyLanguageExtra();

        AppCompatImageView appCompatImageView2 = (AppCompatImageView) findViewById(R.id.mode_icon);
        this.modeIcon = appCompatImageView2;
        refreshModeIcon();

        findViewById(R.id.mode_icon_warp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While interstitialPending is set, a tap only clears it. refreshModeIcon then
                // takes its else branch, which shows the pin icon and sets launchCount to 1.
                // Otherwise the tap calls ScreenActivity.launch.
                if (ShiciApplication.getInstance().interstitialPending) {
                    ShiciApplication.getInstance().interstitialPending = false;
                    HomeActivity.this.refreshModeIcon();
                } else {
                    ScreenActivity.launch();
                }
                HomeActivity.this.pendingRefresh = true;
            }
        });

        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                if (message.what == 2) {
                    boolean hasPremium = ShiciApplication.getInstance().hasPremium;
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        // Releases the helper that onCreate started.
        sessionHelper.release();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // applyLanguageExtra reads getIntent(), so setIntent must come first. Without it, an
        // intent arriving at an existing instance would be checked against the one that created
        // the activity.
        setIntent(intent);
        applyLanguageExtra();
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        // The request codes match those used when asking: 0 for the camera, 1 for storage. A grant
        // value of 0 is PackageManager.PERMISSION_GRANTED. An empty result array, as Android
        // delivers for an interrupted request, counts as denied, and toast duration 0 is the short
        // length.
        if (i == 0) {
            if (iArr.length > 0 && iArr[0] == 0) {
                openCamera();
            } else {
                Toast.makeText(this, "Permission Denied", 0).show();
            }
        }
        if (i == 1) {
            if (iArr.length > 0 && iArr[0] == 0) {
                openGallery();
            } else {
                Toast.makeText(this, "Permission Denied", 0).show();
            }
        }
        super.onRequestPermissionsResult(i, strArr, iArr);
    }

    @Override
    public void onResume() {
        // The service flags are refreshed before the mode icon because refreshModeIcon reads
        // autoTranslate to choose its image.
        refreshServiceState();
        refreshModeIcon();
        super.onResume();
        // An open tip dialog means the user tried to switch translation on without every
        // permission. Here the switch is marked on in any case, and the overlay starts only if the
        // permission is now held. The dialog closes once both the overlay permission and the
        // accessibility service are present; otherwise it is redrawn with the current state.
        if (tipDialog.isShowing()) {
            refreshPermissionState();
            if (overlayGranted) {
                OverlayManager.INSTANCE.start(this);
            }
            translateIcon.setImageResource(R.drawable.translate_opened_bg);
            translateStateText.setText(getResources().getString(R.string.setting_opened_text));
            ShiciApplication.getInstance().translateOpen = true;
            if (overlayGranted && ShiciApplication.getInstance().languagesLoaded) {
                tipDialog.cancel();
            } else {
                tipDialog.refresh();
                tipDialog.showPermissions(overlayGranted, ShiciApplication.getInstance().languagesLoaded);
            }
        }
        // Visibility is changed only while overlayGranted is true; otherwise the button keeps
        // whatever visibility it had.
        if (overlayGranted) {
            if (!ShiciApplication.getInstance().languagesLoaded) {
                permissionButton.setVisibility(View.VISIBLE);
            } else {
                permissionButton.setVisibility(View.GONE);
            }
        }
        // The labels are re-read from the application object on every resume, so they show its
        // current pair whenever this screen comes back.
        leftLangText.setText(ShiciApplication.getInstance().leftLanguageName);
        rightLangText.setText(ShiciApplication.getInstance().rightLanguageName);
    }

    @Override
    public void onStop() {
        super.onStop();
        // These keys are the ones onCreate reads back, so the pair and the switch state carry over
        // to the next launch.
        Prefs.put(this, "translate_left_code", ShiciApplication.getInstance().leftLanguageCode);
        Prefs.put(this, "translate_left_name", ShiciApplication.getInstance().leftLanguageName);
        Prefs.put(this, "translate_right_code", ShiciApplication.getInstance().rightLanguageCode);
        Prefs.put(this, "translate_right_name", ShiciApplication.getInstance().rightLanguageName);
        Prefs.put(this, "translate_open", ShiciApplication.getInstance().translateOpen);
    }

    public final void openGallery() {
        // ACTION_PICK over MediaStore images. Request code 1 routes the result to the gallery
        // branch of onActivityResult.
        Intent intent = new Intent("android.intent.action.PICK", null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 1);
    }

    public final File createImageFile() throws IOException {
        // The pattern yields eight date digits, an underscore and six time digits, with no
        // extension. Only the app's Pictures directory is created here, not the file itself. The
        // method returns null if that storage is not mounted.
        String format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString());
        if (!file.exists()) {
            file.mkdir();
        }
        File file2 = new File(file, format);
        if (!"mounted".equals(EnvironmentCompat.getStorageState(file2))) {
            return null;
        }
        return file2;
    }

    public final Uri createImageUri() {
        if (Environment.getExternalStorageState().equals("mounted")) {
            // Inserts an empty image row and returns its URI for the camera to fill, using
            // external storage when it is mounted and internal storage otherwise. Because the row
            // exists before the capture, a cancelled capture has to delete it.
            return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        }
        return getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
    }

    public final void openCamera() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // Nothing happens on a device without any camera. If no URI can be built, the camera is
        // not launched and no result arrives.
        if (getPackageManager().hasSystemFeature("android.hardware.camera.any")) {
            Uri uri = null;
            if (isAndroidQ) {
                uri = createImageUri();
            } else {
                File file = null;
                try {
                    file = createImageFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (file != null) {
                    file.getAbsolutePath();
                    if (Build.VERSION.SDK_INT >= 24) {
                        uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file);
                    } else {
                        uri = Uri.fromFile(file);
                    }
                }
            }
            this.cameraUri = uri;
            Uri uri2 = this.cameraUri;
            if (uri2 != null) {
                // "output" is MediaStore.EXTRA_OUTPUT, and flag 2 is
                // FLAG_GRANT_WRITE_URI_PERMISSION, which lets the camera app write to this URI.
                intent.putExtra("output", uri2);
                intent.addFlags(2);
                startActivityForResult(intent, 0);
            }
        }
    }

    public final void applyLanguageExtra() {
        // Called from both onCreate and onNewIntent. The check on languagePicker skips the picker
        // if it has not been created yet.
        if (getIntent() != null && getIntent().getBooleanExtra("lan", false)) {
            LanguagePicker languagePicker2 = this.languagePicker;
            if (languagePicker2 != null) {
                languagePicker2.show(false, this);
            }
        }
    }

    @Override
    public void onLanguageChanged() {
        // Both names are read back from the application object rather than passed in by the
        // callback.
        leftLangText.setText(ShiciApplication.getInstance().leftLanguageName);
        rightLangText.setText(ShiciApplication.getInstance().rightLanguageName);
    }

    public void refreshPermissionState() {
        // All three flags start false and become true only when confirmed. Below API 23 overlays
        // need no runtime grant, so they count as granted. The service flags follow the same rule
        // as in refreshServiceState.
        overlayGranted = false;
        ShiciApplication.getInstance().languagesLoaded = false;
        ShiciApplication.getInstance().autoTranslate = false;
        if (Build.VERSION.SDK_INT >= 23) {
            if (Settings.canDrawOverlays(this)) {
                overlayGranted = true;
            }
        } else {
            overlayGranted = true;
        }
        if (ServiceUtil.isServiceRunning(this, AccessibilitySunService.class.getName())) {
            ShiciApplication.getInstance().languagesLoaded = true;
        }
        if (ServiceUtil.isServiceRunning(this, AudioCaptureService.class.getName())) {
            ShiciApplication.getInstance().autoTranslate = true;
        }
    }

    @Override
    public void refreshModeIcon() {
        // Shows the both-mode icon and sets launchCount to 2 only when interstitialPending and
        // autoTranslate are both true. Every other case gives the pin icon and 1; for example,
        // pending true with the audio service stopped gives pin and 1.
        if (ShiciApplication.getInstance().interstitialPending) {
            if (ShiciApplication.getInstance().autoTranslate) {
                modeIcon.setImageResource(R.drawable.mode_both_ic);
                ShiciApplication.getInstance().launchCount = 2;
            } else {
                modeIcon.setImageResource(R.drawable.mode_pin_ic);
                ShiciApplication.getInstance().launchCount = 1;
            }
        } else {
            modeIcon.setImageResource(R.drawable.mode_pin_ic);
            ShiciApplication.getInstance().launchCount = 1;
        }
    }
}
