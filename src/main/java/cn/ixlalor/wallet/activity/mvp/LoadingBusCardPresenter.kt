/*
 * Loads the cards installed for this wallet and the card chip's CPLC, then reports both to the
 * view. getInstalledCards fetches remote card AIDs, keeps the supported ones in aids and caches
 * each one locally. When onlyMifare is false, it goes on to getVFCInstalledCards, which appends
 * the open VFC cards to the same list. The list is then saved as a string and the view is told the
 * load is complete. getCplcAsyn reads the CPLC once and keeps it in Constants.cplc for later
 * calls.
 */
package cn.ixlalor.wallet.activity.mvp

import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.activity.common.DialogTool
import cn.ixlalor.wallet.activity.common.ResTool
import cn.ixlalor.wallet.api.ApiModel
import cn.ixlalor.wallet.base.BaseActivity
import cn.ixlalor.wallet.base.BasePresenter
import cn.ixlalor.wallet.omapi.OmaService
import cn.ixlalor.wallet.omapi.SeConstants
import cn.ixlalor.wallet.utils.CmSpUtils
import cn.ixlalor.wallet.utils.CommonUtils
import cn.ixlalor.wallet.utils.LogUtils
import cn.ixlalor.wallet.utils.ext.toast
import cn.ixlalor.wallet.utils.scheduler.SchedulerUtils

import io.reactivex.Observable

import java.util.concurrent.Semaphore

class LoadingBusCardPresenter : BasePresenter<LoadingBusCardContract.View>(),
                                LoadingBusCardContract.Presenter{
    val tag = "LoadingBusCardPresenter"
    /**
     * Shared result list: it is cleared only when the remote call succeeds, and
     * getVFCInstalledCards adds to it afterwards, so the VFC call must come after the remote one.
     */
    val aids = arrayListOf<String>()

    fun checkWalletEnvAndRequestData(onlyMifare: Boolean) {
        // Throws if the view is null or is not a BaseActivity.
        val parentActivity = mRootView as (BaseActivity)
        val disposable = ConfigTool.checkWalletEnv(parentActivity)!!.subscribe({
            // 1: network unavailable, 3: NFC disabled
            if (it == 1){
                DialogTool.requestNetWorkDialog(parentActivity)
            }else if(it == 3){
                DialogTool.requestNfcEnableDialog(parentActivity)
            }
        },{
            "请前往设置检查NFC权限是否开启".toast()
        })
        addSubscription(disposable)
    }

    override fun getInstalledCards(onlyMifare: Boolean) {
        checkViewAttached()
        //查询卡列表
        val disposable = ApiModel.getRemoteInstalledCards()!!.subscribe({
            aids.clear()//确保每次从服务器获取数据之前都是新的
            for (s in it.resp_data.aids) {
                if (ResTool.isSupportCard(s)) {
                    // Only the list gets the substituted AID. The cache calls below still use the
                    // original s.
                    val aid = if (s == SeConstants.SHT_AID) SeConstants.SHT_MOC_AID else s
                    aids.add(aid)
                    //所有获取到的卡片都缓存到本地，ebus和mifare的卡片状态设为"2"
                    ConfigTool.cacheNewIssueCard(s)
                    // The status is set to "2" only when the result is 0. Other cards are cached
                    // with no status.
                    if (CommonUtils.isBusOrMifare(s) == 0) {
                        ConfigTool.setCacheCardStatus(s, "2")
                    }
                } else {
                    LogUtils.d(tag, "暂不支持的卡片aid: $s")
                }
            }
            if (onlyMifare) {
                // ArrayList.toString saves the list in the form "[a, b]".
                CmSpUtils.getInstance().setInstalledAllCards(aids.toString())
                mRootView?.getInstalledCardComplete(true)
            } else {
                getVFCInstalledCards()
            }
        },{
            LogUtils.d(tag, "xueque throwable: ${it.localizedMessage}")
            // On a remote failure the VFC step is skipped and the view gets false.
            mRootView?.getInstalledCardComplete(false)
        })
        addSubscription(disposable)
    }

    private fun getVFCInstalledCards() {

        val disposable = ApiModel.getCardListForVFC().subscribe({
            if (null != it.cardList && it.cardList.isNotEmpty()) {
                for (model in it.cardList) {
                    // Entries whose open is not 1 are neither listed nor cached.
                    if (model.open != 1) continue
                    val issueId = model.issuerid
                    val aid = ConfigTool.getCityAid(issueId)
                    aids.add(aid)
                    //所有获取到的卡片都缓存到本地，卡片状态设为"2"
                    ConfigTool.cacheNewIssueCard(aid)
                    ConfigTool.setCacheCardStatus(aid, "2")
                }
            }
            // Both paths save the list and report true, so a VFC failure still completes the load
            // with the remote cards only.
            CmSpUtils.getInstance().setInstalledAllCards(aids.toString())
            mRootView?.getInstalledCardComplete(true)
        },{
            //这里的报错也需要继续往下走
            LogUtils.d(tag, "vfc throwable: ${it.localizedMessage}")
            CmSpUtils.getInstance().setInstalledAllCards(aids.toString())
            mRootView?.getInstalledCardComplete(true)
        })
        addSubscription(disposable)
    }

    override fun getCplcAsyn() {
        // When a CPLC of length 84 is already cached, it is returned without calling OmaService
        // again.
        if (Constants.cplc.length != 84){
            val semaphore : Semaphore = Semaphore(1, true)
            semaphore.acquire()
            val cplcObservable: Observable<String> = OmaService.instance.getCplc()!!

            val disposable = cplcObservable.compose(SchedulerUtils.ioToMain()).subscribe({
                Constants.cplc = it
                semaphore.release()

                mRootView?.getCplc(it)
                LogUtils.e("getCplcAsyn: ${Constants.cplc}")

            },{
                LogUtils.e("cplc init fail : ${it.localizedMessage}")
                semaphore.release()

                // The view gets the string "null", not a null value. Constants.cplc is left
                // unchanged, so the next call tries again.
                mRootView?.getCplc("null")
            })

            addSubscription(disposable)
        }else{
            mRootView?.getCplc(Constants.cplc)
            LogUtils.e("getCplcAsyn: ${Constants.cplc}")
        }
    }

}
