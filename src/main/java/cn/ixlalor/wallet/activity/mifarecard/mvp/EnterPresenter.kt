package cn.ixlalor.wallet.activity.mifarecard.mvp

import cn.ixlalor.wallet.WalletApplication
import cn.ixlalor.wallet.base.BasePresenter
import cn.ixlalor.wallet.omapi.OmaService
import cn.ixlalor.wallet.omapi.OperationResult
import cn.ixlalor.wallet.utils.LogUtils

import io.reactivex.functions.Consumer

class EnterPresenter : BasePresenter<EnterContract.View>(), EnterContract.Presenter {

    private val TAG = "EnterPresenter"
    /**
     * An activation answered with 9000 resets config for this card and counts as success; any
     * other status word or an error gives the view an empty error message.
     */
    override fun activateCard(instanceId: String) {
        val observable = OmaService.instance.activateCard(instanceId)!!
        val disposable = observable.subscribe(Consumer<OperationResult> { result ->
            LogUtils.d(TAG,"active card aid: " + instanceId)
            // status word 9000 means the card was activated
            if (result.responses!![0].endsWith("9000")) {
                WalletApplication.resetConfig(instanceId,false)
                mRootView?.showSuccess()
            } else {
                mRootView?.showError("")
            }
        }, Consumer<Throwable> { e ->
            LogUtils.d(TAG,"Throwable: " + e.localizedMessage)
            mRootView?.showError("")
        })
        // Kept with the presenter's subscriptions so it is disposed with them.
        addSubscription(disposable)
    }
}
