/*
 * Full-size frame that holds the inflated float_translate_container layout and routes the back key
 * to BackClickListener.
 */
package com.galravia.translate

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

class FloatAllTranView(mContext: Context): FrameLayout(mContext) {
    private val context: Context = mContext
    var mBackClick: BackClickListener? = null
    init {
        initView()
    }
    fun initView(): Unit{
        val inflate: View = LinearLayout.inflate(context, R.layout.float_translate_container, null)
        addView(inflate)
    }

    /**
     * Both the down and the up event of a back press reach here, so onBack runs for each, and the
     * key is consumed even with no listener.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        if (event?.keyCode == KeyEvent.KEYCODE_BACK){
            mBackClick?.onBack()
        }else{
            return super.dispatchKeyEvent(event)
        }
        return true
    }

    interface BackClickListener{
        fun onBack()
    }
}
