/*
 * Reads the device model, brand and OS release from Build, mapping two specific model strings to
 * other names.
 */
package cn.ixlalor.wallet.utils

import android.os.Build

object DeviceUtil {

    fun getMobileVersion(): String {
        var mobilename = ""
        if (mobilename.isEmpty()) {
            // Matches the whole model string exactly; any other model is returned unchanged.
            if (Build.MODEL.equals("GM1901")) {
                mobilename = "GM1900"
            } else if (Build.MODEL.equals("ONEPLUS A6013")) {
                mobilename = "ONEPLUS A6010"
            } else {
                mobilename = Build.MODEL
            }
        }
        return mobilename
    }

    fun getDeviceBrand(): String {
        var brand = ""
        if (brand.isEmpty()) {
            brand = Build.BRAND
        }
        return brand
    }

    fun getSystemVersion(): String {
        return Build.VERSION.RELEASE
    }
}
