/*
 * A clickable text span that opens LicenseActivity with the extra "license" set to "1" when
 * tapped; the hosting activity stays open.
 */
package cn.ixlalor.wallet.activity.common

import android.content.Intent
import android.text.style.ClickableSpan
import android.view.View

import cn.ixlalor.wallet.activity.LicenseActivity
import cn.ixlalor.wallet.base.BaseActivity

class LoginLicenseSpan(private val activity: BaseActivity) : ClickableSpan() {
    override fun onClick(widget: View) {
        val intent = Intent(activity, LicenseActivity::class.java)
        intent.putExtra("license", "1")
        activity.startActivity(intent)
    }
}
