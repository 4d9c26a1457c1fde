/*
 * Lets the user pick one of two card kinds, door or white, and refuses either choice once five or
 * more installed cards are recorded. At start it either goes through a permission dialog or goes
 * straight to the wallet environment check, as ConfigTool decides. The permission dialog's answer
 * decides whether system permissions are requested or the screen closes. The installed-card list
 * is read once in initData for the limit check. onRestart reads the list again and leaves for the
 * swipe screen as soon as any card exists.
 */
package cn.ixlalor.wallet.activity.mifarecard

import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.activity.FaqActivity
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.activity.common.DialogTool
import cn.ixlalor.wallet.activity.swipecard.SwipeCardActivity
import cn.ixlalor.wallet.base.BaseActivity
import cn.ixlalor.wallet.utils.CmSpUtils
import cn.ixlalor.wallet.utils.CommonConstants
import cn.ixlalor.wallet.utils.LogUtils
import cn.ixlalor.wallet.utils.Preference
import cn.ixlalor.wallet.utils.ext.inflate
import cn.ixlalor.wallet.utils.ext.toast

class SelectedActivity : BaseActivity(), View.OnClickListener {
    private var mBt_door: Button? = null
    private var mBt_white: TextView? = null

    /**
     * A snapshot taken in initData and never refreshed, so result() checks the limit against the
     * count from when the screen was created.
     */
    private var mMifareList: ArrayList<String>? = null
    private var TAG = "SelectedActivity"
    private var mPreference : Preference<Boolean>? = null

    override fun layoutId(): Int {
        return R.layout.activity_selected_door
    }

    override fun initTitle(): CharSequence {
        return ""
    }

    override fun handlerRxEvent(any: Any) {}

    override fun initData() {

        mMifareList = CmSpUtils.getInstance().installedMifareCards
    }

    override fun initView() {
        mBt_white = findViewById(R.id.bt_select_white)
        mBt_door = findViewById(R.id.bt_select_door)

        initListener()
    }

    override fun onResume() {
        super.onResume()
        mPreference = Preference("isLogin", false)
    }

    override fun onRestart() {
        super.onRestart()
        LogUtils.d(TAG, "---onRestart---")
        // Read fresh here, not from mMifareList, because cards may have been installed while
        // another screen was on top. An empty list keeps this screen open.
        val installedMifareCards = CmSpUtils.getInstance().installedMifareCards
        LogUtils.d(TAG, "---onRestart--aids---" + installedMifareCards)
        if (installedMifareCards.isNotEmpty()) {
            LogUtils.d(TAG, "---onRestart--IS_SWIPE_ACTIVITY_START---" + CommonConstants.IS_SWIPE_ACTIVITY_START)
            // The swipe screen is started only when the shared flag is -1. With any other value
            // the screen simply finishes, so a non-empty list always closes it.
            if (CommonConstants.IS_SWIPE_ACTIVITY_START == -1) {
                val intent = Intent(this, SwipeCardActivity::class.java)
                intent.putExtra("from", 1)
                intent.putStringArrayListExtra("installed_card_aids", installedMifareCards)
                startActivity(intent)
            }
            finish()
        }
    }

    override fun start() {
        // Both branches end in checkWalletEnvAndRequestData unless permission is refused.
        if (ConfigTool.needCheckPermission()) requestPermission() else checkWalletEnvAndRequestData()
    }

    fun requestPermission() {
        // Cancel reports (false, false), so recheckPermission runs and then the screen finishes.
        // Allow reports the checkbox state, and a ticked box skips the recheck.
        showPermissionDialog { allow, no_tip ->
            if (!no_tip) ConfigTool.recheckPermission()

            if (allow) {
                // The smart-card permission is added only below API 28 (P), giving four
                // permissions there and three on newer systems.
                val perms =
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) arrayOf(
                        "android.permission.READ_PHONE_STATE",
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.NFC",
                        "org.simalliance.openmobileapi.SMARTCARD"
                    )
                    else arrayOf(
                        "android.permission.READ_PHONE_STATE",
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.NFC"
                    )

                // On grant the IMEI is fetched before the environment check. On refusal the
                // recheck is requested again and the screen closes.
                requestPermissionWithCallback(perms, object : BaseActivity.PermissionCallback {
                    override fun allow() {
                        ConfigTool.getImei()
                        checkWalletEnvAndRequestData()
                    }

                    override fun refuse() {
                        ConfigTool.recheckPermission()
                        finish()
                    }
                })
            } else {
                finish()
            }
        }
    }

    fun checkWalletEnvAndRequestData() {
        // The `!!` throws if checkWalletEnv returns null. Result 1 shows the network dialog and 3
        // the NFC dialog, any other value does nothing, and an error also shows the NFC dialog.
        ConfigTool.checkWalletEnv(this)!!.subscribe({
            when (it) {
                1 -> DialogTool.requestNetWorkDialog(this)
                3 -> DialogTool.requestNfcEnableDialog(this)
            }
        }, {
            DialogTool.requestNfcEnableDialog(this)
        })
    }


    //展示权限弹窗
    fun showPermissionDialog(callback: (allow: Boolean, no_tip: Boolean) -> Unit) {
        val dialogView = inflate(this, R.layout.dialog_permission)
        val tipCheckBox = dialogView.findViewById<CheckBox>(R.id.checkBox1)

        // The dialog is not cancelable, so only its two buttons close it and the callback always
        // fires exactly once.
        val dialog = AlertDialog.Builder(this, R.style.AlertDialogTheme)
            .setTitle(R.string.cta_warn_dlg_title)
            .setView(dialogView)
            .setCancelable(false)
            .setPositiveButton(R.string.cta_warn_dlg_allow) { _, _ ->
                callback.invoke(true, tipCheckBox.isChecked)
            }
            .setNegativeButton(R.string.cancel) { _, _ ->
                callback.invoke(false, false)
            }.create()

        addDialog(dialog)
        dialog.show()
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menuInflater?.inflate(R.menu.toolbar_menu, menu)

        // The listener is set on the toolbar each time the menu is created and returns false for
        // every item. FAQ opens with type 2.
        findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.action_faq -> {
                    val intentFaq = Intent(this, FaqActivity::class.java)
                    intentFaq.putExtra("type",2)
                    startActivity(intentFaq)
                }
            }
            false
        }
        return super.onCreateOptionsMenu(menu)
    }

    fun initListener() {
        // Must run after initView has looked up both views, or the `!!` throws.
        mBt_white!!.setOnClickListener(this)
        mBt_door!!.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        this.result(view.id)
    }

    /**
     * Both buttons share the same limit of five. For example, with 5 recorded cards either tap
     * only shows the limit toast, and with 4 door opens LearnMore2Activity while white opens
     * LearnMoreActivity.
     */
    fun result(viewId: Int) {
        if (viewId == R.id.bt_select_door) {

            if (mMifareList!!.size >= 5) {
                getString(R.string.card_limit_tip).toast()
            } else startActivity(Intent(this, LearnMore2Activity::class.java))

        } else if (viewId == R.id.bt_select_white) {
            if (mMifareList!!.size >= 5) {
                getString(R.string.card_limit_tip).toast()
            } else startActivity(Intent(this, LearnMoreActivity::class.java))

        }
    }
}
