/*
 * Landing screen for getting a door card. The start button branches on login state, existing
 * access records and network availability. Logged-in users with records get a selection dialog.
 * Those without records start a fresh issue flow in MifareProgressActivity, but only when online.
 * Like the other intro screen, it finishes on restart once an installed card exists.
 */
package cn.ixlalor.wallet.activity.mifarecard

import android.content.Intent
import android.view.View
import android.widget.Button

import cn.ixlalor.wallet.AppTrackerHelper
import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.activity.common.DialogTool
import cn.ixlalor.wallet.activity.mifarecard.db.DoorControlManager
import cn.ixlalor.wallet.base.BaseActivity
import cn.ixlalor.wallet.utils.CmSpUtils
import cn.ixlalor.wallet.utils.NetworkUtil

class LearnMoreActivity : BaseActivity() {
    override fun handlerRxEvent(any: Any) {
    }

    override fun initData() {

    }

    override fun initTitle(): CharSequence {
        return ""
    }

    override fun layoutId(): Int {
        return R.layout.activity_learn_more
    }

    override fun start() {
        // Sends the entry-tracking event each time the screen starts.
        AppTrackerHelper.sendEvent(AppTrackerHelper.shuzi_ent, 1)
    }

    override fun onRestart() {
        super.onRestart()
        val list = CmSpUtils.getInstance().installedMifareCards
        if (list.isNotEmpty()) {
            finish()
        }

    }

    override fun initView() {
        findViewById<Button>(R.id.bt_start_enter).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Checks the "login2" flag, a different key from the one LearnMore2Activity uses.
                if (ConfigTool.getIsLogin("login2")) {
                    val list = DoorControlManager.queryAccessByState("0")

                    // Only null counts as having no records; an empty list still goes to the
                    // dialog.
                    if (list != null) {
                        DialogTool.requestEnterDialog(this@LearnMoreActivity, list)
                    } else {
                        if (!NetworkUtil.isNetworkAvailable(this@LearnMoreActivity)) {

                            DialogTool.showNetError()
                        } else {
                            AppTrackerHelper.sendEvent(AppTrackerHelper.shuzi_blank,1)
                            // The "white" and actionType "issue" extras describe this launch to
                            // the progress screen, and this screen finishes behind it.
                            val intent = Intent(this@LearnMoreActivity, MifareProgressActivity::class.java) // 开启下载 =》 下载激活
                            intent.putExtra("white", "white")
                            intent.putExtra("actionType", "issue")
                            startActivity(intent)
                            finish()
                        }
                    }

                } else { // 开启登录dialog
                    DialogTool.requestLogin2Dialog(this@LearnMoreActivity)                }
            }

        })
    }


}
