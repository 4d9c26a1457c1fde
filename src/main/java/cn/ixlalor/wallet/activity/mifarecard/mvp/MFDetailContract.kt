/*
 * The presenter activates or deactivates a card instance, and the view gets one callback with the
 * targeted state and whether the command succeeded.
 */
package cn.ixlalor.wallet.activity.mifarecard.mvp

import cn.ixlalor.wallet.base.IBasePresenter
import cn.ixlalor.wallet.base.IBaseView

interface MFDetailContract {
    interface View : IBaseView {
        fun refreshActivateState(activated: Boolean, success: Boolean)
    }

    interface Presenter : IBasePresenter<MFDetailContract.View> {
        fun activateCard(instanceId: String)
        fun deactivateCard(instanceId: String)
    }
}
