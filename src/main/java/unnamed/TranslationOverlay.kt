/*
 * Collects on-screen text regions into one full-screen overlay and replaces them with their
 * translations. show attaches a FloatAllTranView once and queues each region in translations.
 * Queuing the first region posts a 200 ms task, so regions that arrive within that delay form one
 * batch. The batch is translated either on the device or through a TranslateClient network call.
 * Both paths send a list of strings to the stored Handler as a message with what 2, and
 * showTranslations turns such a list into one text view per region. hide detaches the overlay and
 * empties the batch.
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
import androidx.appcompat.widget.AppCompatTextView
import com.google.gson.JsonArray
import com.google.gson.JsonPrimitive
import com.galravia.translate.AdActivity
import com.galravia.translate.FloatAllTranView
import com.galravia.translate.R
import com.galravia.translate.ShiciApplication
import com.galravia.translate.TransTextInfo
import retrofit2.Call
import retrofit2.Response

@SuppressLint("StaticFieldLeak")
object TranslationOverlay {

    private var overlay: ViewGroup? = null
    /**
     * Set only when a batch starts; until then it is null, and the callbacks' sendMessage calls
     * are skipped.
     */
    private var handler: Handler? = null
    private var anchorView: View? = null
    /**
     * Regions in arrival order. Entry i of any result list belongs to entry i here, both for
     * layout and for clicks.
     */
    private var translations: ArrayList<TransTextInfo> = ArrayList()

    /**
     * Only the first call, while no overlay is held, attaches the window; every call queues its
     * region.
     */
    fun show(context: Context, manager: WindowManager, rect: Rect, text: CharSequence, handler: Handler) {
        if (overlay == null) {
            val floatAllTranView = FloatAllTranView(context)
            floatAllTranView.mBackClick = OverlayCloseCallback(manager)
            overlay = floatAllTranView
            overlay?.findViewById<FrameLayout>(R.id.container)?.setOnTouchListener(OverlayTouchListener(manager))
            anchorView = overlay?.findViewById(R.id.father_rela)

            val params = WindowManager.LayoutParams().apply {
                x = 0
                y = 0
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
                gravity = Gravity.TOP or Gravity.LEFT
                type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                } else {
                    WindowManager.LayoutParams.TYPE_PHONE
                }
                format = PixelFormat.RGBA_8888
                // NOT_TOUCH_MODAL lets touches outside the window's area go to the windows behind
                // it; WATCH_OUTSIDE_TOUCH still reports them here as ACTION_OUTSIDE.
                flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
            }
            manager.addView(floatAllTranView, params)
        }
        addTextInfo(context, rect, text, handler)
    }

    private fun addTextInfo(context: Context, rect: Rect, sequence: CharSequence, handler: Handler) {
        // Only an empty batch schedules the task. For example, three regions added within 200 ms
        // produce one delayed run, which translates all three.
        if (translations.size == 0) {
            handler.postDelayed({ runDelayedTranslate(handler) }, 200)
        }

        val textInfo = TransTextInfo().apply {
            content = sequence.toString()
            left = rect.left
            right = rect.right
            // Both vertical edges move up by the status bar height; with a 24 px bar, a top of 300
            // is stored as 276. Left and right stay as given.
            bottom = rect.bottom - ScreenUtil.getStatusBarHeight(context)
            top = rect.top - ScreenUtil.getStatusBarHeight(context)
        }
        translations.add(textInfo)
    }

    /**
     * Keeps the handler for the later callbacks and maps zh-CN to zh for the lookup. Translation
     * stays on the device only if both codes are in languageNames and adsEnabled is set; otherwise
     * the network request is used.
     */
    private fun runDelayedTranslate(handler: Handler) {
        this.handler = handler

        var leftLanguageCode = ShiciApplication.getInstance().leftLanguageCode
        leftLanguageCode = if (leftLanguageCode == "zh-CN") "zh" else leftLanguageCode

        var rightLanguageCode = ShiciApplication.getInstance().rightLanguageCode
        rightLanguageCode = if (rightLanguageCode == "zh-CN") "zh" else rightLanguageCode

        if (ShiciApplication.getInstance().languageNames.contains(leftLanguageCode) &&
            ShiciApplication.getInstance().languageNames.contains(rightLanguageCode) &&
            ShiciApplication.getInstance().adsEnabled) {
            translateAll()
        } else {
            requestTranslation(handler)
        }
    }

    private fun requestTranslation(handler: Handler) {
        // Line breaks inside a region are dropped, so "Hello\nworld" is sent as "Helloworld". This
        // keeps them from adding entries when the reply is split on \n.
        val dataList = ArrayList<String>()
        for (transTextInfo in translations) {
            val content = transTextInfo.content
            dataList.add(content.replace("\n", ""))
            transTextInfo.count = 1
        }

        val translateCall = TranslateClient.getInstance().translate(dataList)
        translateCall.enqueue(TranslateCallback())
    }

    /**
     * Emptying translations means the next show starts a new batch and schedules a new delayed
     * task. The stored handler is kept.
     */
    private fun hide(manager: WindowManager?) {
        if (overlay != null) {
            manager?.removeView(overlay)
            overlay = null
            translations.clear()
        }
    }

    private fun translateAll() {
        var leftLanguageCode = ShiciApplication.getInstance().leftLanguageCode
        leftLanguageCode = if (leftLanguageCode == "zh-CN") "zh" else leftLanguageCode

        var rightLanguageCode = ShiciApplication.getInstance().rightLanguageCode
        rightLanguageCode = if (rightLanguageCode == "zh-CN") "zh" else rightLanguageCode

        val options = TranslatorOptions.Builder()
            .setSourceLanguage(leftLanguageCode)
            .setTargetLanguage(rightLanguageCode)
            .build()

        val translator = TranslatorFactory.getClient(options)
        val transList = translations.mapTo(ArrayList<Any?>()) { it.content }
        // A one-element array gives every listener one shared, changeable count. The listener that
        // raises it to transList.size, such as the third of three, closes the translator and sends
        // the list.
        val done = IntArray(1)
        // Each result is stored at its region's index; a failed task leaves the region's original
        // text there. A message is sent once every task has finished, failed ones included.
        for ((index, transTextInfo) in translations.withIndex()) {
            translator.translate(transTextInfo.content)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        transList[index] = task.result
                    } else {
                        val exception = task.exception
                        exception?.printStackTrace()
                    }
                    if (++done[0] == transList.size) {
                        translator.close()
                        val message = Message()
                        message.obj = transList
                        message.what = 2
                        handler?.sendMessage(message)
                    }
                }
        }
    }

    /**
     * Hides the anchor and places one text view per region. Each view is positioned by the
     * region's top and left and sized at least to its width and height: left 40, right 240, top
     * 276 and bottom 316 give margins 276 and 40, a minWidth of 200 and a minHeight of 40.
     */
    fun showTranslations(dataList: List<String>) {
        anchorView?.visibility = View.GONE
        if (translations.size == 0) {
            return
        }

        for (i in translations.indices) {
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            val frameLayout = View.inflate(
                ShiciApplication.getInstance().applicationContext,
                R.layout.frame_text_view,
                null
            )
            // Fewer results than regions ends the loop, so three regions with two results show
            // only the first two.
            if (i == dataList.size) {
                break
            }

            // The layout's root must be an AppCompatTextView, or this cast throws.
            val text = frameLayout as AppCompatTextView
            text.text = dataList[i]
            params.topMargin = translations[i].top
            params.leftMargin = translations[i].left
            text.gravity = Gravity.CENTER_VERTICAL
            text.minWidth = translations[i].right - translations[i].left
            text.minHeight = translations[i].bottom - translations[i].top
            frameLayout.setBackgroundColor(
                ColorCompat.getColor(ShiciApplication.getInstance().applicationContext, R.color.float_view_bg)
            )

            frameLayout.setOnClickListener { v -> onItemClick(i, dataList, v) }
            // Index 0 puts each new view before the container's existing children, so it is drawn
            // beneath them.
            overlay?.findViewById<FrameLayout>(R.id.container)?.addView(frameLayout, 0, params)
        }

        // Counts only the showings that had regions, because of the early return above; the touch
        // listener checks this counter for ads.
        ShiciApplication.getInstance().interstitialFrequency++
    }

    private fun onItemClick(index: Int, dataList: List<String>, v: View) {
        val content = translations[index].content
        OverlayManager.showTranslation(ShiciApplication.getInstance().applicationContext, content, dataList[index])
    }

    private class OverlayCloseCallback(private val manager: WindowManager) : FloatAllTranView.BackClickListener {

        override fun onBack() {
            hide(manager)
        }
    }

    private class OverlayTouchListener(private val manager: WindowManager) : View.OnTouchListener {

        /**
         * A counter that is a multiple of 3 (0, 3, 6 and so on) and no premium leads to an
         * interstitial: it is shown if already loaded, otherwise loading starts.
         */
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            // Only a touch's down counts: the cancel the closing window sends must not count again.
            if (event?.action != MotionEvent.ACTION_DOWN) return true
            hide(manager)

            if (ShiciApplication.getInstance().interstitialFrequency % 3 == 0 &&
                !ShiciApplication.getInstance().hasPremium) {
                if (ShiciApplication.getInstance().interstitialLoaded) {
                    AdActivity.start(true)
                } else {
                    ShiciApplication.getInstance().loadInterstitialAd()
                }
            }
            return true
        }
    }

    /**
     * Reads the first element of the reply as an array of arrays and joins the first string of
     * each. For example, [[["Hola\n"],["mundo"]]] becomes "Hola\nmundo" and is then split into
     * ["Hola", "mundo"].
     */
    private class TranslateCallback : ResponseCallback<JsonArray>() {

        override fun onResponse(call: Call<JsonArray>, response: Response<JsonArray>?) {
            try {
                // A null response or body throws here and ends in the catch below.
                val jsonArray = response!!.body()
                val text = jsonArray!![0] as JsonArray
                val buffer = StringBuffer()
                for (i in 0 until text.size()) {
                    val array = text[i] as JsonArray
                    buffer.append((array[0] as JsonPrimitive).asString)
                }

                val results = buffer.toString().split("\n")
                val message = Message()
                message.obj = results
                message.what = 2
                handler?.sendMessage(message)
            } catch (e: Exception) {
                e.printStackTrace()
                // A reply of another shape is treated as no reply.
                onFallback()
            }
        }

        /**
         * Sends each region's original text, so the overlay shows the untranslated content in
         * place of translations.
         */
        override fun onFallback() {
            val contentList = ArrayList<String?>()
            for (translation in translations) {
                contentList.add(translation.content)
            }

            val message = Message()
            message.obj = contentList
            message.what = 2
            handler?.sendMessage(message)
        }
    }
}
