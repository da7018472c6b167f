/*
 * Checks the permissions one by one and, at the first one not granted, requests the whole array at
 * once. The outcome arrives in the activity's onRequestPermissionsResult under requestCode. An
 * empty array returns true.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public class PermissionHelper {

    /** True when every permission is held; otherwise requests them all and returns false. */
    public static boolean checkAndRequest(Activity activity, int requestCode, String[] permissions) {
        for (String permission : permissions) {
            if (ColorCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return false;
            }
        }
        return true;
    }
}
