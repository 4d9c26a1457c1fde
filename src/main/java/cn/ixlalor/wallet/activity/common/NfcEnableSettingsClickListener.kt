/*
 * Acts on a dialog that asks for NFC setup. It first saves the checkbox choice. If NFC is off, it
 * opens the NFC settings. Otherwise, if the app is not the default payment app, it asks the system
 * to make it so.
 */
package cn.ixlalor.wallet.activity.common

import android.content.DialogInterface
import android.content.Intent
import android.nfc.cardemulation.CardEmulation
import android.provider.Settings
import android.widget.CheckBox

import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.base.BaseActivity

internal class NfcEnableSettingsClickListener(
    private val checkBox: CheckBox,
    private val activity: BaseActivity
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        // This is saved before any branch, so the choice is kept whether or not a settings screen
        // opens.
        Constants.isAutoSwitchCard = checkBox.isChecked
        if (!ConfigTool.isNFCEnable(activity)) {
            Intent(Settings.ACTION_NFC_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivityForResult(Intent(Settings.ACTION_NFC_SETTINGS), DialogTool.REQUEST_OPEN_NFC_CODE)
        } else {
            // When NFC is on and the app is already the default payment app, the dialog is only
            // dismissed.
            if (!ConfigTool.isDefaultPaymentApp(activity)) {
                // Asks the system to make Constants.COMPONENT the default service for the payment
                // category; the answer returns under REQUEST_DEFAULT_PAYMENT_CODE.
                val intent = Intent(CardEmulation.ACTION_CHANGE_DEFAULT)
                intent.putExtra(CardEmulation.EXTRA_CATEGORY, CardEmulation.CATEGORY_PAYMENT)
                intent.putExtra(CardEmulation.EXTRA_SERVICE_COMPONENT, Constants.COMPONENT)
                activity.startActivityForResult(intent, DialogTool.REQUEST_DEFAULT_PAYMENT_CODE)
            }
        }
    }
}
