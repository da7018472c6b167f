/*
 * Reads screen text on request, not on events. Once the system connects the service, it publishes
 * itself in instance. A caller then runs translateWindow, which walks the active window's node
 * tree depth first and gives each non-empty text, with its screen rectangle, to
 * TranslationOverlay. Results return through a main-thread handler, so the overlay is updated on
 * the UI thread.
 */
package com.galravia.translate

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import unnamed.TranslationOverlay

/**
 * Screen reading for launchCount 1. While connected it is kept in instance; a pass hands every
 * text of the active window to TranslationOverlay, whose results come back as message 2.
 */
class AccessibilitySunService : AccessibilityService() {

    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // Any other message code is ignored, and obj is cast without a check.
            if (msg.what == 2) {
                @Suppress("UNCHECKED_CAST")
                TranslationOverlay.showTranslations(msg.obj as List<String>)
            }
        }
    }

    override fun onServiceConnected() {
        super.onServiceConnected()
        instance = this
    }

    override fun onUnbind(intent: Intent?): Boolean {
        instance = null
        return super.onUnbind(intent)
    }

    /**
     * Events are not used; reading happens only when translateWindow is called.
     */
    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
    }

    override fun onInterrupt() {
    }

    /** One pass over the active window. */
    fun translateWindow() {
        val root = rootInActiveWindow ?: return
        addTexts(root, getSystemService(WINDOW_SERVICE) as WindowManager)
    }

    private fun addTexts(node: AccessibilityNodeInfo, manager: WindowManager) {
        val text = node.text
        if (!text.isNullOrEmpty()) {
            val bounds = Rect()
            node.getBoundsInScreen(bounds)
            TranslationOverlay.show(this, manager, bounds, text, handler)
        }
        // A parent is handled before its children, and a child that comes back null is skipped
        // along with its subtree.
        for (i in 0 until node.childCount) {
            node.getChild(i)?.let { addTexts(it, manager) }
        }
    }

    companion object {
        @JvmStatic
        var instance: AccessibilitySunService? = null
    }
}
