/*
 * Declares the history screen contract. The presenter loads local orders by instance id, and
 * remote orders from a start time. The view receives the local, VFC and remote lists separately.
 */
package cn.ixlalor.wallet.activity.mvp

import cn.ixlalor.wallet.api.beam.Order
import cn.ixlalor.wallet.base.IBasePresenter
import cn.ixlalor.wallet.base.IBaseView

interface HistoryContract {
    interface View : IBaseView {
        fun updateLocalList(list: List<Order>)
        fun updateVFCList(list: List<Order>)
        fun updateRemoteList(list: List<Order>)
    }
    interface Presenter : IBasePresenter<View> {
        fun getLocalList(instanceId: String)
        fun getRemoteList(instanceId: String, startTime: String)
    }
}
