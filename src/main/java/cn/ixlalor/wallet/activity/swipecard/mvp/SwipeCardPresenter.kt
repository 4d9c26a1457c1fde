/*
 * Drives the quick-swipe card screen by querying the secure element through OmaService and the
 * backend through ApiModel, then pushing each result to the view. Every method subscribes once and
 * registers the disposable with addSubscription. Each error path either only logs or sends the
 * view a fallback value. Activation reports its outcome as a flag taken from the response suffix,
 * and the default card is resolved from the element first, then from Constants.defaultCard.
 */
package cn.ixlalor.wallet.activity.swipecard.mvp

import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.WalletApplication
import cn.ixlalor.wallet.activity.bean.SeCard
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.activity.common.DialogTool
import cn.ixlalor.wallet.activity.common.ResTool
import cn.ixlalor.wallet.api.ApiModel
import cn.ixlalor.wallet.base.BaseActivity
import cn.ixlalor.wallet.base.BasePresenter
import cn.ixlalor.wallet.omapi.OmaService
import cn.ixlalor.wallet.omapi.OperationResult
import cn.ixlalor.wallet.utils.DeviceUtil
import cn.ixlalor.wallet.utils.LogUtils

import io.reactivex.functions.Consumer

class SwipeCardPresenter : BasePresenter<SwipeCardContract.View>(), SwipeCardContract.Presenter{
    /**
     * Log tag used by most messages in this presenter.
     */
    val TAG = "SwipeCardPresenter"

    /**
     * 快捷刷公交前检查NFC开关是否可用，未开启则展开dialog提示设置开NFC开关
     */
    fun checkWalletEnvAndRequestData() {
        // The view must be a BaseActivity, or the cast fails. Only a result of 3 opens the dialog;
        // other values and errors change nothing on screen.
        val activity = mRootView as BaseActivity
        val disposable = ConfigTool.checkWalletEnv(activity)!!
                .subscribe(
                        Consumer<Int> { integer ->
                            if (integer == 3) {//NFC未开启
                                DialogTool.requestNfcEnableDialog(activity)
                            }
                        }, Consumer<Throwable> { e ->
                    LogUtils.e(TAG, "请检查是否已开启NFC开关,否则无法刷卡,err msg: " + e.localizedMessage)
                })
        addSubscription(disposable)
    }

    override fun getCardDetail(aid: String) {
        val disposable = OmaService.instance
                .getCardDetail(aid)!!
                .subscribe(Consumer<SeCard> { card ->
                    LogUtils.e(TAG, "aid getCardDetail success: " + aid)
                    mRootView?.refreshCardDetail(card)
                },
                        Consumer<Throwable> { e ->
                            mRootView?.refreshCardDetail(null)
                            LogUtils.e(TAG, "getCardDetail throwable: " + e.localizedMessage)
                        })
        addSubscription(disposable)
    }

    override fun activateCard(instanceId: String) {
        LogUtils.e(TAG, "activateCard aid: " + instanceId)
        val disposable = OmaService.instance
                .activateCard(instanceId)!!
                .subscribe(Consumer<OperationResult> { result ->
                            LogUtils.e(TAG, "activateCard oma response: " + result.responses!![0])
                            // The second argument is true on both paths. The third is true only
                            // when the first response ends with 9000, so a thrown error and a
                            // non-9000 response look the same to the view. Unlike
                            // ProcessPresenter, this method never updates Constants.defaultCard.
                            mRootView?.refreshActivateState(instanceId, true, result.responses!![0].endsWith("9000"))
                            if (result.responses!![0].endsWith("9000") && DeviceUtil.getMobileVersion().contains("A30")) { //A30激活成功后自动切换到中默认卡
                                WalletApplication.resetConfig(instanceId, false)
                            }
                        },
                        Consumer<Throwable> { e ->
                            LogUtils.e(TAG, "activateCard throwable: " + e.localizedMessage)
                            mRootView?.refreshActivateState(instanceId, true, false)
                        })
        addSubscription(disposable)
    }

    override fun getActivateCard() {
        LogUtils.d(TAG, "------------getActivateCard()-----------")
        val disposable = OmaService.instance
                .getActivatedCard()!!
                .subscribe(Consumer {result->
                    if(result.card != null) {
                        // The fallback order is the element's activated card, then the cached
                        // Constants.defaultCard when the element returns no card, then "-1" when
                        // the query errors. For example, if the element returns no card and a
                        // default is cached, the view receives that cached id.
                        val seActiveCard = result.card!!.instanceId
                        LogUtils.d(TAG, "se中默认卡片: " + seActiveCard)
                        mRootView?.refreshDefaultCard(seActiveCard)
                    } else {
                        LogUtils.e(TAG, "se中未获取到默认卡片,sp中默认卡:　" + Constants.defaultCard)
                        mRootView?.refreshDefaultCard(Constants.defaultCard)
                    }
                },
                        Consumer { e ->
                            LogUtils.d(TAG, "getActivateCard throwable: " + e.localizedMessage)
                            mRootView?.refreshDefaultCard("-1")
                        })
        addSubscription(disposable)
    }

    override fun getCardNoForBJCard(instanceId: String) {
        val disposable = ApiModel.getCardNoForBJ(ResTool.getAppCodeByInstanceId(instanceId))
                .subscribe(Consumer { result ->
                    if(result.resp_code == "0000") {
                        mRootView?.updateCardNoForBJCard(result.resp_data.card_no)
                    }
                }, Consumer<Throwable> {e ->
                LogUtils.e("throwable: " + e.localizedMessage)
                })
        addSubscription(disposable)
    }
}
