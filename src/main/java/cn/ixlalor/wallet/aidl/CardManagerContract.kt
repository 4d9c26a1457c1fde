/*
 * Pairs a card-management view and presenter, adding nothing beyond their base interfaces.
 */
package cn.ixlalor.wallet.aidl

import cn.ixlalor.wallet.base.IBasePresenter
import cn.ixlalor.wallet.base.IBaseView

interface CardManagerContract {
    interface View : IBaseView

    interface Presenter : IBasePresenter<View>
}
