/*
 * Shows translated text as boxes laid over the screen positions where text was recognized, in a
 * full-screen overlay window held by this singleton. showOverlay adds the window once, and
 * prepareTranslation records each element's text and bounding box in textInfos and then translates
 * either on device, one task per element, or in a single remote request. Both paths post a Message
 * with what 4 and a list of strings, matched to textInfos by index, to the caller's Handler, and
 * showTranslations draws one box per element. hideOverlay removes the window and clears textInfos;
 * a touch or back press calls it.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PixelFormat
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.gson.JsonArray
import com.google.gson.JsonPrimitive
import com.galravia.translate.AdActivity
import com.galravia.translate.FloatAllTranView
import com.galravia.translate.R
import com.galravia.translate.ShiciApplication
import com.galravia.translate.TransTextInfo
import retrofit2.Call
import retrofit2.Response
import unnamed.OverlayManager.TranslateServiceToggle

/**
 * The object keeps view references in static fields, so the overlay view lives until hideOverlay
 * removes and drops it.
 */
@SuppressLint("StaticFieldLeak")
object TranslateOverlay {
    /**
     * Non-null exactly while the window is added: showOverlay adds only when this is null and
     * hideOverlay nulls it, so the window is never added twice.
     */
    private var overlayView: ViewGroup? = null
    private var innerView: View? = null
    /**
     * One entry per recognized element; index i of any result list belongs to textInfos[i]. It
     * grows with each prepareTranslation and is emptied only by hideOverlay.
     */
    private val textInfos = ArrayList<TransTextInfo>()

    /**
     * Reads 0 while no overlay exists.
     */
    val overlayHeight: Int
        get() = overlayView?.measuredHeight ?: 0

    /**
     * The per-element tasks from translateOnDevice each put their result at their element's index
     * of originalTranslations, which starts with the original texts; done counts finished tasks.
     */
    private fun onTaskComplete(originalTranslations: ArrayList<String>, handler: Handler, task: Task<String>, index: Int, done: IntArray) {
        if (task.isSuccessful) {
            originalTranslations[index] = task.result
            // done is a one-element array shared by all listeners, so with three elements the
            // message goes out when the third task finishes, in whatever order they complete.
            if (++done[0] == originalTranslations.size) {
                val message = Message()
                message.obj = originalTranslations
                message.what = 4
                handler.sendMessage(message)
            }
        } else {
            val e = task.exception
            e?.printStackTrace()
            // A failed or cancelled element keeps its original text as its result.
            onTaskComplete(originalTranslations, handler, Tasks.forResult(originalTranslations[index]), index, done)
        }
    }

    /**
     * Shows one element's original text beside its translation; an index past either list returns
     * without showing anything.
     */
    fun onItemClick(index: Int, datas: List<String>, view: View?) {
        if (index >= textInfos.size || index >= datas.size) {
            return
        }
        OverlayManager.showTranslation(
            ShiciApplication.getInstance().applicationContext,
            textInfos[index].content, datas[index]
        )
    }

    fun showOverlay(context: Context, windowManager: WindowManager) {
        // Passes 8, the value of View.GONE, and hideOverlay later passes 0, the value of
        // View.VISIBLE.
        TranslateServiceToggle.setFloatViewVisibility(8)
        if (overlayView == null) {
            overlayView = FloatAllTranView(context).apply {
                this.mBackClick = BackClickListener(windowManager)
            }
            // Touching the container area dismisses the overlay through OverlayTouchListener.
            overlayView?.findViewById<FrameLayout>(R.id.container)?.setOnTouchListener(
                OverlayTouchListener(windowManager))
            innerView = overlayView?.findViewById(R.id.top_btn)
            val wmLayoutParams = WindowManager.LayoutParams()
            wmLayoutParams.x = 0
            wmLayoutParams.y = 0
            wmLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            wmLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
            // On API 28 and later the window may extend into a display cutout on the short edges,
            // so boxes line up with full-screen coordinates.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                wmLayoutParams.layoutInDisplayCutoutMode = android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
            // Neither FLAG_NOT_FOCUSABLE nor FLAG_NOT_TOUCHABLE is set, so the window takes focus
            // and touches.
            wmLayoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
            wmLayoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            wmLayoutParams.gravity = Gravity.LEFT or Gravity.TOP
            // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlay windows; older
            // versions use TYPE_PHONE.
            if (Build.VERSION.SDK_INT >= 26) {
                wmLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                wmLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE
            }
            wmLayoutParams.format = PixelFormat.RGBA_8888
            windowManager.addView(overlayView, wmLayoutParams)
        }
    }

    /**
     * Does nothing when no overlay is shown; otherwise it removes the window and forgets the
     * recorded elements.
     */
    fun hideOverlay(windowManager: WindowManager) {
        overlayView?.also {
            windowManager.removeView(it)
            overlayView = null
            textInfos.clear()
            TranslateServiceToggle.setFloatViewVisibility(0)
        }
    }

    fun translateOnDevice(handler: Handler) {
        val f = ShiciApplication.getInstance().leftLanguageCode
        // zh-CN is mapped to zh before building the translator options, and any other code passes
        // through unchanged; prepareTranslation maps codes the same way.
        val leftLanguageCode = if (f == "zh-CN") "zh" else f
        val g = ShiciApplication.getInstance().rightLanguageCode
        val rightLanguageCode = if (g == "zh-CN") "zh" else g
        val t = TranslatorOptions.Builder().apply {
            setSourceLanguage(leftLanguageCode)
            setTargetLanguage(rightLanguageCode)
        }.build()
        val translator = TranslatorFactory.getClient(t)
        // Starts as each element's raw content, newlines included, so a failed task leaves that
        // element's own text in its slot.
        val originalTranslations = textInfos.mapTo(ArrayList()) { it.content }
        val done = IntArray(1)
        for ((index, textInfo) in textInfos.withIndex()) {
            // index is captured per iteration, so each result lands in its own slot whatever the
            // completion order.
            translator.translate(textInfo.content).addOnCompleteListener {
                onTaskComplete(originalTranslations, handler, it, index, done)
                // The translator is closed once every element is done.
                if (done[0] == originalTranslations.size) translator.close()
            }
        }
    }

    class OverlayTouchListener(private val windowManager: WindowManager) : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            // Any touch on the container dismisses the overlay, and returning true consumes it.
            // Only its down counts: the cancel the closing window sends must not count again.
            if (event?.action != MotionEvent.ACTION_DOWN) return true
            hideOverlay(windowManager)
            // After closing, an ad step runs only when interstitialFrequency is a multiple of
            // three (0, 3, 6…), premium is off and autoReloadEnabled is off; showTranslations
            // raises the count.
            if (ShiciApplication.getInstance().interstitialFrequency % 3 == 0 && !ShiciApplication.getInstance().hasPremium && !ShiciApplication.getInstance().autoReloadEnabled) {
                // A loaded interstitial is shown through AdActivity; otherwise one is loaded for a
                // later turn.
                if (ShiciApplication.getInstance().interstitialLoaded) {
                    AdActivity.start(true)
                } else {
                    ShiciApplication.getInstance().loadInterstitialAd()
                }
            }
            return true
        }
    }

    class BackClickListener(private val windowManager: WindowManager) : FloatAllTranView.BackClickListener {
        override fun onBack() {
            // Closes through the view's back callback, without the ad step the touch path runs.
            hideOverlay(windowManager)
        }
    }

    fun prepareTranslation(data: List<RecognizedText.TextElement>, handler: Handler) {
        // Empty input returns before textInfos changes, so no message reaches the handler.
        if (data.isEmpty()) {
            return
        }
        val original = ArrayList<String>()
        // Builds two lists in step: original, with newlines turned into spaces, for the remote
        // request, and textInfos, keeping the raw text and bounding box.
        for (text in data) {
            var ori = text.text
            if (ori.contains("\n")) {
                ori = ori.replace("\n", " ")
            }
            original.add(ori)
            // An element without a box throws here, after earlier elements have already been added
            // to textInfos.
            val boundingBox: Rect = text.boundingBox!!
            val textInfo = TransTextInfo()
            textInfo.content = text.text
            textInfo.left = boundingBox.left
            textInfo.top = boundingBox.top
            textInfo.right = boundingBox.right
            textInfo.bottom = boundingBox.bottom
            textInfos.add(textInfo)
        }
        val f = ShiciApplication.getInstance().leftLanguageCode
        val leftLanguageCode = if (f == "zh-CN") "zh" else f
        val g = ShiciApplication.getInstance().rightLanguageCode
        val rightLanguageCode = if (g == "zh-CN") "zh" else g
        // The on-device path runs only when both mapped codes are in languageNames and adsEnabled
        // is set; for example, left zh-CN and right en are checked as zh and en. Otherwise all
        // texts go to TranslateClient in one call.
        if (ShiciApplication.getInstance().languageNames.contains(leftLanguageCode) && ShiciApplication.getInstance().languageNames.contains(rightLanguageCode) && ShiciApplication.getInstance().adsEnabled) {
            translateOnDevice(handler)
        } else {
            TranslateClient.getInstance().translate(original).enqueue(TranslateCallback(handler))
        }
    }

    /**
     * Both outcomes end with a what-4 message, and a null handler drops it.
     */
    class TranslateCallback(private val handler: Handler?) : ResponseCallback<JsonArray>() {
        override fun onResponse(call: Call<JsonArray>, response: Response<JsonArray>?) {
            try {
                // Expects the body's first item to be an array of pieces whose first items are
                // strings. For [[["Hola\n",…],["mundo",…]],…] the joined text "Hola\nmundo" splits
                // into ["Hola","mundo"]. Any other shape, or a null response or body, throws and
                // lands in the catch.
                val array = response!!.body()!!.get(0) as JsonArray
                val translated = StringBuffer()
                val len = array.size()
                // An empty array gives an empty string, which split turns into one empty item.
                if (len > 0) {
                    var i = 0
                    do {
                        translated.append(((array.get(i) as JsonArray).get(0) as JsonPrimitive).asString)
                        i++
                    } while (i < len)
                }
                val content = translated.toString()
                val translateContent = content.split("\n")
                val message = Message()
                message.obj = translateContent
                message.what = 4
                handler?.sendMessage(message)
            } catch (e: Exception) {
                e.printStackTrace()
                // A reply of another shape is treated as no reply.
                onFallback()
            }
        }

        /**
         * Sends each element's untranslated content, read from textInfos at call time, so every
         * box shows its own text.
         */
        override fun onFallback() {
            val content = ArrayList<String>()
            for (textInfo in textInfos) {
                content.add(textInfo.content)
            }
            val message = Message()
            message.obj = content
            message.what = 4
            handler?.sendMessage(message)
        }
    }

    fun showTranslations(datas: List<String>) {
        // innerView is hidden before the checks, so it disappears even when nothing is drawn.
        innerView?.visibility = View.GONE
        if (overlayView == null) {
            return
        }
        if (datas.isEmpty()) {
            return
        }
        // Draws one box per element and stops when datas runs out; extra datas entries are
        // ignored. For example, three elements with two translations draw two boxes.
        for ((i, _) in textInfos.listIterator().withIndex()) {
            val layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // The layout's root view is cast to AppCompatTextView below.
            val view = LinearLayout.inflate(ShiciApplication.getInstance().applicationContext, R.layout.trans_text, null)
            if (i == datas.size) {
                break
            }
            val textView = view as AppCompatTextView
            textView.text = datas[i]
            // The box (10,20,110,60) gives topMargin 20 and leftMargin 10, with minWidth 100 and
            // minHeight 40, so the text covers at least the recognized area.
            layoutParams.topMargin = textInfos[i].top
            layoutParams.leftMargin = textInfos[i].left
            textView.gravity = Gravity.CENTER_VERTICAL
            textView.minWidth = textInfos[i].right - textInfos[i].left
            textView.minHeight = textInfos[i].bottom - textInfos[i].top
            textView.setBackgroundColor(
                ColorCompat.getColor(
                    ShiciApplication
                        .getInstance().applicationContext,
                    R.color.colorPrimary
                )
            )
            // i is captured per box, so a click shows the pair for that element.
            textView.setOnClickListener { view -> onItemClick(i, datas, view) }
            overlayView?.findViewById<FrameLayout>(R.id.container)?.addView(textView, layoutParams)
        }
        // Counted once per drawn result set, including ones cut short; the early returns above
        // skip it.
        ShiciApplication.getInstance().interstitialFrequency++
    }
}
