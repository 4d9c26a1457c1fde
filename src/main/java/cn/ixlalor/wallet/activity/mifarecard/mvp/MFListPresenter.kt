/*
 * Loads the installed card aids from the remote API, keeps only those that are Mifare cards, and
 * passes them to the view's refreshList. A failed request is only logged.
 */
package cn.ixlalor.wallet.activity.mifarecard.mvp

import cn.ixlalor.wallet.activity.common.ResTool
import cn.ixlalor.wallet.api.ApiModel
import cn.ixlalor.wallet.api.beam.InstalledCardResult
import cn.ixlalor.wallet.base.BasePresenter
import cn.ixlalor.wallet.utils.LogUtils

import io.reactivex.functions.Consumer

class MFListPresenter : BasePresenter<MFListContract.View>(), MFListContract.Presenter {
    override fun getLocalData() {
    }

    override fun getRemoteData() {
        val remoteInstalledCards = ApiModel.getRemoteInstalledCards()!!
        val disposable = remoteInstalledCards.subscribe(Consumer<InstalledCardResult> { installedCardResult ->
            val data = ArrayList<String>()
            // Order follows the remote list. For example, remote [X, M1] with Mifare set [M1, M2]
            // gives [M1], and a null resp_data or aids gives an empty list.
            installedCardResult.resp_data?.aids?.forEach {
                if(ResTool.getAllMifareCard().contains(it)){
                    data.add(it)
                }
            }
            LogUtils.d("remotelist" + data.size)
            mRootView!!.refreshList(data)
        }, Consumer<Throwable> { throwable ->
            LogUtils.d("throwable: " + throwable.localizedMessage)
        })
        addSubscription(disposable)
    }
}
