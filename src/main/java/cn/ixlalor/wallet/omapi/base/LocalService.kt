/*
 * Singleton that picks a backend class by SDK level, creates it by reflection and forwards the
 * INfcService calls to it. It registers itself as the backend's connection callback and passes
 * connected events on to its own listener list, so callers subscribe here rather than on the
 * backend.
 */
package cn.ixlalor.wallet.omapi.base

import android.os.Build

import cn.ixlalor.wallet.utils.LogUtils

class LocalService : INfcService, INfcService.OnConnectCallBack {

    companion object {
        @get:JvmName("instance") val instance: LocalService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LocalService() }
        fun getInstance() = instance
    }

    private var listeners: ArrayList<INfcService.OnConnectCallBack>
    private lateinit var omaInstance: INfcService

    private constructor() {
        initService()
        listeners = ArrayList()
    }

    /**
     * Only connected states are forwarded; when the backend reports a disconnect, the listeners
     * hear nothing.
     */
    override fun onConnected(isConnect: Boolean) {
        if (isServiceConnected()) {
            for (listener in listeners) {
                listener.onConnected(isServiceConnected())
            }
        }
    }


    /**
     * Duplicate registrations are ignored, and a new listener is told at once if the backend is
     * already connected, so late subscribers do not miss the event.
     */
    override fun setConnectCallBack(callback: INfcService.OnConnectCallBack) {
        if (!listeners.contains(callback)) {
            listeners.add(callback)
            if (isServiceConnected()) callback.onConnected(isServiceConnected())
        }
    }

    fun removeConnectCallBack(callback: INfcService.OnConnectCallBack) {
        if (listeners.contains(callback)) listeners.remove(callback)
    }

    override fun initService(): Boolean {
        // Older platforms use the OMA implementation, newer ones the SE one
        val className = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
            "cn.ixlalor.wallet.omapi.base.oma.OmaNfcService"
        else
            "cn.ixlalor.wallet.omapi.base.se.SeNfcService"
        // If the class cannot be loaded, instantiated or cast, the error is logged and false is
        // returned, and omaInstance is not assigned by this call.
        return try {
            omaInstance = Class.forName(className).newInstance() as INfcService
            omaInstance.setConnectCallBack(this)
            true
        } catch (e: Exception) {
            LogUtils.d(e.localizedMessage)
            false
        }
    }

    override fun resetService() {
        omaInstance.resetService()
    }

    override fun isServiceConnected(): Boolean {
        return omaInstance.isServiceConnected()
    }

    override fun closeChannelAll() {
        omaInstance.closeChannelAll()
    }

    override fun selectChannel(aid: String): INfcChannel? {
        return omaInstance.selectChannel(aid)
    }

    override fun getCurrentChannel(): INfcChannel? {
        return omaInstance.getCurrentChannel()
    }

}
