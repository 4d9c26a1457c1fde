/*
 * Contact-customer screen: tapping the phone row shows a dialog that is built once in initView.
 * Its first item copies the number shown in tvPhone to the clipboard, and its second opens the
 * dialer with that number. The dialog indices follow the order of the entries in
 * R.array.contact_items.
 */
package cn.ixlalor.wallet.activity

import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.support.v7.app.AlertDialog
import android.widget.Toast

import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.base.BaseActivity
import kotlinx.android.synthetic.main.activity_customer.*

class CustomerActivity : BaseActivity() {
    private var phoneDlg: AlertDialog?= null

    override fun handlerRxEvent(any: Any) {
    }

    override fun initTitle(): CharSequence {
        return getText(R.string.title_activity_contact_customer)
    }

    override fun initView() {
        phoneDlg = AlertDialog.Builder(this)
                .setItems(R.array.contact_items, DialogInterface.OnClickListener { dialog, which ->

                    when (which){
                        // Index 0 is the first entry in contact_items and index 1 is the second;
                        // any other index is ignored and leaves the dialog open.
                        0 ->{
                            copy()
                            dialog.dismiss()
                        }
                        1 ->{
                            call(tvPhone.text.toString())
                            dialog.dismiss()
                        }
                    }
                })
                .create()

        item_phone.setOnClickListener {
            // Each tap reuses the same dialog instance.
            phoneDlg!!.show()
        }
    }

    override fun initData() {
    }

    override fun layoutId(): Int = R.layout.activity_customer

    override fun start() {

    }

    private fun copy(){
        val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        // Assigning text replaces whatever is currently on the clipboard.
        cm.text = tvPhone.text.toString()
        Toast.makeText(this, getString(R.string.copy_to_clipboard), Toast.LENGTH_SHORT).show()
    }

    private fun call(phone:String){
        // ACTION_DIAL only fills in the number in the dialer without placing the call, so no call
        // permission is requested.
        var intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }
}
