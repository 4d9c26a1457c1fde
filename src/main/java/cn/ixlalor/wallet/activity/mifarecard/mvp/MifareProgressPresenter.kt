/*
 * Drives issuing or removing a Mifare access card. First it picks the app code of a Mifare card
 * that is not installed yet. Then startDoScript runs AccessCardCreator and forwards its progress.
 * An issue ends with activating the new card, and its outcome never turns the issue into a
 * failure.
 */
package cn.ixlalor.wallet.activity.mifarecard.mvp

import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.WalletApplication
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.activity.common.ResTool
import cn.ixlalor.wallet.api.ApiModel
import cn.ixlalor.wallet.api.beam.ExtraInfo
import cn.ixlalor.wallet.api.beam.InitApplyBody
import cn.ixlalor.wallet.api.beam.InstalledCardResult
import cn.ixlalor.wallet.base.BasePresenter
import cn.ixlalor.wallet.omapi.OmaService
import cn.ixlalor.wallet.omapi.OperationResult
import cn.ixlalor.wallet.omapi.operations.AccessCardCreator
import cn.ixlalor.wallet.utils.LogUtils
import cn.ixlalor.wallet.utils.ext.toast

import io.reactivex.functions.Consumer

class MifareProgressPresenter : BasePresenter<MifareProgressContract.View>(), MifareProgressContract.Presenter {
    override fun checkInstalledMifareAndGetAppCode() {
        val remoteInstalledCards = ApiModel.getRemoteInstalledCards()!!
        val disposable = remoteInstalledCards.subscribe(Consumer<InstalledCardResult> { installedCardResult ->
            // keep only the Mifare cards that are not installed yet
            val installCard = ArrayList<String>()
            // For example, all Mifare aids [A, B, C] with installed [A] leave [B, C], so the app
            // code of B is passed on.
            installCard.addAll(ResTool.getAllMifareCard())
            installedCardResult.resp_data.aids
                    .forEach {
                        installCard.remove(it)
                    }
            if(installCard.size>0){
                mRootView!!.startWithAppCode(ResTool.getAppCodeByMFAid(installCard[0]))
            }else{
                // An empty app code means no known Mifare card is left to install.
                mRootView!!.startWithAppCode("")
            }

        }, Consumer<Throwable> { throwable ->
            LogUtils.d("throwable: " + throwable.localizedMessage)
            mRootView!!.showError("get AppCode Failed")
        })
        addSubscription(disposable)
    }

    override fun startDoScript(appCode: String, actionType: String,info:ExtraInfo?) {
        // The creator is given the presenter's compositeDisposable, so its subscriptions sit in
        // the same container as the presenter's own.
        AccessCardCreator()
                .initData(InitApplyBody(appCode,actionType,info))
                .setCompositeDisposable(compositeDisposable)
                .registerListener(object : AccessCardCreator.ExecutorListener{
                    override fun onSuccess(instanceId: String) {
                        if(actionType == "issue"){
                            ConfigTool.cacheNewIssueCard(instanceId)
                            activateCard(instanceId,appCode)
                        } else {
                            // Any action type other than issue is handled as a removal: the
                            // deleting marker is cleared and the card's cache entry is dropped.
                            Constants.deletingCard = ""
                            ConfigTool.deleteCardCache(instanceId)
                            mRootView?.showSuccess(appCode)
                        }
                    }

                    override fun onProgress(step: Int) {
                        mRootView?.showProgress(step)
                    }

                    override fun onFail(msg: String) {
                        // Messages prefixed with error: are not toasted, but the view is still
                        // told of failure.
                        if(!msg.startsWith("error:"))
                            msg.toast()
                        mRootView?.showFailed(appCode)
                    }
                }).start()
    }

    fun activateCard(instanceId: String,appCode:String){
        // A card that is already the default needs no activation command, so success is shown at
        // once.
        if(Constants.defaultCard.equals(instanceId)){
            mRootView?.showSuccess(appCode)
            return
        }

        val observable = OmaService.instance.activateCard(instanceId)!!
        val disposable = observable.subscribe(Consumer<OperationResult> { result ->
            // status word 9000 means the card was activated
            if(result.responses!![0].endsWith("9000")){
                Constants.defaultCard = instanceId
                WalletApplication.resetConfig(instanceId,false)
            }
            // Success is shown whether or not the status word was 9000; a non-9000 response only
            // skips setting the default card and resetting config.
            mRootView?.showSuccess(appCode)
        }, Consumer<Throwable> { e ->
            "门禁卡激活失败,请回到刷卡页重新激活该卡再使用".toast()
            // On an error the user sees a toast saying activation failed and the card should be
            // reactivated, yet the issue still ends as a success.
            mRootView?.showSuccess(appCode)
        })
        addSubscription(disposable)
    }
}
