/*
 * Binds each Card to an item_local_card row. It shows the card image from ResTool as the CardView
 * foreground.
 */
package cn.ixlalor.wallet.activity.adapter

import android.content.Context
import android.support.v7.widget.CardView

import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.activity.bean.Card
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.activity.common.ResTool
import cn.ixlalor.wallet.base.adapter.CommonAdapter
import cn.ixlalor.wallet.base.adapter.ViewHolder

class LocalCardAdapter(mContext: Context, mData: List<Card>) : CommonAdapter<Card>(
    mContext,
    mData,
    R.layout.item_local_card
) {
    override fun bindData(holder: ViewHolder, data: Card, position: Int) {
        // Both tests must hold: only a card that matches Constants.defaultCard and that ConfigTool
        // does not find locally loses its flag. The change is made on the list's own Card object,
        // so it stays after binding.
        if (!ConfigTool.isLocalCardExist(data.instanceId) && Constants.defaultCard==data.instanceId){
            data.isDefault=false
        }
        (holder.findView(R.id.iv_item_card) as CardView).foreground =
            ResTool.getCardImageById(data.instanceId, mContext)

    }
}
