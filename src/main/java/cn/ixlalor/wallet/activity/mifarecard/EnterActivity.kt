/*
 * Drives the door-entry screen for an emulated Mifare card. It asks the presenter to activate the
 * card for instanceId, then watches NFC field broadcasts and turns them into UI states. The
 * broadcast receiver stores the latest field action and re-posts it on RxBus after 200 ms, and
 * handlerRxEvent handles it on the UI thread. A field that is still on when the delayed
 * showComplete check runs arms waitFlag, so the finish button shows once that field drops.
 */
package cn.ixlalor.wallet.activity.mifarecard

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.WalletApplication
import cn.ixlalor.wallet.activity.common.DialogTool
import cn.ixlalor.wallet.activity.common.ResTool
import cn.ixlalor.wallet.activity.mifarecard.mvp.EnterContract
import cn.ixlalor.wallet.activity.mifarecard.mvp.EnterPresenter
import cn.ixlalor.wallet.base.BaseActivity
import cn.ixlalor.wallet.base.RxBus
import cn.ixlalor.wallet.utils.CommonConstants
import cn.ixlalor.wallet.utils.LogUtils

class EnterActivity : BaseActivity(), EnterContract.View {


    override fun showSuccess() {

    }

    override fun showError(msg: String) {

    }

    /**
     * Wall-clock milliseconds of the latest field broadcast, set by the receiver.
     */
    var lastFieldEventTime = 0L
    private val mPresenter by lazy { EnterPresenter() }

    internal  var nfcAdapter: NfcAdapter? = null
    private var pi: PendingIntent ?= null
    var waitFlag = false

    private  var TAG = "EnterActivity"
    var appCode: String? ="";


    /**
     * Starts as field-off and is changed only by the receiver; the showComplete check reads it.
     */
    var currentState = "com.android.nfc_extras.action.RF_FIELD_OFF_DETECTED"     // 当前NFC场状态

    /**
     * Resolved from appCode in initData and passed to activateCard in start().
     */
    var instanceId = "" // 关联硬件的id
    /**
     * The presenter is attached at construction, before any lifecycle callback, so it is bound
     * before start() calls activateCard.
     */
    init {
        mPresenter.attachView(this)
    }


    override fun initTitle(): CharSequence {
        return ""
    }

    /**
     * Runs after initData, so instanceId is already resolved. The animator sweeps progress from 0
     * to 500 every 2000 ms, decelerating and restarting without end until a field-off event
     * cancels it.
     */
    override fun start() {

        mPresenter.activateCard(instanceId)


        val filter = IntentFilter()
        filter.addAction("com.android.nfc_extras.action.RF_FIELD_ON_DETECTED")
        filter.addAction("com.android.nfc_extras.action.RF_FIELD_OFF_DETECTED")
        // The receiver stays registered until onDestroy unregisters it.
        registerReceiver(receiver, filter)
        animation =
            ObjectAnimator.ofInt(
                findViewById<ProgressBar>(R.id.progressBar),
                "progress", 0, 500
            )
        animation.duration = 2000
        animation.interpolator = DecelerateInterpolator()
        animation.repeatCount = ValueAnimator.INFINITE
        animation.repeatMode = ValueAnimator.RESTART
        LogUtils.d(TAG, "---------start()------")
    }


    /**
     * Events arrive as plain strings. runOnUiThread is needed because the view changes below must
     * run on the main thread.
     */
    override fun handlerRxEvent(any: Any) {

        runOnUiThread {
            if (any.equals("com.android.nfc_extras.action.RF_FIELD_ON_DETECTED")) {
                animation.start()
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_door_result).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivState).visibility = View.GONE
                findViewById<Button>(R.id.bt_finsh_enter).visibility = View.GONE
                // Schedules the check that decides whether the finish button may appear. For
                // example, a field that turns on at t=0 is handled here at about 200 ms and
                // checked at about 2700 ms.
                RxBus.postDelay("showComplete",2500)
            } else if (any == "com.android.nfc_extras.action.RF_FIELD_OFF_DETECTED") {
                animation.cancel()
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                findViewById<ImageView>(R.id.ivState).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_door_result).visibility = View.VISIBLE

                // Only the showComplete branch sets waitFlag, so the button appears only after a
                // field that stayed on through that check goes off.
                if (waitFlag) {

                    findViewById<Button>(R.id.bt_finsh_enter).visibility = View.VISIBLE
                }
                LogUtils.d(TAG,"nfc field off")
            } else if (any.equals("showComplete")) { // 2.5秒之后NFC场仍未关闭，场关闭时需要把按钮显示出来
                // Tests currentState rather than the event, because the receiver may have recorded
                // field-off during the delay.
                if (currentState.equals("com.android.nfc_extras.action.RF_FIELD_ON_DETECTED")) {
                    waitFlag = true
                }
            }
        }



    }

    /**
     * Paired with onResume: the enter-mode flag and foreground dispatch are on only while this
     * screen is in front.
     */
    override fun onPause() {
        super.onPause()
        WalletApplication.isEnterMode = false
        // stop listening for NFC events
        nfcAdapter?.disableForegroundDispatch(this)

        LogUtils.d(TAG, "---------onPause()------")
    }


    override fun onResume() {
        super.onResume()
        WalletApplication.isEnterMode = true
        // Both are set in initData. A device without NFC leaves nfcAdapter null, and dispatch is
        // skipped.
        if (nfcAdapter != null && pi != null) {
            nfcAdapter?.enableForegroundDispatch(this, pi, null, null)
        }

        LogUtils.d(TAG, "---------onResume()------")
    }


    override fun onDestroy() {
        LogUtils.d(TAG, "---------onDestroy()------")
        CommonConstants.IS_ENTER_ACTIVITY_START =false
        mPresenter.detachView()
        unregisterReceiver(receiver)
        super.onDestroy()
    }

    /**
     * The launching intent must carry appCode; a missing extra throws at the !! below.
     */
    override fun initData() {
        CommonConstants.IS_ENTER_ACTIVITY_START =true
        appCode = intent.getStringExtra("appCode")
        instanceId = ResTool.getMFAidByAppCode(appCode!!)

        nfcAdapter = NfcAdapter.getDefaultAdapter(this)
        // The pending intent relaunches this same activity with SINGLE_TOP, so NFC intents from
        // foreground dispatch reach the running instance instead of stacking a new one.
        val intent = Intent(this, javaClass)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        pi = PendingIntent.getActivity(this, 0, intent, 0)

        LogUtils.d(TAG, "---------initData()------")
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_unable_enter).setOnClickListener {
            startActivity(Intent(this, UserGuideActivity::class.java))
        }


    }

    /**
     * Handles bt_finsh_enter, which handlerRxEvent shows only after a long field; it opens the
     * finish dialog for appCode.
     */
    fun btnClick(v: View) {
        if (v.id == R.id.bt_finsh_enter) {
            DialogTool.requestFinishDialog(this, appCode!!)
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_enter
    }


    /**
     * Runs for every field on/off broadcast. Each one overwrites currentState and is re-posted on
     * RxBus after 200 ms for handlerRxEvent.
     */
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            lastFieldEventTime = System.currentTimeMillis()
            currentState = intent!!.action!!
            LogUtils.d(TAG, currentState)
            RxBus.clearData()
            RxBus.postDelay(currentState, 200)
        }
    }


    /**
     * An empty animator keeps the field non-null until start() builds the progress-bar animation.
     */
    var  animation:ObjectAnimator  = ObjectAnimator()

}
