package cn.ixlalor.wallet.aidl

import cn.ixlalor.wallet.base.IBasePresenter
import cn.ixlalor.wallet.base.IBaseView

interface SmartCardOpenContract {
    interface Presenter : IBasePresenter<View>

    /**
     * The view receives either a success or an error for an instanceId.
     */
    interface View : IBaseView {
        fun showSuccess(instanceId: String, actionType: String)
        fun showError(instanceId: String, snbOrderNo: String, errcode: String, msg: String)
    }
}
