/*
 * Reports whether a package is installed by asking the package manager for its info and treating a
 * failed lookup as absent.
 */
package cn.ixlalor.wallet.utils

import android.content.Context
import android.content.pm.PackageManager

object AppUtils {

    fun isAppInstalled(context: Context, packageName: String): Boolean {
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
