package cn.ixlalor.wallet.utils.ext

import android.content.Context
import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import cn.ixlalor.wallet.WalletApplication

// Extension forms. The plain forms of toast and inflate (Functions.kt) have the same JVM
// signatures, so they live in another file.

/**
 * Uses the application context by default, so it works without an activity.
 */
fun String.toast(context: Context = WalletApplication.context) {
    Toast.makeText(context, this, Toast.LENGTH_SHORT).show()
}

fun Context.inflate(@LayoutRes layoutId: Int): View {
    return LayoutInflater.from(this).inflate(layoutId, null)
}
