package cn.ixlalor.wallet.aidl

import cn.ixlalor.wallet.base.IBasePresenter
import cn.ixlalor.wallet.base.IBaseView

interface SmartCardOpenContract {
    /**
     * Every call blocks until its answer is ready and returns the JSON of ResultStringJson, except
     * checkWalletEnvAndRequestData (a ResultCodeConstant code) and activateCard (reports to the
     * view).
     */
    interface Presenter : IBasePresenter<View> {
        fun checkWalletEnvAndRequestData(): Int
        fun getCplcAsyn(): String
        fun getInstalledCardList(instanceId: String): String
        fun getTransactionAmount(map: HashMap<String, String>): String
        fun getOrderDetail(map: HashMap<String, String>): String
        fun getOrderStatus(map: HashMap<String, String>): String
        fun getCardDetail(instanceId: String, readInfoType: Int): String
        fun startDoScript(partnerId: String, map: HashMap<String, String>): String
        fun activateCard(instanceId: String, actionType: String)
    }

    /**
     * The view receives either a success or an error for an instanceId.
     */
    interface View : IBaseView {
        fun showSuccess(instanceId: String, actionType: String)
        fun showError(instanceId: String, snbOrderNo: String, errcode: String, msg: String)
    }
}
