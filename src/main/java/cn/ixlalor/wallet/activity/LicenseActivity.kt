/*
 * Displays license text rendered from an HTML asset file, chosen by the "license" string extra of
 * the launching intent.
 */
package cn.ixlalor.wallet.activity

import android.text.Html

import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.base.BaseActivity
import cn.ixlalor.wallet.utils.FileUtils
import kotlinx.android.synthetic.main.activity_license.*

class LicenseActivity : BaseActivity() {

  override fun initTitle(): CharSequence? = getText(R.string.title_activity_license)

  override fun initData() {
    val extra = intent.getStringExtra("license")
    // No extra reads license.html, "1" and "2" read numbered files, and any other value leaves
    // tvLicense untouched.
    if (extra == null) {
      // The two-argument Html.fromHtml with FROM_HTML_MODE_LEGACY exists from API level 24 onward.
      tvLicense.text = Html.fromHtml(
        FileUtils.readFileFromAssets(this, "license.html"),
        Html.FROM_HTML_MODE_LEGACY)
    } else if (extra == "1") {
      tvLicense.text = Html.fromHtml(
        FileUtils.readFileFromAssets(this, "license_1.html"),
        Html.FROM_HTML_MODE_LEGACY)
    } else if (extra == "2") {
      tvLicense.text = Html.fromHtml(
        FileUtils.readFileFromAssets(this, "license_2.html"),
        Html.FROM_HTML_MODE_LEGACY)
    }
  }

  override fun initView() {
  }

  override fun handlerRxEvent(any: Any) {
  }

  override fun layoutId(): Int = R.layout.activity_license

  override fun start() {
  }

}
