/*
 * Pairs a view that is told of success with a presenter that activates a card instance.
 */
package cn.ixlalor.wallet.activity.mifarecard.mvp

import cn.ixlalor.wallet.base.IBasePresenter
import cn.ixlalor.wallet.base.IBaseView

interface EnterContract {
    interface View : IBaseView {
        fun showSuccess()

    }

    interface Presenter : IBasePresenter<View> {
        fun activateCard(instanceId: String)
    }
}
