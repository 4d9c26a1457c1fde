/*
 * Shows a door-result screen whose buttons are routed by btnClick on view id. The delay button
 * closes the screen, the entry button opens EnterActivity with appCode, and the manual button
 * opens UserGuideActivity. When EnterActivity returns the matching request and result codes, this
 * screen finishes too.
 */
package cn.ixlalor.wallet.activity.mifarecard

import android.content.Intent
import android.view.View

import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.base.BaseActivity
import cn.ixlalor.wallet.utils.CommonConstants

class ResultDoorActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_door_result
    }

    override fun start() {

    }

    override fun initData() {

    }

    private var appCode: String? = ""
    override fun initTitle(): CharSequence {
        return ""
    }

    override fun initView() {
        // appCode comes from the launching intent's "appCode" extra, is null if that extra is
        // absent, and is passed on unchanged.
        appCode = intent.getStringExtra("appCode")
    }

    override fun handlerRxEvent(any: Any) {

    }

    /**
     * It takes the clicked View, the signature an XML onClick handler needs.
     */
    fun btnClick(v: View) {
        when (v.id) {
            R.id.bt_delay_enter -> finish()
            R.id.bt_enter -> {
                val intent = Intent(this, EnterActivity::class.java)
                intent.putExtra("appCode", appCode)
                startActivityForResult(intent, CommonConstants.request_mifare_enter)
            }
            R.id.user_manual -> startActivity(Intent(this, UserGuideActivity::class.java))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both codes must equal request_mifare_enter; any other pair keeps this screen open.
        if (requestCode == CommonConstants.request_mifare_enter && resultCode == CommonConstants.request_mifare_enter) {
            finish()
        }
    }

}
