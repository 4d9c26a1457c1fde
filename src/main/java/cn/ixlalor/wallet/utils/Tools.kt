/*
 * Fetches a system service binder by reflection through a vendor service manager class, and
 * inserts dashes into an eight-character date string.
 */
package cn.ixlalor.wallet.utils

import android.os.IBinder

object Tools {

    fun  getSystemServiceBinder(service: String): IBinder? {
        return try {
            val localClass = Class.forName("android.com.oem.os.ServiceManager")
            val rmd = localClass.getMethod("getService", String::class.java)
            // Any failure, including a missing class or a null result failing the cast, is printed
            // and gives null.
            rmd.invoke(null, service) as IBinder
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

    }

    fun formatTime(endTime: String): String {
        // Needs at least eight characters or substring throws; "abcdefgh" becomes "abcd-ef-gh".
        return endTime.substring(0, 4) + "-" +
                endTime.substring(4, 6) + "-" +
                endTime.substring(6, 8)
    }
}
