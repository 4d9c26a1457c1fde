/*
 * Defines the card process contract: the presenter activates a card by instance id or runs a
 * script for an action, instance, order and optional app code, and the view gets progress steps
 * and a result.
 */
package cn.ixlalor.wallet.activity.mvp

import cn.ixlalor.wallet.base.IBasePresenter
import cn.ixlalor.wallet.base.IBaseView

interface ProcessContract {
    interface Presenter : IBasePresenter<View> {
        fun activateCard(instanceId: String)
        fun startDoScript(actionType: String, instanceId: String, orderNo: String, appCode: String? = null)
    }
    interface View : IBaseView {
        fun showResult(msg: String)
        fun updateProgress(step: String)
    }
}
