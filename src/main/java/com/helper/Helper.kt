/*
 * Tells whether a package is installed by asking PackageManager for it, treating
 * NameNotFoundException as not installed.
 */
package com.helper

import android.content.pm.PackageManager

object Helper {
    @JvmStatic
    fun isPackageInstalled(packageName: String, packageManager: PackageManager): Boolean = try {
        packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
