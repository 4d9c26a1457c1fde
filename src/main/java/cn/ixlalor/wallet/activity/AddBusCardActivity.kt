/*
 * Entry screen for adding a bus card. start either runs a permission flow or checks the wallet
 * environment directly. The permission flow goes from the in-app dialog to the runtime request,
 * and only after the runtime request is allowed does it reach checkWalletEnvAndRequestData.
 * Refusing at either step finishes the activity. The add action opens the card list only when a
 * network is available. When the user comes back to this screen and bus cards are now installed,
 * it forwards them to the swipe screen and closes itself.
 */
package cn.ixlalor.wallet.activity

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.CheckBox

import cn.ixlalor.wallet.AppTrackerHelper
import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.activity.common.DialogTool
import cn.ixlalor.wallet.activity.swipecard.SwipeCardActivity
import cn.ixlalor.wallet.base.BaseActivity
import cn.ixlalor.wallet.utils.CmSpUtils
import cn.ixlalor.wallet.utils.NetworkUtil
import cn.ixlalor.wallet.utils.ext.inflate

import io.reactivex.Observable
import io.reactivex.functions.Consumer

class AddBusCardActivity : BaseActivity() {
    override fun layoutId() = R.layout.activity_card_add

    override fun handlerRxEvent(any: Any) {}

    override fun initTitle(): CharSequence = ""

    override fun initView() {}
    override fun initData() {}

    /**
     * Without a network it shows the error dialog and stays; otherwise it replaces itself with the
     * card list.
     */
    fun addBusCard(view: View) {
        if (!NetworkUtil.isNetworkAvailable(this@AddBusCardActivity)) {
            DialogTool.showNetError()
            return
        }
        startActivity(Intent(this@AddBusCardActivity, CardListActivity::class.java))
        finish()
    }

    /**
     * An empty installed-card list keeps this screen open; otherwise the ids are passed along with
     * from set to 0.
     */
    override fun onRestart() {
        super.onRestart()
        val list = CmSpUtils.getInstance().installedBusCards
        if (list.isNotEmpty()) {
            val intent = Intent(this@AddBusCardActivity, SwipeCardActivity::class.java)
            intent.putExtra("from", 0)
            intent.putStringArrayListExtra("installed_card_aids", list)
            startActivity(intent)
            finish()
        }
    }

    override fun start() {
        if (ConfigTool.needCheckPermission()) {
            requestPermission()
        } else {
            checkWalletEnvAndRequestData()
        }

        // The tracker event is sent on both branches.
        AppTrackerHelper.sendEvent(AppTrackerHelper.access_ent, 1)
    }

    fun requestPermission() {
        showPermissionDialog { allow, isCheck ->
            if (!isCheck) {
                ConfigTool.recheckPermission()
            }

            if (allow) {
                // Below API 28 the smartcard permission string is requested as a fourth entry;
                // from 28 only the first three are requested.
                requestPermissionWithCallback(if (android.os.Build.VERSION.SDK_INT < 28) {
                    arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.NFC, "org.simalliance.openmobileapi.SMARTCARD")
                } else {
                    arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.NFC)
                }, object : BaseActivity.PermissionCallback {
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
        val observable: Observable<Int>? = ConfigTool.checkWalletEnv(this)
        // 1: no network, 3: NFC disabled
        observable!!.subscribe(Consumer { code ->
            when (code) {
                // Only codes 1 and 3 open a dialog; any other code does nothing.
                null -> {
                }
                1 -> {
                    DialogTool.requestNetWorkDialog(this)
                }
                3 -> {
                    DialogTool.requestNfcEnableDialog(this)
                }
                else -> {
                }
            }
        }, Consumer {
            // An error from the environment check is handled the same way as code 3.
            DialogTool.requestNfcEnableDialog(this)
        })
    }

    fun showPermissionDialog(callback: (allow: Boolean, isCheck: Boolean) -> Unit) {
        val permissionView = inflate(R.layout.dialog_permission)
        val checkBox = permissionView.findViewById<CheckBox>(R.id.checkBox1)

        // Not cancelable, so the dialog closes only through a button. Allow reports the checkbox
        // state, and cancel always reports false, false.
        val dialog = AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle(R.string.cta_warn_dlg_title)
                .setView(permissionView)
                .setCancelable(false)
                .setPositiveButton(R.string.cta_warn_dlg_allow) { _, _ -> callback.invoke(true, checkBox.isChecked) }
                .setNegativeButton(R.string.cancel, DialogInterface.OnClickListener { _, _ -> callback.invoke(false, false) })
                .create()
        addDialog(dialog)
        dialog.show()
    }
}
