package cn.ixlalor.wallet.activity.swipecard.mvp

import cn.ixlalor.wallet.activity.bean.SeCard
import cn.ixlalor.wallet.base.IBasePresenter
import cn.ixlalor.wallet.base.IBaseView

/**
 * Contract of the swipe-card screens: card detail (null on failure), activation result, the
 * default card and the Beijing card number.
 */
interface SwipeCardContract {
    interface View : IBaseView {
        fun refreshCardDetail(card: SeCard?)
        fun refreshActivateState(aid: String, state: Boolean, success: Boolean)
        fun refreshDefaultCard(aid: String)
        fun updateCardNoForBJCard(cardNo: String)
    }

    interface Presenter : IBasePresenter<View> {
        fun getCardDetail(aid: String)
        fun activateCard(instanceId: String)
        fun getActivateCard()
        fun getCardNoForBJCard(instanceId: String)
    }
}
