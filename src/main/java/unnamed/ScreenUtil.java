/*
 * Changes the status bar and system UI flags of an activity's window and reads screen and bar
 * sizes. Each flag change ORs into or masks out of the current visibility flags, so calls can be
 * combined in any order without undoing one another.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar and screen sizes. The status bar is drawn over the content, transparent, with light
 * (white) or dark icons.
 */
public class ScreenUtil {

    public static void setTransparentStatus(Activity activity) {
        Window window = activity.getWindow();
        // A translucent status bar overrides setStatusBarColor, and the color is drawn only while
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        // LAYOUT_FULLSCREEN lets content extend under the status bar; LAYOUT_STABLE keeps the
        // reported insets stable while the bars show or hide.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /** Dark icons, for a light background. */
    public static void setStatusBarLight(Activity activity) {
        // The light status bar flag exists from Android M; on older versions the icons stay as
        // they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /** Light icons, for a dark background. */
    public static void setStatusBarDark(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimen(context, "status_bar_height");
    }

    public static int getBottomBarHeight(Context context) {
        return getSystemDimen(context, "navigation_bar_height");
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    private static int getSystemDimen(Context context, String name) {
        // getIdentifier returns 0 when the system has no such dimen, and the height is then
        // reported as 0.
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
