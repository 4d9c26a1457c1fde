/*
 * Splits a fixed dp gap across grid cells so neighbouring columns are spaced evenly, and puts a
 * top gap on every row but the first.
 */
package cn.ixlalor.wallet.utils.decoration

import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Even spacing between the cells of the amount grid; no space on the outer edges.
 */
class ChargeDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val spacing = (SPACING_DP * parent.resources.displayMetrics.density).toInt()
        val spanCount = (parent.layoutManager as GridLayoutManager).spanCount
        val position = parent.getChildAdapterPosition(view)
        val column = position % spanCount
        // With spanCount 3 and spacing 30 px, the columns get left/right 0/20, 10/10 and 20/0, so
        // every gap between cells sums to 30 and the outer edges get 0.
        outRect.left = column * spacing / spanCount
        outRect.right = spacing - (column + 1) * spacing / spanCount
        if (position >= spanCount) {
            outRect.top = spacing
        }
    }

    companion object {
        private const val SPACING_DP = 10
    }
}
