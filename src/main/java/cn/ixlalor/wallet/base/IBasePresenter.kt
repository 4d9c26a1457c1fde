/*
 * Attach/detach contract; with "in V", a presenter for a broader view type can serve where one for
 * a narrower view type is expected.
 */
package cn.ixlalor.wallet.base

interface IBasePresenter<in V> {

    fun attachView(view: V)

    fun detachView()
}
