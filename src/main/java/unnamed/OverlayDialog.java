/*
 * Builds one permission dialog in the constructor and reuses it for every show. Each show call
 * first sets every step's done mark or settings button from the state passed in, then shows the
 * same AlertDialog. showPermissions shows both rows, showOverlayPermission hides the accessibility
 * row, and refresh puts both steps back to not done. The buttons only open system settings; the
 * dialog never checks permissions itself, so callers pass the current state each time it is shown.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;

import com.galravia.translate.R;

/**
 * The permission steps floating translation needs: drawing over other apps and, for the
 * accessibility mode, the app's accessibility service. Each step shows as done or with a button
 * to its system settings page.
 */
public class OverlayDialog {

    /**
     * Views are looked up once from the inflated layout, and every later call changes these same
     * views, so a row's state persists until the next setStep.
     */
    public Activity activity;
    public AlertDialog dialog;
    public View accessibilityRow;
    public View overlayDone, overlayButton;
    public View accessibilityDone, accessibilityButton;

    public OverlayDialog(final Activity activity) {
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_overlay, null);
        accessibilityRow = view.findViewById(R.id.overlay_dialog_accessibility_row);
        overlayDone = view.findViewById(R.id.overlay_dialog_overlay_done);
        overlayButton = view.findViewById(R.id.overlay_dialog_overlay_button);
        accessibilityDone = view.findViewById(R.id.overlay_dialog_accessibility_done);
        accessibilityButton = view.findViewById(R.id.overlay_dialog_accessibility_button);
        overlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package: Uri opens the overlay setting for this app's own entry rather than
                // the list of all apps.
                activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + activity.getPackageName())));
            }
        });
        accessibilityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceUtil.openAccessibilitySettings(activity);
            }
        });
        dialog = new AlertDialog.Builder(activity).setView(view).create();
    }

    /** Both steps: the overlay permission and the accessibility service. */
    public void showPermissions(boolean overlayGranted, boolean accessibilityRunning) {
        setStep(overlayDone, overlayButton, overlayGranted);
        setStep(accessibilityDone, accessibilityButton, accessibilityRunning);
        // Set on each show because the dialog is shared; after showOverlayPermission hid the row,
        // it would otherwise stay hidden.
        accessibilityRow.setVisibility(View.VISIBLE);
        dialog.show();
    }

    /** The overlay permission step alone. */
    public void showOverlayPermission(boolean overlayGranted) {
        setStep(overlayDone, overlayButton, overlayGranted);
        accessibilityRow.setVisibility(View.GONE);
        dialog.show();
    }

    /** Sets every step back to not done, before it is shown again with the current state. */
    public void refresh() {
        setStep(overlayDone, overlayButton, false);
        setStep(accessibilityDone, accessibilityButton, false);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void cancel() {
        dialog.cancel();
    }

    /**
     * Exactly one of the pair is visible: granted true shows the done mark and removes the button
     * from layout, false does the reverse.
     */
    private static void setStep(View done, View button, boolean granted) {
        done.setVisibility(granted ? View.VISIBLE : View.GONE);
        button.setVisibility(granted ? View.GONE : View.VISIBLE);
    }
}
