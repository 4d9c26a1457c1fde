package cn.ixlalor.wallet.base

import android.os.Handler
import android.os.Looper
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * App-wide event bus. Every live BaseActivity receives each event in handlerRxEvent.
 */
object RxBus {
    private val bus = PublishSubject.create<Any>().toSerialized()
    private val handler = Handler(Looper.getMainLooper())

    fun post(event: Any) {
        bus.onNext(event)
    }

    fun postDelay(event: Any, delayMs: Long) {
        handler.postDelayed({ post(event) }, delayMs)
    }

    /**
     * Drops every delayed event not yet posted.
     */
    fun clearData() {
        handler.removeCallbacksAndMessages(null)
    }

    internal fun toObservable(): Observable<Any> = bus
}
