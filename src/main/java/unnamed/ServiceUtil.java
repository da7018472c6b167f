/*
 * Checks whether a named service appears among the ActivityManager's running services, and opens
 * the system accessibility settings from an activity.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class ServiceUtil {

    /** Whether a service of the given class name is running, as the ActivityManager lists them. */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The match is on the full class name; from Android O getRunningServices lists only the
        // caller's own services, so only this app's services can be found.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /** Opens the system's accessibility settings, where the user turns the app's service on. */
    public static void openAccessibilitySettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
    }
}
