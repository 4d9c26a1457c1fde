/*
 * Runs a card-reading screen. It sets up NFC foreground dispatch so that tags reach onNewIntent
 * while the screen is resumed, and passes each tag intent to ReaderPresenter. The presenter
 * answers through the show* callbacks, which redraw the layout and set state. start posts a
 * delayed "no_card" event over RxBus; when handlerRxEvent receives it while state is not 0, the
 * no-card view appears. The one button reads state: at 0 it opens MifareProgressActivity with the
 * stored ExtraInfo and closes this screen, and at any other value it resets the reading view and
 * arms a new ten-second timer.
 */
package cn.ixlalor.wallet.activity.mifarecard

import android.app.PendingIntent
import android.content.Intent
import android.nfc.NfcAdapter
import android.view.View

import cn.ixlalor.wallet.AppTrackerHelper
import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.activity.common.DialogTool
import cn.ixlalor.wallet.activity.mifarecard.mvp.ReaderContract
import cn.ixlalor.wallet.activity.mifarecard.mvp.ReaderPresenter
import cn.ixlalor.wallet.api.beam.ExtraInfo
import cn.ixlalor.wallet.base.BaseActivity
import cn.ixlalor.wallet.base.RxBus
import cn.ixlalor.wallet.utils.NetworkUtil
import cn.ixlalor.wallet.utils.ext.toast
import kotlinx.android.synthetic.main.activitty_door_entity.*

/**
 * 实体门禁
 */
class ReaderActivity : BaseActivity(), ReaderContract.View {


    // Counts taps on tvTitle and is never reset, so it only matters when combined with ivCount
    // below.
    var tvCount = 0
    // Counts taps on ivState and is reset to 0 only when the 15/11 combination matches.
    var ivCount = 0

    override fun initTitle(): CharSequence {
        return ""
    }

    // The presenter is attached to this view so its results come back through the show* methods;
    // NfcAdapter.getDefaultAdapter returns null on devices without NFC, which is why later uses go
    // through ?. or a null check.
    override fun initData() {
        mReaderPresenter = ReaderPresenter()
        mReaderPresenter!!.attachView(this)
        nfcAdapter = NfcAdapter.getDefaultAdapter(this)
        // The PendingIntent targets this same activity with FLAG_ACTIVITY_SINGLE_TOP, so a
        // discovered tag is delivered to onNewIntent of the running instance instead of starting a
        // new one.
        pi = PendingIntent.getActivity(this, 0, Intent(this, javaClass)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0)
    }

    override fun initView() {
        bt_start_enter.setOnClickListener {
            // Only showSuccess and showCPUNotify set state 0, so in this branch currentInfo holds
            // the card that was just read.
            if (state == 0) {
                // Without a network the dialog is shown and the screen and state stay as they are.
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    DialogTool.showNetError()
                    return@setOnClickListener
                }
                val intent = Intent(this@ReaderActivity, MifareProgressActivity::class.java)
                // MifareProgressActivity receives the "issue" action and the ExtraInfo, and finish
                // drops this reader from the back stack.
                intent.putExtra("actionType", "issue")
                intent.putExtra("extraInfo", currentInfo)
                startActivity(intent)
                finish()
            } else {
                //重新开始读nfc卡
                ivState.visibility = View.GONE
                // Restores the waiting-for-card layout and arms a fresh ten-second timer; state
                // stays at 1 or 2 until a new result arrives, so the timer can still fire
                // showNoCard.
                ivEnterCard.visibility = View.VISIBLE
                tvTitle.text = getString(R.string.door_entity_describe)
                tvSubTitle.visibility = View.GONE
                tv_common_problem.visibility = View.GONE
                bt_start_enter.visibility = View.GONE
                RxBus.postDelay("no_card", 10000)
            }
        }
        tv_common_problem.setOnClickListener {
            startActivity(Intent(this, UserGuideActivity::class.java))
        }
        tv_other_way.setOnClickListener {
            // currentInfo is passed as is and is null if no card has been read yet.
            DialogTool.requestEnterEncryptionDialog(this, currentInfo)
        }
        tvTitle.setOnClickListener {
            tvCount++
        }
        ivState.setOnClickListener {
            ivCount++
            if (ivCount == 15 && tvCount == 11) {
                Constants.allowEncryption = true
                toast("允许加密卡录入")
                ivCount = 0
            }
        }
    }

    override fun start() {
        // A disabled NFC setting only opens the dialog; the timer is armed anyway, so with no card
        // the no-card view appears after ten seconds.
        if (!ConfigTool.isNFCEnable(this)) {
            //“去启用”弹窗
            DialogTool.requestNfcEnableDialog(this)
        }
        //延迟10秒发送事件代表没卡
        RxBus.postDelay("no_card", 10000)
    }

    internal var nfcAdapter: NfcAdapter? = null
    private var mReaderPresenter: ReaderPresenter? = null
    private var pi: PendingIntent? = null

    override fun onResume() {
        super.onResume()
        // With null filters and tech lists, foreground dispatch sends every discovered tag to this
        // activity while it is in front.
        nfcAdapter?.enableForegroundDispatch(this, pi, null, null)
    }

    override fun onPause() {
        // Android requires foreground dispatch to be disabled before the activity leaves the
        // foreground, which is why this happens in onPause.
        super.onPause()
        if (nfcAdapter != null) {
            nfcAdapter!!.disableForegroundDispatch(this)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Any of the three NFC discovery actions goes to the presenter; other intents are ignored.
        if (intent.action == NfcAdapter.ACTION_TAG_DISCOVERED ||
                intent.action == NfcAdapter.ACTION_TECH_DISCOVERED ||
                intent.action == NfcAdapter.ACTION_NDEF_DISCOVERED) {
            mReaderPresenter!!.startDistinguishCard(intent)
        }
    }

    override fun handlerRxEvent(any: Any) {
        // At state 0 a card has already been read, so a late timer event cannot replace the result
        // view; -1, 1 and 2 all let it through.
        if (any == "no_card" && state != 0) {
            showNoCard()
        }
    }

    override fun showError(msg: String) {
    }

    // The CPU card path sets state 0 so the button proceeds, but unlike showSuccess it leaves
    // tv_common_problem as it was.
    override fun showCPUNotify(info: ExtraInfo) {
        currentInfo = info
        state = 0

        ivEnterCard.visibility = View.GONE

        ivState.setImageResource(R.drawable.ic_state_success)
        ivState.visibility = View.VISIBLE
        tvTitle.text = getString(R.string.reader_success)
        tvSubTitle.visibility = View.VISIBLE
        tvSubTitle.text = getString(R.string.cpu_notify)
        tv_other_way.visibility = View.GONE

        bt_start_enter.visibility = View.VISIBLE
        bt_start_enter.text = getString(R.string.next)
        RxBus.clearData()
    }

    override fun showMifareEncrypt(info: ExtraInfo) {
        currentInfo = info
        // This is state 2 with the button hidden, leaving tv_other_way as the visible action; the
        // door_try text waits for the button to be shown again.
        state = 2

        ivEnterCard.visibility = View.GONE
        tvSubTitle.visibility = View.GONE

        ivState.setImageResource(R.drawable.ic_icn_locked)
        ivState.visibility = View.VISIBLE
        tvTitle.text = getString(R.string.encrypt_not_support)
        tv_common_problem.visibility = View.GONE

        bt_start_enter.visibility = View.GONE
        bt_start_enter.text = getString(R.string.door_try)

        tv_other_way.visibility = View.VISIBLE
        RxBus.clearData()
        AppTrackerHelper.sendEvent(AppTrackerHelper.cert_encry, 1)
    }

    override fun showSuccess(info: ExtraInfo) {
        currentInfo = info
        state = 0

        ivEnterCard.visibility = View.GONE
        tvSubTitle.visibility = View.GONE

        ivState.setImageResource(R.drawable.ic_state_success)
        ivState.visibility = View.VISIBLE
        tvTitle.text = getString(R.string.reader_success)
        bt_start_enter.visibility = View.VISIBLE
        tv_common_problem.visibility = View.VISIBLE
        tv_other_way.visibility = View.GONE

        bt_start_enter.text = getString(R.string.next)
        RxBus.clearData()
        AppTrackerHelper.sendEvent(AppTrackerHelper.cert_suc, 1)
    }


    // Reached from the timer through handlerRxEvent or from the presenter; state 1 turns the
    // button into a retry.
    override fun showNoCard() {
        state = 1

        ivEnterCard.visibility = View.GONE
        tvSubTitle.visibility = View.VISIBLE

        ivState.setImageResource(R.drawable.ic_state_unknow)
        ivState.visibility = View.VISIBLE
        tvTitle.text = getString(R.string.reader_unknow)
        tvSubTitle.text = getString(R.string.reader_unknow_tip)
        bt_start_enter.text = getString(R.string.door_try)
        tv_common_problem.visibility = View.VISIBLE
        tv_other_way.visibility = View.GONE

        bt_start_enter.visibility = View.VISIBLE
        RxBus.clearData()
        AppTrackerHelper.sendEvent(AppTrackerHelper.cert_fail, 1)
    }

    // Also state 2, but unlike showMifareEncrypt it shows the retry button.
    override fun showNoSupport() {
        state = 2

        ivEnterCard.visibility = View.GONE
        tvSubTitle.visibility = View.VISIBLE

        ivState.setImageResource(R.drawable.ic_state_not_support)
        ivState.visibility = View.VISIBLE
        tvTitle.text = getString(R.string.reader_not_support)
        tvSubTitle.text = getString(R.string.reader_unknow_tip)
        tv_common_problem.visibility = View.VISIBLE
        tv_other_way.visibility = View.GONE

        bt_start_enter.visibility = View.VISIBLE
        bt_start_enter.text = getString(R.string.door_try)
        RxBus.clearData()
    }

    // Set by showSuccess, showCPUNotify and showMifareEncrypt, and handed to the next screen or to
    // the other-way dialog.
    private var currentInfo: ExtraInfo? = null
    /**
     * 0：读取成功
     * 1：未识别到卡--这种状态下点击按钮是重试
     * 2：不支持的卡或加密卡--这种状态下点击按钮是重试
     */
    var state = -1

    override fun layoutId(): Int {
        return R.layout.activitty_door_entity
    }

    override fun onDestroy() {
        // The presenter is detached and dropped so that it no longer holds this view.
        if (mReaderPresenter != null) {
            mReaderPresenter!!.detachView()
            mReaderPresenter = null
        }
        super.onDestroy()
    }
}
