/*
 * Shows the outcome screen for one card operation, chosen by the "actionType" extra: "issueTopup",
 * "topup" or "deleteapp". initData reads the intent extras and sets the description, title and
 * state icon. On success it also updates shared state (Constants, the installed-card record in
 * CmSpUtils, the cached balance) and posts RxBus events. On failure it builds a tip from the msg
 * prefix. initView's button reads the same fields to clear a stored failed order, post a refresh
 * event and finish, so initData must have filled them before the tap.
 */
package cn.ixlalor.wallet.activity

import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.activity.common.ResTool
import cn.ixlalor.wallet.base.BaseActivity
import cn.ixlalor.wallet.base.RxBus
import cn.ixlalor.wallet.utils.CmSpUtils
import cn.ixlalor.wallet.utils.ext.toast

class ResultActivity() : BaseActivity() {
    /**
     * Starts false, but initData treats a missing "success" extra as true.
     */
    var success = false
    private var actionType = ""
    var instanceId = ""
    var msg = ""

    override fun initTitle(): CharSequence {
        return getText(R.string.title_activity_open_success)
    }

    override fun initData() {
        success = intent.getBooleanExtra("success", true)
        instanceId = intent.getStringExtra("instanceId")
        actionType = intent.getStringExtra("actionType")
        // msg is never null after this line, so the startsWith and endsWith checks below and in
        // the click listener can run on it directly.
        msg = intent.getStringExtra("msg") ?: ""
        var actionName = ""
        if (success) {
            // An actionType outside these three leaves the description and title as they were, but
            // the success icon is still shown.
            when (actionType) {
                "issueTopup" -> {
                    findViewById<TextView>(R.id.tvDescription).setText(R.string.open_success)
                    supportActionBar!!.setTitle(R.string.open_success)
                    // lntAppCode is stored only for cards that ConfigTool.isLNTCard accepts.
                    if (ConfigTool.isLNTCard(instanceId)) {
                        Constants.lntAppCode = intent.getStringExtra("appCode")
                    }
                    supportActionBar!!.setTitle(R.string.open_success)
                    // Marks the card as installed before "openSuccess" is posted.
                    CmSpUtils.getInstance().updateInstalledAllCards(instanceId, true)
                    RxBus.post("openSuccess")
                }
                "topup" -> {
                    findViewById<TextView>(R.id.tvDescription).setText(R.string.recharge_success)
                    supportActionBar!!.setTitle(R.string.recharge_success)
                    RxBus.post("updateRecord")
                }
                "deleteapp" -> {
                    // Only when the deleted card is the default card: the event name carries the
                    // id, e.g. "cancelDefault" followed by instanceId, and then both default
                    // fields are cleared.
                    if (instanceId == Constants.defaultCard) {
                        RxBus.post("cancelDefault$instanceId")
                        Constants.defaultCard = ""
                        Constants.defaultBusCard = ""
                    }
                    findViewById<TextView>(R.id.tvDescription).setText(R.string.delete_success)
                    if (ConfigTool.isLNTCard(instanceId)) {
                        Constants.lntAppCode = ""
                    }
                    // Removes the card from the installed record and clears its cached balance by
                    // storing an empty string.
                    CmSpUtils.getInstance().updateInstalledAllCards(instanceId, false)
                    ConfigTool.setCacheBalance("", instanceId)
                    RxBus.post("deleteSuccess")
                    supportActionBar!!.setTitle(R.string.delete_success)
                }
            }
            findViewById<ImageView>(R.id.ivState).setImageResource(R.drawable.ic_state_success)
        } else {
            // This raw msg is always replaced by one of the three messages below.
            findViewById<TextView>(R.id.tvTips).text = msg
            if (actionType == "issueTopup") {
                findViewById<TextView>(R.id.tvDescription).setText(R.string.open_error)
                supportActionBar!!.setTitle(R.string.open_error)
                // For an unknown actionType, actionName stays empty, so the tip starts with no
                // action word.
                actionName = getText(R.string.open_card) as String
            } else if (actionType == "topup") {
                findViewById<TextView>(R.id.tvDescription).setText(R.string.recharge_error)
                supportActionBar!!.setTitle(R.string.recharge_error)
                actionName = getText(R.string.topup) as String
            } else if (actionType == "deleteapp") {
                findViewById<TextView>(R.id.tvDescription).setText(R.string.delete_failed)
                supportActionBar!!.setTitle(R.string.delete_failed)
                actionName = getText(R.string.delete_card) as String
            }
            // Error codes starting with "01" are translated, "02" codes are shown as they are
            if (msg.startsWith("01")) {
                findViewById<TextView>(R.id.tvTips).text =
                        "$actionName\u5931\u8d25(${ResTool.getBJErrorCode(instanceId, msg)}),\u8bf7\u8054\u7cfb\u5ba2\u670d\u5904\u7406"
            } else if (msg.startsWith("02")) {
                findViewById<TextView>(R.id.tvTips).text =
                        "$actionName\u5931\u8d25($msg),\u8bf7\u8054\u7cfb\u5ba2\u670d\u5904\u7406"
            } else {
                findViewById<TextView>(R.id.tvTips).text =
                        "$actionName\u5931\u8d25,\u8bf7\u91cd\u8bd5\u6216\u8054\u7cfb\u5ba2\u670d\u5904\u7406"
            }
            findViewById<ImageView>(R.id.ivState).setImageResource(R.drawable.ic_state_fail)
        }
    }

    override fun initView() {
        findViewById<Button>(R.id.btnSuccess).setOnClickListener {
            // Certain failure codes clear the stored failed order and explain why
            if (msg.endsWith("2677")) {
                ConfigTool.setFailOrder("", instanceId)
                getString(R.string.tip_order_expire).toast()
            } else if (msg.endsWith("1133")) {
                ConfigTool.setFailOrder("", instanceId)
                getString(R.string.tip_order_try_later).toast()
            } else if (msg.endsWith("2699")) {
                ConfigTool.setFailOrder("", instanceId)
                getString(R.string.tip_order_repayments).toast()
            }
            // Each known action posts its refresh event before the screen closes. An unknown
            // actionType posts nothing.
            when (actionType) {
                "topup" -> RxBus.post("updateDetail")
                "issueTopup" -> RxBus.post("updateList")
                "deleteapp" -> RxBus.post("updateList")
            }
            finish()
        }
    }

    /**
     * This screen reacts to no RxBus events.
     */
    override fun handlerRxEvent(any: Any) {
    }

    override fun layoutId(): Int {
        return R.layout.activity_result
    }

    override fun start() {}
}
