/*
 * Keeps one org.simalliance SEService and opens logical channels on the first reader whose name
 * contains SeConstants.TERMINAL_ESE. selectChannel drives the flow: it checks the NFC setting,
 * then lets initService find or reuse that reader and its session. It opens a channel for the AID,
 * retrying once after closing all channels, and wraps the result in an OmaChannel. The reader, the
 * session and the last channel are cached in fields, which resetService clears while it rebuilds
 * the service.
 */
package cn.ixlalor.wallet.omapi.base.oma

import cn.ixlalor.wallet.WalletApplication
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.omapi.SeConstants
import cn.ixlalor.wallet.omapi.base.INfcChannel
import cn.ixlalor.wallet.omapi.base.INfcService
import cn.ixlalor.wallet.utils.LogUtils
import cn.ixlalor.wallet.utils.ext.toHexArray
import org.simalliance.openmobileapi.Channel
import org.simalliance.openmobileapi.Reader
import org.simalliance.openmobileapi.SEService
import org.simalliance.openmobileapi.Session

class OmaNfcService : INfcService {

    private val TAG = "OmaNfcService"
    private var seService: SEService
    private var currentReader: Reader ?= null
    private var currentSession: Session ?= null
    private var currentChannel: OmaChannel ?= null
    private var callback: INfcService.OnConnectCallBack? = null
    /**
     * Declared before the init block, so it is already set when the first SEService is built. The
     * same listener is also passed to every service that resetService creates.
     */
    private val listener =
        SEService.CallBack { _ ->
            LogUtils.d(TAG, "isServiceConnected: " + isServiceConnected())
            if (callback != null) {
                callback!!.onConnected(isServiceConnected())
            }
        }
    init {
        seService= SEService(WalletApplication.getContext(), listener)
    }

    override fun setConnectCallBack(callback: INfcService.OnConnectCallBack) {
        this.callback = callback
    }

    /**
     * Returns true only when the service is connected and an eSE session is either cached or newly
     * opened. Example: with readers [A, B] where only B's name contains TERMINAL_ESE, A is
     * skipped, and B and its new session are cached, giving true. An unconnected service instead
     * triggers a reset and gives false.
     */
    override fun initService():Boolean {
        var flag = true
        if (!isServiceConnected()) {
            flag = false
            LogUtils.d(TAG, "init fail : seService not connect")
            resetService()
        } else if (currentReader != null && currentSession != null) {
            LogUtils.d(TAG, "init fail : reader or session is empty")
        } else if (seService.readers.isEmpty()) {
            flag = false
            LogUtils.d(TAG, "init fail : readers is empty")
        } else {
            var hasEse = false
            for (terminal in seService.readers) {
                val readerName = terminal.name
                if (readerName.contains(SeConstants.TERMINAL_ESE)) {
                    hasEse = true
                    currentReader = terminal
                    try {
                        currentSession = currentReader!!.openSession()
                        // The loop stops at the first matching reader. If openSession fails, the
                        // service is reset and false is returned.
                        break
                    } catch (e: Exception) {
                        LogUtils.d(TAG, "init fail : fail to open session:" + e.localizedMessage)
                        resetService()
                        flag = false
                        break
                    }
                }
            }
            if (!hasEse) {
                LogUtils.d(TAG, "init fail : no ese terminal")
                flag = false
            }
        }
        return flag
    }

    override fun resetService() {
        LogUtils.d(TAG, "try reset SEService ")
        currentReader = null
        currentSession = null
        currentChannel = null
        // The old service is shut down before its replacement is built. The new one connects on
        // its own and reports through listener, so initService returns false until it does.
        seService.shutdown()
        seService = SEService(WalletApplication.getContext(), listener)
    }

    override fun isServiceConnected(): Boolean {
        return seService.isConnected
    }

    override fun closeChannelAll() {
        LogUtils.d(TAG, "--------closeChannelAll()------")
        currentSession?.closeChannels()
        currentChannel = null
    }

    override fun selectChannel(aid: String): INfcChannel? {
        LogUtils.d(TAG, "------selectChannel()------")
        if (!ConfigTool.isNFCEnable(WalletApplication.getContext())) {
            return null
        }
        var channel: Channel? = null
        // Locks on the class object, so selectChannel calls from all instances run one at a time.
        synchronized(OmaNfcService::class.java) {
            if (initService()) {
                LogUtils.d(TAG, "------start--openLogicalChannel()------")
                try {
                    channel = currentSession?.openLogicalChannel(if (aid != null) toHexArray(aid) else null)
                } catch (exception: Exception) {
                    LogUtils.d(TAG, " getChannel fail ,try again : " + exception.message)
                    closeChannelAll() // 通道打开失败，则先释放通道再尝试打开一次
                    try {
                        channel = currentSession?.openLogicalChannel(if (aid != null) toHexArray(aid) else null)
                    } catch (e: Exception) {
                        LogUtils.e(TAG, "openLogicalChannel() is failed, reset service")
                        resetService()
                    }
                }
                // If both attempts failed, channel is still null. The caller then gets a wrapper
                // whose calls answer "6A82", not a null result.
                currentChannel = OmaChannel(channel)
                return currentChannel
            }else{
                LogUtils.e(TAG, "initService() is failed")
            }
        }
        return null
    }

    /**
     * Returns the last wrapper from selectChannel. It is null once closeChannelAll or resetService
     * has cleared it.
     */
    override fun getCurrentChannel(): INfcChannel? {
        return currentChannel
    }

}
