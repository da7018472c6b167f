/*
 * Builds a horizontal row of tabs from BottomMenuItem entries and keeps one of them selected.
 * Callers append items with addMenuItems, may set a position with setPendingIndex, then call
 * rebuildItems, which inflates one weighted view per item and applies that pending selection.
 * currentIndex holds a list position, while selectedIndex holds the chosen item's own index value.
 * Clicks only report to TabSelectedListener; the visible selection changes through
 * selectItemByIndex or applyPendingSelection, which flip isSelected and bounce the new icon.
 */
package com.galravia.translate

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import java.io.Serializable
import unnamed.ColorCompat

class BottomNavigationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val ANIM_DURATION = 300L
        /**
         * StateListDrawable uses the first entry whose states match, so order matters: not-enabled
         * first, then selected, and the empty array last as the fallback that matches any state.
         */
        private val TEXT_COLOR_STATE = arrayOf(
            intArrayOf(-android.R.attr.state_enabled),
            intArrayOf(android.R.attr.state_selected),
            intArrayOf()
        )
    }

    private val menuItems = mutableListOf<BottomMenuItem>()
    private val itemViews = mutableListOf<View>()

    /**
     * Slots follow TEXT_COLOR_STATE order: 0 disabled, 1 selected, 2 normal.
     */
    private val colors = IntArray(3).apply {
        this[0] = ColorCompat.getColor(context, R.color.bottom_color_disable)
        this[1] = ColorCompat.getColor(context, R.color.bottom_color_selected)
        this[2] = ColorCompat.getColor(context, R.color.bottom_color_normal)
    }

    private var lastClickTime = 0L
    var tabSelectedListener: TabSelectedListener? = null

    var currentIndex = -1
    private var selectedIndex = -1
    /**
     * A list position applied by rebuildItems; -1 turns that automatic selection off.
     */
    private var pendingIndex  = 0
    var textSizeV = 12f
    private var textTypeFace = Typeface.defaultFromStyle(Typeface.NORMAL)
    private var scaleAnimator: ValueAnimator? = null

    /**
     * Takes effect only after rebuildItems has created views, and replaces all padding of the
     * first item view with left padding alone.
     */
    fun setStartViewPadding(left: Int) {
        if (itemViews.size > 0){
            itemViews[0].setPadding(left,0,0,0)
        }
    }


    fun addMenuItems(items: ArrayList<BottomMenuItem>) = apply {
        menuItems.addAll(items)
    }

    /**
     * Changes only views that already exist; views inflated by a later rebuildItems keep the size
     * from their layout.
     */
    fun setTextSize(size: Float) {
        itemViews.forEach { view ->
           view.findViewById<AppCompatTextView>(R.id.bottom_menu_item_title).textSize = size
        }
    }

    @Suppress("UNUSED")
    fun setTextTypeStyle(typeface: Typeface) {
    }



    fun setIconColors(disabledColor: Int, selectedColor: Int) {
        colors[1] = ColorCompat.getColor(context, selectedColor)
        colors[0] = ColorCompat.getColor(context, disabledColor)
    }

    /**
     * Takes an item's index value, not a list position, and an unknown value leaves everything
     * unchanged. Unlike applyPendingSelection, it does not notify the listener.
     */
    fun selectItemByIndex(index: Int) {
        val position = findItemPosition(index)
        if (position == -1) return

        updateSelection(position, currentIndex)
        currentIndex = position
        selectedIndex = menuItems[position].index
    }

    private fun findItemPosition(index: Int): Int {
        return menuItems.indexOfFirst { it.index == index }
    }

    /**
     * Removing the old views first lets this run again after more items are added without
     * duplicating tabs. Width 0 with a weight splits the row by weight: weights 1, 1 and 2 give
     * 25%, 25% and 50%.
     */
    fun rebuildItems() {
        orientation = HORIZONTAL
        removeAllViews()
        itemViews.clear()

        menuItems.forEachIndexed { idx, item ->
            val view = createItemView(idx, item)
            itemViews.add(view)
            addView(view, LayoutParams(0, LayoutParams.MATCH_PARENT, item.viewWeight))
        }

        invalidate()
        applyPendingSelection()
    }

    /**
     * SLICE items get their own layout, while NORMAL and CENTER share the normal one. The view is
     * inflated unattached so rebuildItems can add it with weighted LayoutParams.
     */
    private fun createItemView(index: Int, item: BottomMenuItem): View = with(context) {
        val layout = if (item.viewType == BottomMenuItemType.SLICE)
            R.layout.bmnv_slice_left_item else R.layout.bottom_menu_normal_item

        val view = LayoutInflater.from(context).inflate(layout, this@BottomNavigationView, false)
        val menuIv: AppCompatImageView = view.findViewById(R.id.iconIv)

        val states = StateListDrawable().apply {
            // Without an enableId no disabled state is added, so a disabled item shows its
            // selected or normal icon.
            item.enableId?.let { enableId ->
                addState(
                    TEXT_COLOR_STATE[0],
                    ColorCompat.getDrawable(
                        menuIv.context,
                        enableId
                    )
                )
            }
            addState(
                TEXT_COLOR_STATE[1],
                ColorCompat.getDrawable(
                    menuIv.context,
                    item.selectIconId
                )
            )
            addState(
                TEXT_COLOR_STATE[2],
                ColorCompat.getDrawable(
                    menuIv.context,
                    item.iconId
                )
            )
        }

        menuIv.setImageDrawable(states)
        view.setOnClickListener {
            onItemClick(index, item, it)
        }

        view
    }

    /**
     * Does not move the selection itself. A click on the current position reports a reselect.
     * Otherwise the new item's index is reported first, then the previous selectedIndex, which is
     * -1 if nothing was selected yet.
     */
    private fun onItemClick(index: Int, item: BottomMenuItem, view: View) {
        tabSelectedListener?.let { listener ->
            if (currentIndex == index) {
                listener.onTabReselected(item.index)
            } else {
                listener.onTabSelected(item.index)
                listener.onTabUnselected(selectedIndex)
            }
            lastClickTime = System.currentTimeMillis()
        }
    }

    private fun startBounceAnimation(view: View) {
        // One animator is shared by all tabs, and cancelling the previous one triggers
        // ScaleAnimatorListener, which resets that icon to scale 1.
        scaleAnimator?.cancel()
        // Scale runs 0.8, 1.0, 1.2, 1.0 over 300 ms, ending at normal size.
        scaleAnimator = ValueAnimator.ofFloat(0.8f, 1.0f, 1.2f, 1.0f).apply {
            duration = ANIM_DURATION
            addUpdateListener { updateIconScale(view, it) }
            addListener(ScaleAnimatorListener(view))
            start()
        }
    }

    fun applyPendingSelection() {
        // -1 means nothing to apply. At least one menu item is needed, since
        // menuItems[currentIndex] is read after the range check; an out-of-range value such as 7
        // with 5 items falls back to 0.
        if (pendingIndex == -1) return

        // 1. Validate pendingIndex
        if (pendingIndex < 0 || pendingIndex >= menuItems.size) {
            pendingIndex = 0
        }

        // 2. Update selection state
        updateSelection(pendingIndex, currentIndex)
        currentIndex = pendingIndex
        selectedIndex = menuItems[currentIndex].index

        // 3. Notify listener
        tabSelectedListener?.onTabSelected(selectedIndex)
    }


    fun setPendingIndex(index: Int): BottomNavigationView{
        this.pendingIndex = index;
        return this
    }

    private fun updateIconScale(iconIv: View, animator: ValueAnimator) {
        iconIv.scaleX = animator.animatedValue as Float
        iconIv.scaleY = animator.animatedValue as Float
    }

    /**
     * prevIndex -1 is skipped, and when position equals prevIndex the tab stays selected while the
     * bounce replays.
     */
    private fun updateSelection(position: Int, prevIndex: Int) {
        // Handle current selection
        if (position in itemViews.indices) {
            itemViews[position].apply {
                isSelected = true
                findViewById<View>(R.id.iconIv).also { startBounceAnimation(it) }
            }
        }

        // Handle previous selection (avoid double deselection)
        if (prevIndex in itemViews.indices && prevIndex != position) {
            itemViews[prevIndex].isSelected = false
        }
    }

    private class ScaleAnimatorListener(private val view: View) : Animator.AnimatorListener {
        override fun onAnimationEnd(animation: Animator) {}
        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {
            animation.addListener(ResetScaleListener(view))
        }

        override fun onAnimationCancel(animation: Animator) = ResetScaleListener(view).onAnimationCancel(animation)
    }

    private class ResetScaleListener(private val view: View) : Animator.AnimatorListener {
        override fun onAnimationEnd(animation: Animator) {}
        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}

        override fun onAnimationCancel(animation: Animator) {
            view.scaleX = 1f
            view.scaleY = 1f
        }
    }

    data class BottomMenuItem(
        val index: Int,
        var iconId: Int = 0,
        var selectIconId: Int = 0,
        var enableId: Int? = null,
        val viewType: BottomMenuItemType = BottomMenuItemType.NORMAL,
        val viewWeight: Float = 1f
    ) : Serializable

    enum class BottomMenuItemType {
        NORMAL, CENTER, SLICE
    }

    interface TabSelectedListener {
        fun onTabSelected(index: Int)
        fun onTabReselected(index: Int)
        fun onTabUnselected(index: Int)
    }
}
