/*
 * The presenter picks an app code and runs a card script for an action type. The view gets step
 * progress, the chosen app code, and success or failure for each app code.
 */
package cn.ixlalor.wallet.activity.mifarecard.mvp

import cn.ixlalor.wallet.api.beam.ExtraInfo
import cn.ixlalor.wallet.base.IBasePresenter
import cn.ixlalor.wallet.base.IBaseView

interface MifareProgressContract {
    interface View : IBaseView {
        fun showProgress(progress: Int)

        fun showSuccess(appCode : String)

        fun showFailed(appCode : String)

        fun startWithAppCode(appCode:String)

    }

    interface Presenter : IBasePresenter<View> {
        fun startDoScript(appCode: String,actionType:String,info: ExtraInfo?)
        fun checkInstalledMifareAndGetAppCode()
    }
}
