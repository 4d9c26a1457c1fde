/*
 * Shows the door usage guidance layout under its titled screen, with all the base-class hooks left
 * empty.
 */
package cn.ixlalor.wallet.activity.mifarecard

import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.base.BaseActivity

class UserGuideActivity : BaseActivity() {
    override fun layoutId() = R.layout.activity_user_guide
    override fun initTitle() = getText(R.string.door_use_guidance)

    override fun handlerRxEvent(any: Any) {
    }

    override fun initData() {
    }

    override fun initView() {
    }

    override fun start() {
    }
}
