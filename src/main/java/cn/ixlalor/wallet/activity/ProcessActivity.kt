/*
 * Runs one card operation chosen by the actionType extra and shows its progress. The extras are
 * read in initTitle, and the presenter's script is started in start. Each reported step moves the
 * progress bar forward. The outcome is forwarded to ResultActivity. On failure, the order is
 * recorded through ConfigTool.setFailOrder. On success, or on failure messages with certain
 * suffixes, the order is cleared with an empty order number.
 */
package cn.ixlalor.wallet.activity

import android.content.Intent
import android.view.View

import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.activity.mvp.ProcessContract
import cn.ixlalor.wallet.activity.mvp.ProcessPresenter
import cn.ixlalor.wallet.base.BaseActivity
import cn.ixlalor.wallet.utils.LogUtils
import cn.ixlalor.wallet.utils.ext.toast
import kotlinx.android.synthetic.main.activity_process.*

class ProcessActivity: BaseActivity(), ProcessContract.View {

    private var instanceId: String = ""
    private var orderNo: String = ""
    private var actionType: String = ""
    var appCode: String? = null
    private val mPresenter: ProcessPresenter by lazy { ProcessPresenter() }

    init {
        mPresenter.attachView(this)
    }

    override fun onDestroy() {
        mPresenter.detachView()
        super.onDestroy()
    }

    override fun initTitle(): CharSequence {
        // initData, initView and start read these fields, so initTitle has to run first. The
        // fields are non-null, so a null extra throws here.
        instanceId = intent.getStringExtra("instanceId")
        orderNo = intent.getStringExtra("snb_order_no")
        actionType = intent.getStringExtra("actionType")
        return getText(R.string.title_activity_process)
    }

    override fun initData() {
        LogUtils.d("ProcessActivity:  $instanceId", orderNo, actionType)
        // appCode is read only for instances ConfigTool.isLNTCard accepts. Otherwise it stays null
        // and is not passed to the result page.
        if (ConfigTool.isLNTCard(instanceId)) {
            appCode = intent.getStringExtra("appCode")
        }
        // deleteapp needs no order number. The other actions only toast on an empty one and still
        // go on to start the script.
        if (actionType != "deleteapp") {
            if (orderNo.isEmpty()) toast("错误订单请重试")
        }
    }

    override fun initView() {
        // Each step adds 8, so 18 steps reach 144. A 19th step is held at the 150 maximum. Success
        // sets 150 directly.
        pbProgress.max = 150
        when (actionType) {
            "deleteapp" -> {
                tvTips.text = getString(R.string.deleting_card)
                subTitle.visibility = View.GONE
            }
            "topup" -> {
                tvTips.text = getString(R.string.recharging)
            }
            "issueTopup" -> {
                tvTips.text = getString(R.string.processing)
            }
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_process
    }

    override fun start() {
        LogUtils.d("ProcessActivity:  startDoScript")
        mPresenter.startDoScript(actionType, instanceId,orderNo,appCode)
    }

    override fun updateProgress(step: String) {
        pbProgress.progress = pbProgress.progress + 8
    }

    override fun showError(msg: String?) {
        ConfigTool.setFailOrder(orderNo, instanceId)
        LogUtils.e("ProcessActivity onFail: $msg")
        // For messages ending in one of these three codes, the fail order recorded just above is
        // overwritten with an empty order number.
        if (msg!!.endsWith("2699") || msg.endsWith("2677") || msg.endsWith("1133")) {
            ConfigTool.setFailOrder("", instanceId)
        }
        toResultPage(false, msg)
    }

    override fun showResult(msg: String) {
        ConfigTool.setFailOrder("", instanceId)
        pbProgress.progress = 150
        LogUtils.d("ProcessActivity onResult: $msg")
        toResultPage(true, msg)
    }

    private fun toResultPage(success: Boolean, msg: String) {
        val intent = Intent(this, ResultActivity::class.java)
        intent.putExtra("success", success)
        intent.putExtra("instanceId", instanceId)
        intent.putExtra("msg", msg)
        intent.putExtra("actionType", actionType)
        if (null != appCode) intent.putExtra("appCode", appCode)
        // Finishing here means back navigation from the result page skips this screen.
        startActivity(intent)
        this.finish()
    }

    override fun handlerRxEvent(any: Any) {
    }
}
