/*
 * Reports connectivity from the ConnectivityManager's active network; with no active network the
 * null check yields false.
 */
package cn.ixlalor.wallet.utils

import android.content.Context
import android.net.ConnectivityManager
import cn.ixlalor.wallet.WalletApplication

object NetworkUtil {

    /**
     * True when the active network is connected.
     */
    @JvmStatic
    @JvmOverloads
    fun isNetworkAvailable(context: Context = WalletApplication.context): Boolean {
        // JvmOverloads lets Java callers omit the context, and the application context is used
        // then.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
