/*
 * Draws the theme's list divider as a horizontal strip under each visible child of a RecyclerView,
 * spanning the list's width inside its left and right padding.
 */
package com.pritelor.library.feature.surveys.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView

class DividerItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val attributes : IntArray = intArrayOf(android.R.attr.listDivider)
    private val styledAttributes: TypedArray = context.obtainStyledAttributes(attributes)
    /**
     * Property initializers run in order before the init block, so the drawable is read before the
     * attributes are recycled; a theme without listDivider makes construction fail on the null
     * check.
     */
    private val divider: Drawable = styledAttributes.getDrawable(0)!!

    init {
        styledAttributes.recycle()
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.getPaddingLeft()
        val right = parent.getWidth() - parent.getPaddingRight()

        val count = parent.getChildCount()
        for (i in 0 until count) {
            val child = parent.getChildAt(i)

            val params = child?.layoutParams as RecyclerView.LayoutParams

            // Example: child bottom 200, bottom margin 8 and divider height 2 give bounds from 208
            // to 210.
            val top = child.bottom + params.bottomMargin
            val bottom = top + divider.intrinsicHeight

            divider.setBounds(left, top, right, bottom)
            divider.draw(canvas)
        }
    }


}
