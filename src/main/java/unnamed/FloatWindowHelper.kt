/*
 * Shows a full-screen menu window over other apps and sends its buttons to activities or to the
 * translation services. One inflated view is held in overlayView. show attaches it only when none
 * is held, and hide detaches it and clears the field, so both calls need the same WindowManager.
 * Every button handler starts its target and then calls hide. Any touch that reaches the container
 * also closes the menu. Both the status label and the float button branch on the application's
 * launchCount.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.galravia.translate.AudioCaptureService
import com.galravia.translate.R
import com.galravia.translate.ScreenActivity
import com.galravia.translate.ShiciApplication
import com.galravia.translate.SunMainActivity
import com.galravia.translate.TransActivity

@SuppressLint("StaticFieldLeak")
object FloatWindowHelper {

    /**
     * Non-null exactly while the menu is attached; show and hide both test it, so repeated calls
     * to either one do nothing.
     */
    private var overlayView: ViewGroup? = null
    private var statusText: AppCompatTextView? = null

    fun show(context: Context, manager: WindowManager) {
        if (overlayView == null) {
            val view = View.inflate(context, R.layout.float_window, null) as ViewGroup
            overlayView = view

            view.findViewById<ConstraintLayout>(R.id.container)
                ?.setOnTouchListener(DismissTouchListener(manager))

            view.findViewById<LinearLayout>(R.id.main)
                ?.setOnClickListener { v -> onMainClick(context, manager, v) }

            // Must be assigned before updateStatusText, which writes through this field and would
            // do nothing while it is null.
            statusText = view.findViewById(R.id.status)

            updateStatusText(context)

            view.findViewById<LinearLayout>(R.id.trans)
                ?.setOnClickListener { v -> onTranslateClick(context, manager, v) }
            view.findViewById<LinearLayout>(R.id.sun_main)
                ?.setOnClickListener { v -> onSunMainClick(context, manager, v) }
            view.findViewById<LinearLayout>(R.id.sun_y)
                ?.setOnClickListener { v -> onSunYClick(context, manager, v) }
            view.findViewById<LinearLayout>(R.id.switch_model)
                ?.setOnClickListener { v -> onFloatButtonClick(context, manager, v) }

            // The window fills the screen from the top-left corner. It uses the overlay window
            // type from Android O on and TYPE_PHONE on earlier versions.
            val params = WindowManager.LayoutParams().apply {
                x = 0
                y = 0
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
                gravity = Gravity.TOP or Gravity.LEFT
                type =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    else WindowManager.LayoutParams.TYPE_PHONE
                format = PixelFormat.RGBA_8888
                // Neither FLAG_NOT_FOCUSABLE nor FLAG_NOT_TOUCH_MODAL is set, so the window can
                // take focus and receives every touch within its full-screen area.
                flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            }
            manager.addView(view, params)
        }
    }

    /**
     * Removes the view only if one is held and then clears the field, so a later show inflates a
     * new menu.
     */
    fun hide(manager: WindowManager) {
        if (overlayView != null) {
            manager.removeView(overlayView)
            overlayView = null
        }
    }

    /**
     * A launchCount of exactly 2 shows open_translation; any other value, such as 1 or 3, shows
     * close_translation.
     */
    private fun updateStatusText(context: Context) {
        if (ShiciApplication.getInstance().launchCount == 2) {
            statusText?.text = context.resources.getString(R.string.open_translation)
        } else {
            statusText?.text = context.resources.getString(R.string.close_translation)
        }
    }

    /**
     * With launchCount 1, the language settings open if languages are not loaded yet; otherwise
     * the banner and interval-ad flags are set and the service toggle is refreshed. With any other
     * count, ScreenActivity is relaunched if auto-translate is off; otherwise both interval-ad
     * flags are set, the audio capture service starts and the audio overlay is shown. Every branch
     * then closes the menu.
     */
    private fun onFloatButtonClick(context: Context, manager: WindowManager, v: View) {
        if (ShiciApplication.getInstance().launchCount == 1) {
            if (!ShiciApplication.getInstance().languagesLoaded) {
                OverlayManager.openLanguageSettings(ShiciApplication.getInstance().applicationContext)
            } else {
                ShiciApplication.getInstance().isBannerVisible = true
                ShiciApplication.getInstance().isIntervalAdEnabled = true
                OverlayManager.TranslateServiceToggle.refresh(context)
            }
        } else {
            if (!ShiciApplication.getInstance().isAutoTranslate) {
                ScreenActivity.relaunch(true)
            } else {
                ShiciApplication.getInstance().isIntervalAdEnabled = true
                ShiciApplication.getInstance().isIntervalAdRunning = true
                val captureIntent = Intent(context, AudioCaptureService::class.java)
                // From Android O on, startForegroundService is used, and the started service must
                // then call startForeground itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(captureIntent)
                } else {
                    context.startService(captureIntent)
                }
                OverlayManager.showAudioOverlay(ShiciApplication.getInstance().applicationContext)
            }
        }
        hide(manager)
    }

    /**
     * onMainClick and onSunMainClick both start the main activity and then close the menu.
     */
    private fun onMainClick(context: Context, manager: WindowManager, v: View) {
        SunMainActivity.startMainActivity(context)
        hide(manager)
    }

    private fun onTranslateClick(context: Context, manager: WindowManager, v: View) {
        TransActivity.startTransActivity(context)
        hide(manager)
    }

    private fun onSunMainClick(context: Context, manager: WindowManager, v: View) {
        SunMainActivity.startMainActivity(context)
        hide(manager)
    }

    private fun onSunYClick(context: Context, manager: WindowManager, v: View) {
        SunMainActivity.startMainActivityWithLanguage(context)
        hide(manager)
    }

    /**
     * Consumes every touch event of any action and closes the menu; after the first event, hide
     * finds no view and does nothing.
     */
    class DismissTouchListener(private val manager: WindowManager) : View.OnTouchListener {

        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            hide(manager)
            return true
        }
    }
}
