/*
 * Defines the phone verification contract: the presenter requests a code, runs a countdown and
 * submits the phone and code, and the view gets countdown text and the success result.
 */
package cn.ixlalor.wallet.activity.mvp

import cn.ixlalor.wallet.base.IBasePresenter
import cn.ixlalor.wallet.base.IBaseView

interface PhoneVerifyContract {
    interface Presenter : IBasePresenter<View>{
        fun getVerifyCode(phone : String)
        fun startTimer()
        fun verifyPhone(phone : String, code : String)
    }

    interface View : IBaseView{
        fun updateTimer(content : String)
        fun success(phone:String, msg:String)
    }
}
