/*
 * Holds a presenter's attached view and its subscriptions. detachView drops both, and
 * checkViewAttached throws when no view is attached, so work started after a detach needs
 * attachView first.
 */
package cn.ixlalor.wallet.base

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class BasePresenter<T : IBaseView> : IBasePresenter<T> {

    var mRootView: T? = null

    val compositeDisposable = CompositeDisposable()

    override fun attachView(view: T) {
        mRootView = view
    }

    /**
     * clear() rather than dispose(): the presenter can be attached again and keep subscribing.
     */
    override fun detachView() {
        mRootView = null
        compositeDisposable.clear()
    }

    fun checkViewAttached() {
        if (mRootView == null) throw IllegalStateException("Call attachView(view) before requesting data")
    }

    fun addSubscription(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }
}
