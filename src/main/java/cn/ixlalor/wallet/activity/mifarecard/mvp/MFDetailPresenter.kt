/*
 * Sends activate and deactivate commands through OmaService and turns each result into a
 * refreshActivateState call. Success is judged only by whether the first response ends in status
 * word 9000.
 */
package cn.ixlalor.wallet.activity.mifarecard.mvp

import cn.ixlalor.wallet.WalletApplication
import cn.ixlalor.wallet.base.BasePresenter
import cn.ixlalor.wallet.omapi.OmaService
import cn.ixlalor.wallet.omapi.OperationResult

import io.reactivex.functions.Consumer

class MFDetailPresenter : BasePresenter<MFDetailContract.View>(), MFDetailContract.Presenter {

    override fun activateCard(instanceId: String) {

        val observable = OmaService.instance.activateCard(instanceId)!!
        val disposable = observable.subscribe(Consumer<OperationResult> { result ->
            // a response ending in status word 9000 means the command succeeded
            mRootView?.refreshActivateState(true,result.responses!![0].endsWith("9000"))
            // Only a successful activation resets the card's config; a failed one leaves it
            // untouched.
            if(result.responses!![0].endsWith("9000")){
                WalletApplication.resetConfig(instanceId,false)
            }
        }, Consumer<Throwable> { e ->
            mRootView?.refreshActivateState(true,false)
        })
        addSubscription(disposable)
    }

    override fun deactivateCard(instanceId: String) {

        val observable = OmaService.instance.deactivateCard(instanceId)!!
        // The view is told activated=false here, so a true success flag lets it show the card as
        // deactivated.
        val disposable = observable.subscribe(Consumer<OperationResult> { result ->
            mRootView?.refreshActivateState(false,result.responses!![0].endsWith("9000"))
        }, Consumer<Throwable> { e ->
            mRootView?.refreshActivateState(true,false)
        })
        addSubscription(disposable)
    }


}
