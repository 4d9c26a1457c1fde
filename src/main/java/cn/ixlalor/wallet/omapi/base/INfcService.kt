/*
 * Abstraction over a platform NFC backend: callers initialise or reset it, check the connection,
 * open a channel by AID and register for connection callbacks.
 */
package cn.ixlalor.wallet.omapi.base

interface INfcService {
    fun initService(): Boolean
    fun resetService()
    fun isServiceConnected(): Boolean
    fun closeChannelAll()
    fun getCurrentChannel(): INfcChannel?
    fun selectChannel(aid: String): INfcChannel?
    fun setConnectCallBack(callback: OnConnectCallBack)

    interface OnConnectCallBack {
        fun onConnected(isConnect: Boolean)
    }
}
