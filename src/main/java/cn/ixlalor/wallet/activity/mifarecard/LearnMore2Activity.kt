/*
 * Intro screen whose start button opens ReaderActivity when the "login" flag is set, or a login
 * dialog otherwise. When the user comes back to it, it closes itself if any Mifare card is
 * recorded as installed.
 */
package cn.ixlalor.wallet.activity.mifarecard

import android.content.Intent
import android.view.View
import android.widget.Button

import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.activity.common.DialogTool
import cn.ixlalor.wallet.base.BaseActivity
import cn.ixlalor.wallet.utils.CmSpUtils

class LearnMore2Activity: BaseActivity(){
    override fun handlerRxEvent(any: Any) {
    }

    override fun initData() {

    }

    override fun initTitle(): CharSequence {
        return ""
    }



    override fun layoutId(): Int {
        return  R.layout.activity_learn_more2
    }

    override fun start() {

    }

    /**
     * Lets a card installed from a screen opened here close this intro as the user returns.
     */
    override fun onRestart() {
        super.onRestart()
        val list = CmSpUtils.getInstance().installedMifareCards
        if (list.isNotEmpty()) {
            finish()
        }

    }

    override fun initView() {
    findViewById<Button>(R.id.bt_start_enter).setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
           if(ConfigTool.getIsLogin("login")){
               val intent =Intent(this@LearnMore2Activity,ReaderActivity::class.java)
               startActivity(intent)
               // Removes the intro from the back stack once the reader opens.
               finish()
           }else{ // 开启登录dialog
                DialogTool.requestLoginDialog(this@LearnMore2Activity)
           }
        }

    })
    }
}
