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
     * Position of the one open answer, or -1 when all answers are closed.
     */
    private var currentExplan = -1;

    override
    fun bindData(holder: ViewHolder, data: FAQ, position: Int) {
        // expland is true when the row is collapsed. In that state the answer is hidden and the
        // expand-more icon is shown.
        data.expland = !(position == currentExplan)

        holder.findView<TextView>(R.id.question).text = data.question
        holder.findView<TextView>(R.id.answer).text = data.answer

        holder.findView<TextView>(R.id.answer).visibility =
            if (data.expland) View.GONE else View.VISIBLE

        val imageView = holder.findView<ImageView>(R.id.expand)
        if (data.expland) {
            imageView.setImageResource(R.drawable.ic_expand_more_black_24dp)
        } else {
            imageView.setImageResource(R.drawable.ic_expand_less_black_24dp)
        }
    }

    fun getCurrentExplan(): Int {
        return currentExplan
    }

    fun setCurrentExplan(currentExplan: Int) {
        this.currentExplan = currentExplan
    }

    /**
     * Tapping the open row closes it. Tapping another row opens that row and closes the previous
     * one.
     */
    fun setPosition(position: Int) {

        if (position == currentExplan) {
            currentExplan = -1;
        } else {
            currentExplan = position;
        }
        notifyDataSetChanged()
    }

}
