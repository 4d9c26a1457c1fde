/*
 * Contract for a card list screen. The presenter loads the installed cards or opens card issuing
 * for an instance id, and the view refreshes its list either plainly or from remote AIDs and a VFC
 * map.
 */
package cn.ixlalor.wallet.activity.mvp

import cn.ixlalor.wallet.base.IBasePresenter
import cn.ixlalor.wallet.base.IBaseView

interface CardListContract {
    interface View : IBaseView {
        fun refreshList()
        fun refreshCardListByRemoteAid(aids:List<String>)
        fun refreshInstalledCardByRemoteAid(aids:   List<String>, vfcMap: Map<String, Int>)
    }

    interface Presenter : IBasePresenter<View> {
        fun getInstalledCardList()
        fun toIssueCardPage(instanceId:String)
    }
}
