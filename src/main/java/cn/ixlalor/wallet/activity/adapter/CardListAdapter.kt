/*
 * Binds each Card row: a loading spinner or state label, state text and colour, name, icon, a
 * corner badge and a type line. Text, colours and images come from ResTool and ConfigTool, keyed
 * by instanceId and installStatus. Each branch sets the visibility and text of the views it
 * covers, so a recycled row carries no state from its previous card.
 */
package cn.ixlalor.wallet.activity.adapter

import android.content.Context
import android.support.v7.widget.CardView
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.activity.bean.Card
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.activity.common.ResTool
import cn.ixlalor.wallet.base.adapter.CommonAdapter
import cn.ixlalor.wallet.base.adapter.ViewHolder
import cn.ixlalor.wallet.omapi.SeConstants

class CardListAdapter(mContext: Context, mData: List<Card>, layoutId: Int) :
    CommonAdapter<Card>(mContext, mData, layoutId) {

    override
    fun bindData(holder: ViewHolder, data: Card, position: Int) {
        // Status "-1" shows the spinner. INVISIBLE rather than GONE keeps the state label's space
        // in the layout.
        if (data.installStatus == "-1") {
            holder.findView<ProgressBar>(R.id.pbLoading).visibility = View.VISIBLE
            holder.findView<TextView>(R.id.tvState).visibility = View.INVISIBLE
        } else {
            holder.findView<ProgressBar>(R.id.pbLoading).visibility = View.INVISIBLE
            holder.findView<TextView>(R.id.tvState).visibility = View.VISIBLE
        }

        // Writes isDefault into the Card itself on every bind by comparing instanceId with
        // Constants.defaultCard. The name lookup below reads that value.
        data.isDefault = Constants.defaultCard == data.instanceId

        holder.findView<TextView>(R.id.tvState).text =
            ResTool.getStateNameByStatus(
                data.installStatus,
                mContext
            )

        holder.findView<TextView>(R.id.tvState).setTextColor(
            ResTool.getStateColorByStatus(data.installStatus, mContext)
        )

        holder.findView<TextView>(R.id.tvName).text =
            ResTool.getCardNameById(data.instanceId, mContext, null, data.isDefault)
        holder.findView<ImageView>(R.id.ivIcon).foreground =
            ResTool.getCardImageById(
                data.instanceId,
                mContext,
                null,
                data.installStatus
            )

        // This check runs first, so when it holds, the DL_AID branch is not reached.
        if ((data.installStatus == "0"
                    || data.installStatus == "-1")
            && ConfigTool.isBJMotCard(data.instanceId)
        ) {
            holder.findView<CardView>(R.id.ivFreeItem).visibility = View.VISIBLE
            val title: TextView = holder.findView<CardView>(R.id.ivFreeItem)
                .findViewById<TextView>(R.id.itemText)
            title.text = mContext.getString(R.string.freeIssue)
        } else if (data.instanceId == SeConstants.DL_AID) {
            holder.findView<CardView>(R.id.ivFreeItem).visibility = View.VISIBLE
            val title: TextView = holder.findView<CardView>(R.id.ivFreeItem)
                .findViewById<TextView>(R.id.itemText)
            title.text = mContext.getString(R.string.beta_item)
        } else {
            holder.findView<CardView>(R.id.ivFreeItem).visibility = View.GONE
        }

        // Only DL_AID gets the china_t_unino type text, and every other card shows subway_bus.
        if (data.instanceId == SeConstants.DL_AID) {
            holder.findView<TextView>(R.id.tvType).text =
                mContext.getString(R.string.china_t_unino)
        } else {
            holder.findView<TextView>(R.id.tvType).text =
                mContext.getString(R.string.subway_bus)
        }
    }
}
