package cn.ixlalor.wallet.utils.ext

import android.content.Context
import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import cn.ixlalor.wallet.WalletApplication
import java.util.Locale

/**
 * Plain form of String.toast, for callers that are not Contexts (presenters).
 */
fun toast(msg: String, context: Context = WalletApplication.context) {
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}

fun inflate(context: Context, @LayoutRes layoutId: Int): View {
    return LayoutInflater.from(context).inflate(layoutId, null)
}

/**
 * Exactly two decimals, e.g. 30.0 gives "30.00"; callers drop the dot to get cents.
 */
fun end2(d: Double): String {
    return String.format(Locale.US, "%.2f", d)
}

/**
 * Two hex digits per byte, e.g. "00A4" gives {0x00, (byte) 0xA4}.
 */
fun toHexArray(hex: String): ByteArray {
    return ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
}
