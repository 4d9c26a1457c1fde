/*
 * Clickable text span that, when tapped, opens the license screen with the license extra set to
 * "2", using the activity it was built with.
 */
package cn.ixlalor.wallet.activity.common

import android.content.Intent
import android.text.style.ClickableSpan
import android.view.View

import cn.ixlalor.wallet.activity.LicenseActivity
import cn.ixlalor.wallet.base.BaseActivity

class RequestLogin2LicenseSpan(private val activity: BaseActivity) : ClickableSpan() {
    override fun onClick(v: View) {
        val intent = Intent(activity, LicenseActivity::class.java)
        intent.putExtra("license", "2")
        activity.startActivity(intent)
    }
}
