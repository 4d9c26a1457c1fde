/*
 * Joins any number of arguments into one line and writes it to the Android log at debug or error
 * level under one fixed tag.
 */
package cn.ixlalor.wallet.utils

import android.util.Log

object LogUtils {
    private val tag: String = "OPWallet_FindDebug_20200331"

    /*################################
        打印功能支持，包含数组
    ##################################*/

    fun d(vararg value: Any?) {
        value.toList()
        Log.d(tag, formatValue(value))
    }

    fun e(vararg value: Any?) {
        value.toList()
        Log.e(tag, formatValue(value))
    }


    //格式化参数为字符串
    private fun formatValue(value: Array<out Any?>): String {
        var result = ""
        value.forEach {
            val data = when (it) {
                null -> "null"
                is String -> it
                is Array<*> -> it.asList().toString()
                else -> it.toString()
            }
            // Each value gets a " :: " prefix, so d("a", 1) logs " :: a :: 1". Object arrays print
            // their elements rather than their identity.
            result += " :: $data"
        }
        return result
    }



}
