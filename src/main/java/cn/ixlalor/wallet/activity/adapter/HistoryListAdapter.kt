/*
 * Binds each Order row with a title chosen by order_type and order_status, the amount divided by
 * 100, and order_time. The icon and title colour flag failed orders. configDarkTheme switches rows
 * that are not flagged as failed to the dark-theme colour and icon on their next bind.
 */
package cn.ixlalor.wallet.activity.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.api.beam.Order
import cn.ixlalor.wallet.base.adapter.CommonAdapter
import cn.ixlalor.wallet.base.adapter.ViewHolder

class HistoryListAdapter(mContext: Context, mData: List<Order>, layoutId: Int) :
    CommonAdapter<Order>(mContext, mData, layoutId) {

    var isDarkTheme = false
    override
    fun bindData(holder: ViewHolder, data: Order, position: Int) {
        var name = " unKnow "
        // Type 0 always gets trade_detail_2. Type 2 and types 1 and 3 pick a success or error
        // string, with "0000" counting as success. Any other type keeps the default " unKnow "
        // text.
        when (data.order_type) {
            0 -> name = mContext.getString(R.string.trade_detail_2)
            2 -> if (data.order_status == "0000") name =
                mContext.getString(R.string.recharge_success) else name =
                mContext.getString(R.string.recharge_error)
            1, 3 -> if (data.order_status == "0000") name =
                mContext.getString(R.string.open_success) else name =
                mContext.getString(R.string.open_error)
        }
        // order_amount is parsed as a float and truncated, so "0.5" also counts as zero and adds
        // arrival_or_transfer to a type 0 title. A non-numeric amount throws.
        if (data.order_amount.toFloat().toInt() == 0 && data.order_type == 0) {
            holder.findView<TextView>(R.id.tvName).text =
                name + " " + mContext.getString(R.string.arrival_or_transfer)
        } else {
            holder.findView<TextView>(R.id.tvName).text = name
        }
        // For example, an order_amount of "1250" shows 12.5.
        holder.findView<TextView>(R.id.tvState).text =
            (data.order_amount.toFloat() / 100).toString()
        // Type 0 is never marked as failed, whatever its status.
        if (data.order_type != 0 && data.order_status != "0000") {
            holder.findView<ImageView>(R.id.ivIcon).setImageResource(R.drawable.ic_error_black_24px)
            holder.findView<TextView>(R.id.tvName).setTextColor(mContext.getColor(R.color.failColor))
        } else {
            holder.findView<ImageView>(R.id.ivIcon).setImageResource(R.drawable.ic_credit_card_black_24dp_svg)
            holder.findView<TextView>(R.id.tvName)
                .setTextColor(mContext.getColor(R.color.text_color_primary_light1))
            // Dark theme overrides the light colour and icon set just above.
            if (isDarkTheme) {
                holder.findView<TextView>(R.id.tvName)
                    .setTextColor(mContext.getColor(R.color.text_color_primary_dark1))
                holder.findView<ImageView>(R.id.ivIcon)
                    .setImageResource(R.drawable.ic_credit_card_white_24dp_svg)
            }
        }
        holder.findView<TextView>(R.id.tvType).text = data.order_time
    }

    fun configDarkTheme(useBlack: Boolean) {
        this.isDarkTheme = useBlack
    }
}
