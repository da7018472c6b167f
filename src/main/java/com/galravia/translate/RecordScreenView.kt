/*
 * Shows a draggable floating icon in a system window and turns gestures on it into app actions.
 * One touch listener tells apart a long press (a timer posted to the main handler), a double tap
 * (two downs within 300 ms) and a drag (movement past the touch slop on both axes). Each outcome
 * reads flags from ShiciApplication to choose between language settings, ScreenActivity, audio
 * capture and overlays. The window position lives in layoutParams, which must be set with
 * setLayoutParams before the first drag because ACTION_MOVE dereferences it.
 */
package com.galravia.translate

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.abs
import unnamed.OverlayManager
import unnamed.RecordHelper
import unnamed.StoreHelper

class RecordScreenView(mContext: Context) : LinearLayout(mContext) {
    private val context: Context = mContext
    private var startX = 0
    private var startY = 50
    private var touchX = 0f
    private var touchY = 0f
    private var lastTapTime: Long = 0
    private var iconView: AppCompatImageView? = null
    private var longPressTask: LongPressRunnable? = null
    /**
     * Replaced in initViews by the system's scaled touch slop.
     */
    private var touchSlop = 5f
    private var layoutParams: WindowManager.LayoutParams? = null
    /**
     * Main-looper handler that runs and cancels the long-press task.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * True once the current gesture has become a drag; UP and CANCEL act only then.
     */
    private var mIsTouching = false
    private var windowManager: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    init {
        initViews()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initViews() {
        RecordHelper(context)
        iconView = AppCompatImageView(context)
        iconView?.setImageResource(R.mipmap.ic_short_v2)
        addView(iconView)
        val iconLayoutParams = iconView?.layoutParams
        iconLayoutParams?.width = StoreHelper.dpToPx(40f)
        iconLayoutParams?.height = StoreHelper.dpToPx(40f)
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop.toFloat()
        startX = 0
        startY = 50
        // Created once and reused, so postDelayed and removeCallbacks always refer to the same
        // runnable.
        longPressTask = LongPressRunnable(mIsTouching, this, context, iconView!!)
        iconView?.setOnTouchListener { view, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    mIsTouching = false
                    // touchX and touchY are stored 50 px past the down point, and isDragged adds
                    // the same 50 to the current position, so before the first move it measures
                    // plain distance from the down point.
                    touchX = event.rawX + 50f
                    touchY = event.rawY + 50f
                    if (!ShiciApplication.getInstance().getAutoReloadEnabled()) {
                        // The long-press task fires 300 ms after down unless a drag, a release or
                        // a second tap removes it. It is never scheduled while auto reload is enabled.
                        if (longPressTask != null) handler.postDelayed(longPressTask!!, 300)
                    }
                    // 处理双击事件
                    val tapCurrentTime = System.currentTimeMillis()
                    // lastTapTime is updated on every down, so quick taps chain: downs at 0, 200
                    // and 400 ms count as double taps at 200 and at 400.
                    val ClickDelay = tapCurrentTime - lastTapTime
                    if (ClickDelay < 300 && !ShiciApplication.getInstance().getAutoReloadEnabled()) {
                        if (longPressTask != null) handler.removeCallbacks(longPressTask!!)
                        // On the first launch a double tap either opens language settings or shows
                        // the banner and clicks the view with interval ads on. Later launches
                        // relaunch ScreenActivity or, with auto translate on, start audio capture.
                        if (ShiciApplication.getInstance().getLaunchCount() == 1) {
                            if (!ShiciApplication.getInstance().getLanguagesLoaded())
                                OverlayManager.openLanguageSettings(ShiciApplication.getInstance().getApplicationContext())
                            else {
                                ShiciApplication.getInstance().setBannerVisible(true)
                                ShiciApplication.getInstance().setIntervalAdEnabled(true)
                                performClick()
                            }
                        } else {
                            if (!ShiciApplication.getInstance().getAutoTranslate()) {
                                ScreenActivity.relaunch(true)
                            } else {
                                ShiciApplication.getInstance().setIntervalAdEnabled(true)
                                ShiciApplication.getInstance().setIntervalAdRunning(true)
                                val audioIntent = Intent(context, AudioCaptureService::class.java)
                                // startForegroundService exists only from API 26, so older
                                // versions use startService.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                                    context.startForegroundService(audioIntent);
                                } else {
                                    context.startService(audioIntent);
                                }
                                OverlayManager.showAudioOverlay(ShiciApplication.getInstance().getApplicationContext())
                            }
                        }
                    }
                    lastTapTime = tapCurrentTime
                    true
                }

                MotionEvent.ACTION_UP -> {
                    // A release within 300 ms of the down cancels the long press.
                    if (longPressTask != null) handler.removeCallbacks(longPressTask!!)
                    // A plain tap leaves mIsTouching false, so only the end of a drag reaches
                    // these actions.
                    if (mIsTouching) {
                        mIsTouching = false
                        // Restores the normal icon, which a first-launch drag swaps for ic_voice.
                        iconView?.setImageResource(R.mipmap.ic_short_v2)
                        if (ShiciApplication.getInstance().getLaunchCount() == 1) {
                            if (!ShiciApplication.getInstance().getLanguagesLoaded()) {
                                // 打开设置界面
                                OverlayManager.openLanguageSettings(ShiciApplication.getInstance().getApplicationContext())
                            } else {
                                ShiciApplication.getInstance().setBannerVisible(true)
                                // Unlike the double-tap path, the end of a drag leaves interval
                                // ads disabled.
                                ShiciApplication.getInstance().setIntervalAdEnabled(false)
                                performClick()
                            }
                        } else {
                            if (!ShiciApplication.getInstance().getAutoTranslate()) {
                                ScreenActivity.launch()
                            }
                        }
                    }
                    true
                }

                MotionEvent.ACTION_MOVE -> {
                    if (isDragged(event)) {
                        if (longPressTask != null) handler.removeCallbacks(longPressTask!!)
                        if (ShiciApplication.getInstance().getLaunchCount() == 1) {
                            iconView?.setImageResource(R.mipmap.ic_voice)
                        }
                        // The first move is measured from the real down point, without the 50.
                        if (!mIsTouching) {
                            touchX -= 50f
                            touchY -= 50f
                        }
                        mIsTouching = true
                        // 更新布局参数
                        layoutParams!!.x += (event.rawX - touchX).toInt()
                        layoutParams!!.y += (event.rawY - touchY).toInt()
                        touchX = event.rawX
                        touchY = event.rawY
                        if(null != windowManager){
                            windowManager.updateViewLayout(this@RecordScreenView, layoutParams)
                        }
                    }
                    true
                }

                MotionEvent.ACTION_CANCEL ->{
                    // CANCEL mirrors UP, so a drag interrupted by the system still restores the
                    // icon and runs the same actions.
                    if (longPressTask != null) handler.removeCallbacks(longPressTask!!)
                    if (mIsTouching) {
                        mIsTouching = false
                        iconView?.setImageResource(R.mipmap.ic_short_v2)
                        if (ShiciApplication.getInstance().getLaunchCount() == 1) {
                            if (!ShiciApplication.getInstance().getLanguagesLoaded()) {
                                // 打开设置界面
                                OverlayManager.openLanguageSettings(ShiciApplication.getInstance().getApplicationContext())
                            } else {
                                ShiciApplication.getInstance().setBannerVisible(true)
                                ShiciApplication.getInstance().setIntervalAdEnabled(false)
                                performClick()
                            }
                        } else {
                            if (!ShiciApplication.getInstance().getAutoTranslate()) {
                                ScreenActivity.launch()
                            }
                        }
                    }
                    true
                }
                else -> true
            }

        }
    }

    private fun isDragged(event: MotionEvent): Boolean {
        // Both axes must exceed the slop, so a purely horizontal or purely vertical move does not
        // count as a drag.
        return abs(event.rawX + 50f- touchX) > touchSlop && abs(event.rawY + 50f- touchY) > touchSlop;
    }

    fun setLayoutParams(params: WindowManager.LayoutParams) {
        layoutParams = params
    }

    /**
     * Fires any OnClickListener set on this layout rather than on the icon.
     */
    override fun performClick(): Boolean {
        return super.performClick()
    }

    class LongPressRunnable(
        mIsTouching: Boolean,
        linearLayout: LinearLayout,
        private val context: Context,
        imageView: AppCompatImageView
    ) : Runnable {
        /**
         * Posted 300 ms after a down and run on the main looper unless removed first; opens the
         * long-press translate overlay with the application context.
         */
        override fun run() {
            OverlayManager.showLongPressTranslate(ShiciApplication.getInstance().getApplicationContext())
        }
    }
}
