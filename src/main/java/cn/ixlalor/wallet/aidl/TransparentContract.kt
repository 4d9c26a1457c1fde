/*
 * Defines a view receiving either an Alipay result map or an error code with message.
 */
package cn.ixlalor.wallet.aidl

import cn.ixlalor.wallet.base.IBasePresenter
import cn.ixlalor.wallet.base.IBaseView

interface TransparentContract {

    interface Presenter : IBasePresenter<View>

    interface View : IBaseView {
        fun getAlipayOrder(map: Map<*, *>)
        fun getAlipayResult(errcode: Int, errmsg: String)
    }
}
