/*
 * Reads card details from the secure element through OmaService and activates cards, passing each
 * result to the view. Both detail methods make the same getCardDetail call and then call
 * ConfigTool.getCplc on success. Only getDeleteActionDetail reports a failure to the view, by
 * passing null. Every subscription is registered for disposal through addSubscription.
 */
package cn.ixlalor.wallet.activity.mvp

import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.base.BasePresenter
import cn.ixlalor.wallet.omapi.OmaService
import cn.ixlalor.wallet.utils.LogUtils

class CardNoPresenter : BasePresenter<CardNoContract.View>(), CardNoContract.Presenter {

    override fun getDeleteActionDetail(aid: String) {
        LogUtils.d("DeleteApp-----Start---SelectCardNo")
        val getCardNoDisposable = OmaService.instance.getCardDetail(aid)!!.
                subscribe({
                    LogUtils.d( "DeleteApp-----SelectCardNo---Success")
                    mRootView?.showDeleteActionDetail(it)
                    ConfigTool.getCplc()
                },{
                    // The view receives null here, so showDeleteActionDetail must accept a missing
                    // detail.
                    mRootView?.showDeleteActionDetail(null)
                    LogUtils.d("DeleteApp-----SelectCardNo---Fail" +
                            "--Msg:${it.localizedMessage}")
                    LogUtils.e("throwable: " + it.localizedMessage)
                })
        addSubscription(getCardNoDisposable)
    }

    override fun getCardDetail(aid: String) {
        LogUtils.d("SelectCardInfo-----Success")
        val getCardDetailDisposable =  OmaService.instance.getCardDetail(aid)!!.
                subscribe({
                    mRootView?.showCardDetail(it)
                    ConfigTool.getCplc()
                },{
                    LogUtils.d("SelectCardInfo-----Fail")
                    LogUtils.e("throwable: " + it.localizedMessage)
                })
        addSubscription(getCardDetailDisposable)
    }

    fun activateCard(instanceId: String) {
        // A card that already equals Constants.defaultCard is reported as "success" without any
        // OMA call.
        if (Constants.defaultCard == instanceId) {
            mRootView?.activateResult("success")
            return
        }
        val disposable = OmaService.instance.activateCard(instanceId)!!
                .subscribe({
                    LogUtils.e("kwb", "activateCard oma response: " + it.responses!![0])
                    mRootView?.activateResult("success")
                }, {
                    mRootView?.activateResult("error")
                })
        addSubscription(disposable)
    }

}
