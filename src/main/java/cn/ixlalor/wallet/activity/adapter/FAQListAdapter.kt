/*
 * Shows FAQ rows as an accordion with at most one answer open at a time, tracked by
 * expandedPosition.
 */
package cn.ixlalor.wallet.activity.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.activity.FAQ
import cn.ixlalor.wallet.base.adapter.CommonAdapter
import cn.ixlalor.wallet.base.adapter.ViewHolder

class FAQListAdapter(mContext: Context, mData: List<FAQ>, layoutId: Int) :
    CommonAdapter<FAQ>(mContext, mData, layoutId) {

    /**
     * -1 means every row is collapsed, which is the starting state.
     */
    private var expandedPosition = -1;

    override
    fun bindData(holder: ViewHolder, data: FAQ, position: Int) {
        // Every row but the expanded one is collapsed. In that state the answer is hidden and the
        // expand-more icon is shown.
        data.collapsed = !(position == expandedPosition)

        holder.findView<TextView>(R.id.question).text = data.question
        holder.findView<TextView>(R.id.answer).text = data.answer

        holder.findView<TextView>(R.id.answer).visibility =
            if (data.collapsed) View.GONE else View.VISIBLE

        val imageView = holder.findView<ImageView>(R.id.expand)
        if (data.collapsed) {
            imageView.setImageResource(R.drawable.ic_expand_more_black_24dp)
        } else {
            imageView.setImageResource(R.drawable.ic_expand_less_black_24dp)
        }
    }

    fun getExpandedPosition(): Int {
        return expandedPosition
    }

    fun setExpandedPosition(expandedPosition: Int) {
        // Does not refresh the list, so the caller must notify the adapter for the rows to redraw.
        this.expandedPosition = expandedPosition
    }

    /**
     * Toggles the open row. With row 2 open, setPosition(2) gives -1 and closes it, while
     * setPosition(5) opens row 5. The full refresh then rebinds row 2 so it collapses.
     */
    fun setPosition(position: Int) {

        if (position == expandedPosition) {
            expandedPosition = -1;
        } else {
            expandedPosition = position;
        }
        notifyDataSetChanged()
    }

}
