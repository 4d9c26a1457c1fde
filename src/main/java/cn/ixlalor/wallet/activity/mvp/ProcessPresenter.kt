/*
 * Runs a card script for an order and then, for issue or top-up actions, makes the card the
 * default one. startDoScript builds a ScriptExecutor, forwards its progress and failures to the
 * view, and on success updates the cached card state before either calling activateCard or
 * reporting success. activateCard skips a card that already equals Constants.defaultCard;
 * otherwise it asks OmaService to activate it and records the new default only when the first
 * response ends with 9000. createAmsd runs an AmsdCreator whose outcome is only logged.
 */
package cn.ixlalor.wallet.activity.mvp

import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.WalletApplication
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.activity.common.ResTool
import cn.ixlalor.wallet.api.beam.InitRequestBody
import cn.ixlalor.wallet.base.BasePresenter
import cn.ixlalor.wallet.omapi.OmaService
import cn.ixlalor.wallet.omapi.OperationResult
import cn.ixlalor.wallet.omapi.operations.AmsdCreator
import cn.ixlalor.wallet.omapi.operations.ScriptExecutor
import cn.ixlalor.wallet.utils.LogUtils

import io.reactivex.functions.Consumer

class ProcessPresenter : BasePresenter<ProcessContract.View>(), ProcessContract.Presenter {

    override fun startDoScript(actionType: String, instanceId: String, orderNo: String, appCode: String?) {
        // When appCode is null, the code is looked up from instanceId, so callers may omit it. The
        // listener is registered before start so its callbacks are in place when execution begins.
        ScriptExecutor()
                    .initData(InitRequestBody(actionType, appCode
                            ?: ResTool.getAppCodeByInstanceId(instanceId), orderNo, ConfigTool.getPhoneJson()))
                    .setCompositeDisposable(compositeDisposable)
                    .registerListener(object : ScriptExecutor.ExecutorListener {
                        override fun onProgress(step: String) {
                            mRootView?.updateProgress(step)
                        }

                        override fun onSuccess() {
                            // The cache is updated first, then activation runs. issueTopup and
                            // topup cache the card as newly issued, while every other action type
                            // drops the cached card and sets its status to "-1".
                            if ("issueTopup" == actionType || "topup" == actionType) {
                                ConfigTool.cacheNewIssueCard(instanceId)
                            } else {
                                //如果是删除sp中保存的card
                                ConfigTool.deleteCardCache(instanceId)
                                ConfigTool.setCacheCardStatus(instanceId, "-1")
                            }

                            //如果是新发卡或续费。需要先做下激活处理。
                            if ("issueTopup" == actionType || "topup" == actionType) {
                                activateCard(instanceId)
                            } else {
                                mRootView?.showResult("success")
                            }
                        }

                        override fun onFail(msg: String) {
                            mRootView?.showError(msg)
                        }
                    })
            .start()
    }

    override fun activateCard(instanceId: String) {
        if (Constants.defaultCard == instanceId) { //已是默认卡则不再激活
            mRootView?.showResult("success")
            return
        }

        val disposable = OmaService.instance
                .activateCard(instanceId)!!
                .subscribe(Consumer<OperationResult> { result ->
                            if (result.responses!![0].endsWith("9000")) {
                                Constants.defaultCard = instanceId
                                WalletApplication.resetConfig(instanceId, false)
                            }
                            // The view gets "success" on both the result and the error path, so
                            // only the default-card update depends on the response. For example, a
                            // response that does not end in 9000 still reports success but leaves
                            // Constants.defaultCard and the config unchanged.
                            mRootView?.showResult("success")
                        },
                        Consumer<Throwable> { mRootView?.showResult("success") })

        addSubscription(disposable)
    }

    fun createAmsd() {
        // This shares the presenter's compositeDisposable, as startDoScript does, and none of its
        // callbacks reach the view.
        AmsdCreator().setCompositeDisposable(compositeDisposable).registerListener(object : AmsdCreator.CreatorListener {
            override fun onProgress(step: String) {
                LogUtils.d("onProgress ")
            }

            override fun onSuccess() {
                LogUtils.d("onSuccess ")
            }

            override fun onFail(msg: String) {
                LogUtils.d("onFail : $msg")
            }

        }).start()
    }
}
