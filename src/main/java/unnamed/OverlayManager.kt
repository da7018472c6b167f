/*
 * Keeps at most one floating button and one translation detail view as process-wide state in this
 * object. A click on the button goes to TranslateServiceToggle.refresh, which picks the mode from
 * ShiciApplication.launchCount. The accessibility path asks AccessibilitySunService to translate
 * the window or sends the user to settings. The other path starts AudioCaptureService and puts up
 * a fresh TranslateOverlay. prepare and reset start and stop the message loop on
 * ShiciApplication's adHandler.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.galravia.translate.AccessibilitySunService
import com.galravia.translate.AudioCaptureService
import com.galravia.translate.R
import com.galravia.translate.RecordScreenView
import com.galravia.translate.ShiciApplication

/**
 * Owns the floating button (RecordScreenView) and joins it to the two translation modes:
 * launchCount 1 reads the screen through AccessibilitySunService, launchCount 2 captures it through
 * AudioCaptureService. All windows are added through the application context's WindowManager.
 */
@SuppressLint("StaticFieldLeak")
object OverlayManager {

    /**
     * Null means no button is on screen; start and stop use it to add and remove the view exactly
     * once.
     */
    private var floatView: RecordScreenView? = null
    private var detailView: View? = null

    private fun windowManager(context: Context): WindowManager =
        context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    /**
     * Every overlay window is anchored top-left, so x and y are offsets from the screen's top-left
     * corner.
     */
    private fun overlayParams(width: Int, height: Int, flags: Int) = WindowManager.LayoutParams().apply {
        this.width = width
        this.height = height
        gravity = Gravity.TOP or Gravity.LEFT
        // From Android O, overlays drawn over other apps must use TYPE_APPLICATION_OVERLAY; older
        // versions take TYPE_PHONE.
        type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        else WindowManager.LayoutParams.TYPE_PHONE
        format = PixelFormat.RGBA_8888
        this.flags = flags
    }

    /** Adds the floating button once; a click on it runs one translation pass. */
    fun start(context: Context) {
        // Calling start again while the button is shown does nothing, so no second button is
        // stacked on top.
        if (floatView != null) return
        // Built on the application context so the static reference never holds an Activity.
        val view = RecordScreenView(context.applicationContext)
        val params = overlayParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        // With TOP|LEFT gravity this places the button 50 pixels below the top edge.
        params.y = 50
        view.setLayoutParams(params)
        view.setOnClickListener { TranslateServiceToggle.refresh(it.context) }
        windowManager(context).addView(view, params)
        floatView = view
    }

    fun stop(context: Context) {
        floatView?.let {
            windowManager(context).removeView(it)
            floatView = null
        }
    }

    /** Arms the auto pass loop: message 2 now, then message 1 every reloadIntervalSeconds. */
    fun prepare(context: Context) {
        ShiciApplication.getInstance().adHandler.sendEmptyMessage(2)
    }

    fun reset(context: Context) {
        ShiciApplication.getInstance().adHandler.removeMessages(1)
        // Both message types are removed, so neither a pending pass nor the next repeat is left
        // queued.
        ShiciApplication.getInstance().adHandler.removeMessages(2)
    }

    fun openLanguageSettings(context: Context) {
        val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
        // Needed because the context may be the application context, which can only start an
        // activity in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** A fresh TranslateOverlay for one capture pass; AudioCaptureService fills it. */
    fun showAudioOverlay(context: Context) {
        val manager = windowManager(context)
        TranslateOverlay.hideOverlay(manager)
        TranslateOverlay.showOverlay(context.applicationContext, manager)
    }

    fun showLongPressTranslate(context: Context) {
        FloatWindowHelper.show(context.applicationContext, windowManager(context))
    }

    /** Shows one text with its translation; any touch closes it. */
    fun showTranslation(context: Context, original: String?, translated: String?) {
        val manager = windowManager(context)
        // Only one detail view is kept: a previous one is taken down before the new one is added.
        detailView?.let { manager.removeView(it) }
        val view = View.inflate(context.applicationContext, R.layout.overlay_translation, null)
        view.findViewById<TextView>(R.id.overlay_translation_original)?.text = original
        view.findViewById<TextView>(R.id.overlay_translation_translated)?.text = translated
        // Returning true consumes the touch; the view removes itself and clears detailView so the
        // next call doesn't remove it a second time.
        view.setOnTouchListener { v, _ ->
            manager.removeView(v)
            detailView = null
            true
        }
        manager.addView(view, overlayParams(WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE))
        detailView = view
    }

    object TranslateServiceToggle {

        /** One translation pass in the current mode. */
        @JvmStatic
        fun refresh(context: Context) {
            // Any launchCount other than 1 takes the capture path, not only 2.
            if (ShiciApplication.getInstance().launchCount == 1) {
                val service = AccessibilitySunService.instance
                // When no service instance is available, the user is sent to the accessibility
                // settings instead of translating.
                if (service == null) openLanguageSettings(context) else service.translateWindow()
            } else {
                val intent = Intent(context, AudioCaptureService::class.java)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // On Android O and later the service must be started as a foreground service,
                    // which then has to call startForeground.
                    context.startForegroundService(intent)
                } else {
                    context.startService(intent)
                }
                showAudioOverlay(context)
            }
        }

        fun setFloatViewVisibility(visibility: Int) {
            floatView?.visibility = visibility
        }
    }
}
