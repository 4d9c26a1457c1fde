/*
 * Binds each MFCard row: a cover image looked up by appCode through DoorControlManager, the card
 * name, and a start button and tips whose visibility depends on the card's state string. Only
 * state "0" gets a start button, which opens EnterActivity for that appCode.
 */
package cn.ixlalor.wallet.activity.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.CardView
import android.view.View
import android.widget.Button
import android.widget.TextView

import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.activity.bean.MFCard
import cn.ixlalor.wallet.activity.bean.MifareCard
import cn.ixlalor.wallet.activity.mifarecard.EnterActivity
import cn.ixlalor.wallet.activity.mifarecard.db.DoorControlManager
import cn.ixlalor.wallet.base.adapter.CommonAdapter
import cn.ixlalor.wallet.base.adapter.ViewHolder

import java.util.ArrayList

class DoorControlAdapter(mContext: Context, mData: List<MFCard>, mLayoutId: Int) :
    CommonAdapter<MFCard>(mContext, mData, mLayoutId) {

    private var mList: ArrayList<MifareCard>? = null

    override
    fun bindData(holder: ViewHolder, data: MFCard, position: Int) {
        val cover = holder.findView<CardView>(R.id.ivIcon)
        val cardName = holder.findView<TextView>(R.id.cardName)
        val tips = holder.findView<TextView>(R.id.tips)
        val startButton = holder.findView<Button>(R.id.start)
        // Set before the state check, so every row gets a cover whatever its state.
        cover.foreground =
            mContext.getDrawable(DoorControlManager.queryAccessCoverByAppCode(data.appCode))
        if (data.state.equals("0")) {
            cardName.visibility = View.VISIBLE
            cardName.text = data.cardName
            startButton.visibility = View.VISIBLE
            tips.visibility = View.VISIBLE
            // The listener is reassigned on every bind, so a recycled button launches the appCode
            // of the row it now shows.
            startButton.setOnClickListener {
                val intent = Intent(mContext, EnterActivity::class.java)
                intent.putExtra("appCode", data.appCode)
                mContext.startActivity(intent)
            }
        } else if (data.state.equals("-1")) {
            cardName.visibility = View.VISIBLE
            cardName.text = data.cardName
            startButton.visibility = View.GONE
            tips.visibility = View.GONE
        } else if (data.state.equals("1")) {
            cover.foreground =
                mContext.getDrawable(DoorControlManager.queryAccessCoverByAppCode(data.appCode))
            cardName.visibility = View.VISIBLE
            cardName.text = data.cardName
            startButton.visibility = View.GONE
            tips.visibility = View.GONE
        }
    }
}
