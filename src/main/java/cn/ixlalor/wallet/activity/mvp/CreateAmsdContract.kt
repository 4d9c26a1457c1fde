/*
 * Declares the view side of AMSD handling: a single result-text callback.
 */
package cn.ixlalor.wallet.activity.mvp

import cn.ixlalor.wallet.base.IBaseView

interface CreateAmsdContract {
    interface View : IBaseView {
        fun showResult(msg: String)
    }
}
