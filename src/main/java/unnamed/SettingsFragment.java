/*
 * Builds the settings screen once and caches it. Its rows turn a timed auto-reload overlay on or
 * off, set its interval, flip an ads flag, open a feedback email or store listings, and launch
 * other activities. The state lives in fields of the ShiciApplication singleton
 * (autoReloadEnabled, reloadIntervalSeconds, adsEnabled, hasPremium), and the views only mirror
 * it. Turning auto-reload on requires overlay permission: checkOverlayPermission sets
 * hasOverlayPermission, and if it is false an OverlayDialog is shown. When
 * recheckOverlayPermission is called while that dialog is still showing, it starts the reload if
 * permission has since been granted.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.galravia.translate.R;
import com.galravia.translate.ShiciApplication;
import com.galravia.translate.SubActivity;
import com.galravia.translate.SunMainActivity;
import com.galravia.translate.TransDownLoadActivity;
import com.galravia.translate.TransWebActivity;
import com.galravia.translate.view.GameActivity;

public class SettingsFragment extends Fragment implements BannerAdHelper.AdListener2 {

    /**
     * Created in onCreateView, so recheckOverlayPermission must not be called before the view has
     * been inflated, or this is still null.
     */
    public OverlayDialog overlayDialog;
    public FrameLayout bannerContainer;
    public View rootView;
    /**
     * A read-only display of the interval in seconds; tapping it opens showCountDialog instead of
     * allowing typing.
     */
    public AppCompatEditText countInput;
    public AppCompatImageView permissionIcon;
    public ImageView toggleIcon;
    /**
     * Reset to false at the start of each checkOverlayPermission call, so it is only meaningful
     * right after that call.
     */
    public boolean hasOverlayPermission = false; //悬浮窗权限标志


    /**
     * On later calls, returns the cached rootView after detaching it from its previous parent,
     * because a View can have only one parent and re-adding it would throw IllegalStateException.
     * Listeners and icons are wired only on the first inflation.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        if(rootView!=null){
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }

        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        }


        overlayDialog = new OverlayDialog(requireActivity());

        rootView.findViewById(R.id.rl_set_timer).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showCountDialog();
            }
        });

        // 定时时间输入框
        countInput = rootView.findViewById(R.id.et_count);
        // With focus in touch mode disabled, no keyboard opens on tap, so every change must go
        // through the number dialog and its 2..10 clamp.
        countInput.setFocusableInTouchMode(false); // 禁止编辑
        countInput.clearFocus(); // 清除焦点
        countInput.setText(String.valueOf(ShiciApplication.getInstance().reloadIntervalSeconds));
        countInput.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showCountDialog();
            }
        });

        permissionIcon = rootView.findViewById(R.id.permission_icon);
        rootView.findViewById(R.id.rl_set_permission).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Branches on the shared application flag rather than on the icon, so the action
                // matches the real state even if the icon is stale.
                if (!ShiciApplication.getInstance().autoReloadEnabled) {
                    //关闭状态->开启
                    //开启
                    checkOverlayPermission();
                    if (!hasOverlayPermission) {
                        // In this branch the argument passed to the dialog is always false.
                        overlayDialog.showOverlayPermission(hasOverlayPermission);
                    } else {
                        startAutoReload();
                    }

                } else {
                    //开启状态->关闭
                    ShiciApplication.getInstance().autoReloadEnabled = false;
                    // Drops any queued messages with what code 1 from the shared handler, so
                    // nothing already scheduled under that code fires after auto-reload is turned
                    // off.
                    ShiciApplication.getInstance().adHandler.removeMessages(1);
                    permissionIcon.setImageResource(R.mipmap.ic_pause);
                    OverlayManager.INSTANCE.stop(requireActivity());

                }
            }
        });

        // Sets the icon's initial state; it must run after permissionIcon is looked up, or
        // updateAutoReloadState would dereference null.
        updateAutoReloadState();

        // Sizes the spacer row to the status bar height, so the rows below it start underneath the
        // status bar.
        rootView.findViewById(R.id.rl_set_skeleton).getLayoutParams().height = ScreenUtil.getStatusBarHeight(requireActivity());

        bannerContainer = rootView.findViewById(R.id.adView);


        rootView.findViewById(R.id.rl_set_removeAds).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // SunMainActivity shows its own popup; any other host (SettingActivity) gets a
                // popup of this fragment's own.
                if (ShiciApplication.getInstance().hasPremium) {
                    startActivity(new Intent(requireActivity(), SubActivity.class));
                } else {
                    (getActivity() instanceof SunMainActivity ? ((SunMainActivity) getActivity()).popupManager : new SessionHelper(requireActivity())).show();
                }

            }
        });

        toggleIcon = rootView.findViewById(R.id.ivIcon_set_remove);

        toggleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the shared adsEnabled flag and then repaints the icon from the new value,
                // for example true becomes false and shows ic_pause.
                ShiciApplication.getInstance().adsEnabled = !ShiciApplication.getInstance().adsEnabled;
                if (ShiciApplication.getInstance().adsEnabled) {
                    toggleIcon.setImageResource(R.mipmap.ic_run);
                } else {
                    toggleIcon.setImageResource(R.mipmap.ic_pause);
                }
            }
        });

        // Sets the initial icon from the same flag; unlike permissionIcon, it is not refreshed in
        // onResume.
        if (ShiciApplication.getInstance().adsEnabled) {
            toggleIcon.setImageResource(R.mipmap.ic_run);
        } else {
            toggleIcon.setImageResource(R.mipmap.ic_pause);
        }


        rootView.findViewById(R.id.rl_set_writeUs).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // ACTION_SENDTO with a mailto URI limits the matching handlers to email apps; the
                // subject comes from a string resource.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:feedback@mail.example"));
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.emailInter));
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.rl_set_sub).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (StoreHelper.isInstalled(StoreHelper.MARKET_PACKAGE)) {
                    Uri uri = Uri.parse("market://details?id=" + "com.example.subtitle");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    // 指定做哪个市场（GooglePlay）的处理
                    intent.setPackage(StoreHelper.MARKET_PACKAGE);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.subtitle"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });

        rootView.findViewById(R.id.rl_set_videoeditor).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Follows the same store-app-or-web fallback as the row above, for a different
                // listing.
                if (StoreHelper.isInstalled(StoreHelper.MARKET_PACKAGE)) {
                    Uri uri = Uri.parse("market://details?id=" + "com.example.videoediter");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    // 指定做哪个市场（GooglePlay）的处理
                    intent.setPackage(StoreHelper.MARKET_PACKAGE);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.videoediter"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });

        rootView.findViewById(R.id.rl_set_game).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent MIntent = new Intent(requireActivity(), GameActivity.class);
                startActivity(MIntent);
            }
        });

        rootView.findViewById(R.id.rl_set_translatewebide).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent MIntent = new Intent(requireActivity(), TransWebActivity.class);
                startActivity(MIntent);
            }
        });

        rootView.findViewById(R.id.rl_set_download).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(requireActivity(), TransDownLoadActivity.class));
            }
        });
        rootView.findViewById(R.id.rl_set_rateus).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Builds the link from the running app's own package name, so it points at this
                // app's listing without a hard-coded ID.
                if (StoreHelper.isInstalled(StoreHelper.MARKET_PACKAGE)) {
                    Uri uri = Uri.parse("market://details?id=" + ShiciApplication.getInstance().getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    // 指定做哪个市场（GooglePlay）的处理
                    intent.setPackage(StoreHelper.MARKET_PACKAGE);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + ShiciApplication.getInstance().getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });

        rootView.findViewById(R.id.rl_set_share).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens the same listing as the rate row, with the same store-app-or-web fallback.
                if (StoreHelper.isInstalled(StoreHelper.MARKET_PACKAGE)) {
                    Uri uri = Uri.parse("market://details?id=" + ShiciApplication.getInstance().getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    // 指定做哪个市场（GooglePlay）的处理
                    intent.setPackage(StoreHelper.MARKET_PACKAGE);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + ShiciApplication.getInstance().getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });

        rootView.findViewById(R.id.btn_set_watermarkout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // StoreHelper handles this row entirely, given the host activity.
                StoreHelper.openWatermarkRemover(requireActivity());
            }
        });
        return rootView;
    }

    // 权限检查
    public final void checkOverlayPermission() {
        // Clearing the flag first means that any path which does not grant permission leaves it
        // false.
        hasOverlayPermission = false;
        ShiciApplication.getInstance().languagesLoaded = false;
        ShiciApplication.getInstance().autoTranslate = false;
        // 悬浮窗权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(requireActivity())) {
                hasOverlayPermission = true;
            }
        } else {
            hasOverlayPermission = true;
        }

    }

    // 开启定时翻译
    public final void startAutoReload() {

        // Sets the shared flags before the overlay manager is prepared and started, in that order,
        // on the single OverlayManager instance.
        ShiciApplication.getInstance().translateOpen = false;
        ShiciApplication.getInstance().autoReloadEnabled = true;
        OverlayManager overlayManager = OverlayManager.INSTANCE;
        overlayManager.prepare(requireActivity());
        overlayManager.start(requireActivity());
        // The icon is updated only after the overlay has been started, so the icon shows ic_run
        // once start has been called.
        permissionIcon.setImageResource(R.mipmap.ic_run);
        ShiciApplication.getInstance().launchCount = 2;

    }

    // 显示定时时间设置窗口
    public final void showCountDialog() {
        // The field accepts only digits, so the parse below fails mainly on empty input or values
        // too large for an int.
        final AppCompatEditText input = new AppCompatEditText(requireActivity());
        input.setInputType(InputType.TYPE_CLASS_NUMBER); // 只允许输入数字

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(getResources().getString(R.string.set_timer));
        builder.setView(input);

        // confirm
        builder.setPositiveButton(getResources().getString(R.string.dialog_ok), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                dialog.dismiss();
                String inputResult = input.getText().toString();
                int result;
                // Parse failure falls back to 2, then the result is clamped to 2..10: "15" gives
                // 10, "0" gives 2, "5" stays 5, and "" or "99999999999" (NumberFormatException)
                // gives 2.
                try {
                    result = Integer.parseInt(inputResult);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = 2;
                }
                if (result < 2) {
                    result = 2;
                } else if (result > 10) {
                    result = 10;
                }

                // Writes the clamped value to the shared interval field and mirrors it in the
                // read-only field, so both always agree.
                ShiciApplication.getInstance().reloadIntervalSeconds = result;
                countInput.setText(String.valueOf(result));


            }
        });

        // cancel
        builder.setNegativeButton(getResources().getString(R.string.dialog_cancel), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // 显示弹窗
        builder.show();
    }

    /**
     * Does nothing unless the permission dialog is still on screen; if permission now holds, it
     * dismisses the dialog with cancel and runs startAutoReload, much like the enabling branch of
     * the click handler.
     */
    public void recheckOverlayPermission() {
        // 提示框仍在显示时重新检查权限，已授权则关闭提示框并开启
        if (overlayDialog.isShowing()) {
            checkOverlayPermission();
            if (hasOverlayPermission) {
                overlayDialog.cancel();
                startAutoReload();
            }
        }
    }

    /**
     * Callback from BannerAdHelper.AdListener2 that opens the subscription screen.
     */
    @Override
    public void openSubscription() {
        Intent MIntent = new Intent(requireActivity(), SubActivity.class);
        startActivity(MIntent);
    }


    @Override
    public void onResume() {
        super.onResume();
        updateAutoReloadState();
    }

    /**
     * Icon choice: autoReloadEnabled true shows ic_run, false shows ic_pause. This requires
     * permissionIcon, which is assigned in onCreateView.
     */
    public final void updateAutoReloadState() {
        if (ShiciApplication.getInstance().autoReloadEnabled) {
            permissionIcon.setImageResource(R.mipmap.ic_run);
        } else {
            permissionIcon.setImageResource(R.mipmap.ic_pause);
        }
    }
}
