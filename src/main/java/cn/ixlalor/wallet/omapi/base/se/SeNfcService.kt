/*
 * Keeps one platform android.se.omapi SEService and opens logical channels on the first reader
 * whose name contains SeConstants.TERMINAL_ESE. selectChannel checks the NFC setting, then lets
 * initService find or reuse that reader's session. It opens a channel for the AID, retrying once
 * after closing all channels, and wraps it in a SeChannel. The reader, the session and the last
 * channel are cached in fields, which resetService clears while it shuts down and rebuilds the
 * service.
 */
package cn.ixlalor.wallet.omapi.base.se

import android.se.omapi.Channel
import android.se.omapi.Reader
import android.se.omapi.SEService
import android.se.omapi.Session
import cn.ixlalor.wallet.WalletApplication
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.omapi.SeConstants
import cn.ixlalor.wallet.omapi.base.INfcChannel
import cn.ixlalor.wallet.omapi.base.INfcService
import cn.ixlalor.wallet.utils.LogUtils
import cn.ixlalor.wallet.utils.ext.toHexArray
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class SeNfcService: INfcService {

    private val TAG = "SeNfcService"
    private var seService: SEService
    private var currentReader: Reader ?= null
    private var currentSession: Session ?= null
    private var currentChannel: SeChannel ?= null
    private var callback: INfcService.OnConnectCallBack? = null
    /**
     * The single thread on which the platform SEService runs listener. It is kept across resets
     * and passed to each new service.
     */
    private val executor: Executor = Executors.newSingleThreadExecutor()
    /**
     * Declared before init, so it is ready when the first service is built. It forwards the
     * connection state only when a callback has been registered.
     */
    private val listener: SEService.OnConnectedListener =
        SEService.OnConnectedListener {
            if (callback != null) {
                callback!!.onConnected(isServiceConnected())
            }
        }

    init {
        seService = SEService(WalletApplication.getContext(), executor, listener);
    }

    override fun setConnectCallBack(callback: INfcService.OnConnectCallBack) {
        this.callback = callback
    }

    /**
     * Returns true only when the service is connected and an eSE session is cached or newly
     * opened. Example: an unconnected service is reset and gives false. With readers [A, B] where
     * only B's name contains TERMINAL_ESE, B is cached, its session is opened, and the result is
     * true.
     */
    override fun initService(): Boolean {
        var flag = true
        if (!isServiceConnected()) {
            LogUtils.d(TAG, "init fail : seService not connect")
            flag = false
            resetService()
        } else if (currentReader != null && currentSession != null) {
            LogUtils.d(TAG, "init fail : reader or session is not empty")
        } else if (seService.getReaders().isEmpty()) {
            flag = false
            LogUtils.d(TAG, "init fail : readers is empty")
        } else {
            var hasEse = false
            for (terminal in seService.getReaders()) {
                val readerName = terminal.name
                if (readerName.contains(SeConstants.TERMINAL_ESE)) {
                    hasEse = true
                    currentReader = terminal
                    try {
                        currentSession = currentReader!!.openSession()
                    } catch (e: Exception) {
                        LogUtils.d(TAG, "init fail : fail to open session:" + e.localizedMessage)
                        flag = false
                        resetService()
                    }
                    // The break runs after both success and failure, so only the first matching
                    // reader is ever tried.
                    break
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
        // The old service is shut down before the new one is built on the same executor and
        // listener. isServiceConnected stays false until that service connects.
        seService.shutdown()
        seService = SEService(WalletApplication.getContext(), executor, listener);
    }

    override fun isServiceConnected(): Boolean {
        return seService.isConnected()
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
        synchronized(SeNfcService::class.java) {
            if (initService()) {
                LogUtils.d(TAG, "------start--openLogicalChannel()------")
                try {
                    channel =
                        currentSession?.openLogicalChannel(if (aid != null) toHexArray(aid) else null)
                } catch (exception: Exception) {
                    LogUtils.e(TAG, " getChannel fail ,try again : " + exception.message)
                    closeChannelAll() // 通道打开失败，则先释放通道再尝试打开一次
                    try {
                        channel =
                            currentSession?.openLogicalChannel(if (aid != null) toHexArray(aid) else null)
                    } catch (e: Exception) {
                        LogUtils.e(TAG, "openLogicalChannel() is failed, reset service")
                        resetService()
                    }
                }
                // If both attempts failed, channel is null. The caller then still gets a wrapper
                // whose calls answer "6A82".
                currentChannel = SeChannel(channel)
                return currentChannel
            }else{
                LogUtils.e(TAG, "initService() is failed")
            }
        }
        return null
    }

    /**
     * Returns the last wrapper from selectChannel. It is null after closeChannelAll or
     * resetService has cleared it.
     */
    override fun getCurrentChannel(): INfcChannel? {
        return currentChannel
    }

}
