/*
 * Obtains screen-capture permission and hands it to AudioCaptureService. The activity can be
 * started from the application context, or for a result by another activity. On creation it asks
 * the system for a media projection. When that is granted, it starts the service with the grant
 * and sets two application flags. For any result it replies RESULT_OK and finishes.
 */
package com.galravia.translate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;

public class ScreenActivity extends Activity {

    public MediaProjectionManager projectionManager;

    /**
     * Starts from the application context, which needs FLAG_ACTIVITY_NEW_TASK because there is no
     * calling activity.
     */
    public static void launch() {
        Intent intent = new Intent(ShiciApplication.getInstance().getApplicationContext(), ScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ShiciApplication.getInstance().getApplicationContext().startActivity(intent);
    }

    /**
     * With isFinish true, it first finishes every tracked SunMainActivity, then starts this
     * activity exactly as launch does.
     */
    public static void relaunch(boolean isFinish) {
        if (isFinish) {
            for (Activity activity : ShiciApplication.getInstance().activities) {
                if (activity instanceof SunMainActivity) {
                    activity.finish();
                }
            }
        }
        Intent intent = new Intent(ShiciApplication.getInstance().getApplicationContext(), ScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ShiciApplication.getInstance().getApplicationContext().startActivity(intent);
    }

    public static void requestCapture(Activity activity) {
        // The caller receives request code 123 in its onActivityResult, and this activity always
        // replies RESULT_OK.
        activity.startActivityForResult(new Intent(activity, ScreenActivity.class), 123);
    }

    private static final int REQEST_MEDIA_PROJECTION = 234;

    /**
     * Below Lollipop, or when the service is unavailable, it returns without requesting anything.
     */
    public void requestProjection() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (projectionManager != null)
            startActivityForResult(projectionManager.createScreenCaptureIntent(), REQEST_MEDIA_PROJECTION);
        else {
            return;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQEST_MEDIA_PROJECTION) {
                // hand the projection grant to the capture service
                Intent intent = new Intent(this, AudioCaptureService.class);
                // The service receives the grant's result code and data intent as extras. On
                // Android O and later it must be started as a foreground service.
                intent.putExtra("resultCode", resultCode);
                intent.putExtra("data", data);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
                // Both application flags are set only when the projection request is granted.
                ShiciApplication.getInstance().autoTranslate = true;
                ShiciApplication.getInstance().interstitialPending = true;
            }
        }
        // Runs for every result, so callers see RESULT_OK even when the user declines.
        setResult(RESULT_OK);
        finish();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestProjection();
    }
}
