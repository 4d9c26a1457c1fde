/*
 * Runs a progress screen that issues or deletes a Mifare access card through
 * MifareProgressPresenter, then records the outcome. initView reads the intent extras
 * "actionType", "white", "extraInfo" and "appCode" and shows either the issue layout or a
 * transparent delete layout that can appear over the lock screen. start asks the presenter to run
 * the script, or, for an issue with no app code, to find one first. The presenter answers through
 * the View callbacks, and showSuccess, showFailed and showError each finish the activity. Outcomes
 * update DoorControlManager records, the installed-card list in CmSpUtils and Constants fields,
 * and post strings on RxBus.
 */
package cn.ixlalor.wallet.activity.mifarecard

import android.content.Intent
import android.os.Build
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import cn.ixlalor.wallet.AppTrackerHelper
import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.activity.common.ResTool
import cn.ixlalor.wallet.activity.mifarecard.db.DoorControlManager
import cn.ixlalor.wallet.activity.mifarecard.mvp.MifareProgressContract
import cn.ixlalor.wallet.activity.mifarecard.mvp.MifareProgressPresenter
import cn.ixlalor.wallet.api.beam.ExtraInfo
import cn.ixlalor.wallet.base.BaseActivity
import cn.ixlalor.wallet.base.RxBus
import cn.ixlalor.wallet.utils.CmSpUtils
import cn.ixlalor.wallet.utils.CommonConstants
import cn.ixlalor.wallet.utils.LogUtils
import cn.ixlalor.wallet.utils.ext.toast

class MifareProgressActivity : BaseActivity(), MifareProgressContract.View {
    private var mWhiteActivity: String? = null
    private var TAG = "MifareProgressActivity"
    /**
     * Any value other than "issue" or "delete", including null from a missing extra, makes
     * initView and start do nothing.
     */
    private var actionType: String? = ""
    private var appCode: String? = null
    private var currentInfo: ExtraInfo? = null
    private var mMifareProgressPresenter: MifareProgressPresenter? = null
    override fun initTitle(): CharSequence = "  "

    override fun handlerRxEvent(any: Any) {
    }

    override fun initData() {
        mMifareProgressPresenter = MifareProgressPresenter()
        // start reaches the presenter through ?., so before this runs no script starts.
        mMifareProgressPresenter?.attachView(this)
    }

    override fun initView() {
        mWhiteActivity = intent.getStringExtra("white")
        actionType = intent.getStringExtra("actionType")
        currentInfo = intent.getParcelableExtra("extraInfo")
        appCode = intent.getStringExtra("appCode")
        if (actionType == "issue") {
            findViewById<LinearLayout>(R.id.issueLayout).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.deleteLayout).visibility = View.GONE
            // The light status bar flag needs API 23, so older devices keep the default status
            // bar.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window!!.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                //窗口的状态栏背景色
                window.statusBarColor = resources.getColor(R.color.colorPrimaryDark)
            }
        } else if (actionType == "delete") {
            // These flags let the delete screen turn the display on, show above the lock screen
            // and keep the screen on while the script runs.
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            val uiOptions = window.attributes
            // This replaces any earlier systemUiVisibility in the layout params with hidden
            // navigation in immersive mode.
            uiOptions.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE
            window.attributes = uiOptions
            window.setBackgroundDrawableResource(R.color.transparent)

            findViewById<LinearLayout>(R.id.issueLayout).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.deleteLayout).visibility = View.VISIBLE
        }
    }

    override fun start() {
        if (actionType == "issue") {
            if (appCode == null)
                // The app code found this way comes back through startWithAppCode, which then
                // starts the issue script.
                mMifareProgressPresenter?.checkInstalledMifareAndGetAppCode()
            else {
                mMifareProgressPresenter?.startDoScript(appCode!!, "issue", currentInfo)
            }
        } else if (actionType == "delete") {
            // This local shadows the field and reads the extra again, so it can be null when
            // passed on.
            var appCode = intent.getStringExtra("appCode")
            // Constants.deletingCard holds the card's AID before the delete script starts.
            Constants.deletingCard = ResTool.getMFAidByAppCode(appCode)
            mMifareProgressPresenter?.startDoScript(appCode, "delete", currentInfo)
        }
    }

    override fun showProgress(progress: Int) {
        findViewById<ImageView>(R.id.iv_progress_ani).visibility = View.VISIBLE
        Log.d(TAG,"showProgress: $progress")
        // scaleXBy and scaleYBy add to the current scale. From scale 1, the first call animates to
        // 4 and a second call to 7. The progress value is only logged.
        findViewById<ImageView>(R.id.iv_progress_ani).animate().scaleYBy(3f).scaleXBy(3f).setDuration(1000).start()
    }

    override fun startWithAppCode(appCode: String) {
        // An empty code shows the card-limit tip and ends the screen without running any script.
        if (appCode == "") {
            toast(getString(R.string.card_limit_tip))
            finish()
            return
        }

        if (mWhiteActivity != null && "white" == mWhiteActivity) {
            // A record with the gray cover number and state "-1" is added before the script.
            // showFailed removes it if the issue fails.
            DoorControlManager.addAccessCard(appCode, ResTool.getDefaultNameByAppCode(appCode), ResTool.getNoByCover(R.mipmap.img_card_gray).toString(), "-1")
        } else {
            DoorControlManager.addAccessCard(appCode, ResTool.getDefaultNameByAppCode(appCode), ResTool.getNoByCover(R.mipmap.img_card_gray).toString(), "-1")

        }
        // actionType!! throws if the activity was started without an "actionType" extra.
        mMifareProgressPresenter?.startDoScript(appCode, actionType!!, currentInfo)
    }

    override fun showSuccess(appCode: String) {

        if (actionType == "delete") {
            DoorControlManager.deleteAccessCard(appCode)
            var aid = ResTool.getMFAidByAppCode(appCode)
            // If the deleted card was the default, both default-card fields are cleared so no
            // deleted AID stays selected.
            if (aid == Constants.defaultCard) {
                Constants.defaultCard = ""
                Constants.defaultMifareCard = ""
            }
            CmSpUtils.getInstance().updateInstalledAllCards(aid, false)
            RxBus.post("deleteSuccess")
            setResult(CommonConstants.request_mifare_delete)
        } else if (actionType == "issue") {
            // The "white" path stores state "0" with cover -1 and opens ResultDoorActivity. The
            // other path logs a success event, stores state "1" with the default cover and opens
            // StateActivity in state 2.
            if (mWhiteActivity != null && "white" == mWhiteActivity) {
                DoorControlManager.updateAccessStateAndCover(appCode, "0", -1)
                CmSpUtils.getInstance().updateInstalledAllCards(ResTool.getMFAidByAppCode(appCode), true)
                RxBus.post("openSuccess")
                // This replaces the activity's own intent, so later reads of intent see the new
                // one.
                intent = Intent(this, ResultDoorActivity::class.java)
                intent.putExtra("appCode", appCode)
                intent.putExtra("name", ResTool.getDefaultNameByAppCode(appCode))
                startActivity(intent)
            } else {
                AppTrackerHelper.sendEvent(AppTrackerHelper.acc_suc,1)
                DoorControlManager.updateAccessStateAndCover(appCode, "1", Constants.defaultCoverNo)
                CmSpUtils.getInstance().updateInstalledAllCards(ResTool.getMFAidByAppCode(appCode), true)
                RxBus.post("openSuccess")
                intent = Intent(this, StateActivity::class.java)
                intent.putExtra("actionType", actionType)
                intent.putExtra("appCode", appCode)
                intent.putExtra("name", ResTool.getDefaultNameByAppCode(appCode))
                intent.putExtra("state", 2)
                startActivity(intent)
            }
        }
        // "updateMifare" is posted for every actionType, including values that matched neither
        // branch.
        RxBus.post("updateMifare")
        finish()
    }

    override fun showError(msg: String?) {
        // An error only logs and closes. No record, flag or result is changed.
        LogUtils.d(msg)
        finish()
    }


    override fun showFailed(appCode: String) {
        // The failure event is skipped whenever any "white" extra was present, whatever its value.
        if (mWhiteActivity == null) {
            AppTrackerHelper.sendEvent(AppTrackerHelper.acc_fai, 1)
        }
        // The record added before an issue's script is dropped (a card whose deletion failed keeps
        // its record), and StateActivity opens in state 3.
        if (actionType == "issue") DoorControlManager.deleteAccessCard(appCode)
        intent = Intent(this, StateActivity::class.java)
        intent.putExtra("appCode", appCode)
        intent.putExtra("actionType", actionType)
        intent.putExtra("name", getString(R.string.unnamed_card))
        intent.putExtra("state", 3)
        startActivity(intent)
        finish()
    }

    override fun layoutId(): Int = R.layout.activitty_door_progress

    override fun onDestroy() {
        mMifareProgressPresenter?.run {
            // The presenter is detached before super.onDestroy so it stops calling back into a
            // finished activity.
            detachView()
        }
        super.onDestroy()
    }

}
