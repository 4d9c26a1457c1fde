/*
 * Handles phone verification for the view. It requests a verification code and shows the server
 * message as a toast. It runs a 60-second countdown on the view and submits the phone and code,
 * sending success or error to the view. Each subscription is registered through addSubscription.
 */
package cn.ixlalor.wallet.activity.mvp

import cn.ixlalor.wallet.api.ApiModel
import cn.ixlalor.wallet.base.BasePresenter
import cn.ixlalor.wallet.utils.LogUtils
import cn.ixlalor.wallet.utils.ext.toast
import cn.ixlalor.wallet.utils.scheduler.SchedulerUtils

import io.reactivex.Observable

import java.util.concurrent.TimeUnit

class PhoneVerifyPresenter : BasePresenter<PhoneVerifyContract.View>(), PhoneVerifyContract.Presenter{
    val TAG = "PhoneVerifyPresenter"
    override fun startTimer() {
        mRootView?.updateTimer("60")
        // The view shows "60" at once. Then interval emits 0, 1, … each second, which map turns
        // into 59, 58, …, and take(60) stops after 0 at 60 seconds.
        val disposable = Observable.interval(1, TimeUnit.SECONDS)
                .map{ i -> 59-i }
                .take(60)
                .compose(SchedulerUtils.ioToMain())
                .subscribe { aLong -> mRootView?.updateTimer("$aLong") }
        addSubscription(disposable)
    }

    override fun getVerifyCode(phone: String) {
        val disposable = ApiModel.getVerificationCode(phone)
                .subscribe( {
                    it.message.toast()
                }, {
                    // A failed request is only logged. The view gets no error.
                    LogUtils.d(TAG, it.localizedMessage)
                } )
        addSubscription(disposable)
    }

    override fun verifyPhone(phone: String, code: String) {
        val disposable = ApiModel.verifyPhone(phone, code).subscribe({
            // Only status 0 counts as success, and the view gets the submitted phone together with
            // the server message.
            if (it.status == 0){//成功
                mRootView?.success(phone, it.message)
            }else{
                // Any nonzero status shows the server message, and a network error its own.
                mRootView?.showError(it.message)
            }
        },{
            LogUtils.d(TAG, it.localizedMessage)
            mRootView?.showError(it.localizedMessage)
        })
        addSubscription(disposable)
    }
}
