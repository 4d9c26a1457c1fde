package cn.ixlalor.wallet.activity.swipecard

import android.content.Intent
import android.view.View

import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.activity.CardListActivity
import cn.ixlalor.wallet.activity.mifarecard.SelectedActivity
import cn.ixlalor.wallet.base.BaseActivity
import kotlinx.android.synthetic.main.activity_select_card.*

/**
 * "Add card" of the all-cards mode: the user picks a bus card (CardListActivity) or a door card
 * (SelectedActivity), the pages the bus-only and door-only modes open directly.
 */
class SelectCardActivity : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_select_card
    }

    /**
     * Null keeps the label of the manifest.
     */
    override fun initTitle(): CharSequence? {
        return null
    }

    override fun initData() {
    }

    override fun initView() {
        btn_select_bus.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@SelectCardActivity, CardListActivity::class.java))
                finish()
            }
        })
        btn_select_door.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@SelectCardActivity, SelectedActivity::class.java))
                finish()
            }
        })
    }

    override fun start() {
    }

    override fun handlerRxEvent(any: Any) {
    }
}
