/*
 * The presenter loads local or remote card lists, and the view receives a possibly null list of
 * aid strings.
 */
package cn.ixlalor.wallet.activity.mifarecard.mvp

import cn.ixlalor.wallet.base.IBasePresenter
import cn.ixlalor.wallet.base.IBaseView

interface MFListContract {
    interface View : IBaseView {
        fun refreshList(data:List<String>?)
    }

    interface Presenter : IBasePresenter<View> {
        fun getRemoteData()
        fun getLocalData()
    }
}
