/*
 * Turns permission results for request code 222 into a single granted or denied call on the
 * registered callback, and checks whether the app already holds a set of permissions. The shared
 * instance holds the callback between request and result.
 */
package com.zalranix.gohelper

import android.content.pm.PackageManager
import androidx.core.content.PermissionChecker

class PermissionManager {
    var callback: PermissionCallback? = null

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == 222) {
            var granted = true
            // Granted only if every entry is granted; an empty result array counts as granted.
            for (i in permissions.indices) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false
                    break
                }
            }

            if (callback != null) {
                if (granted) {
                    callback!!.onGranted()
                } else {
                    callback!!.onDenied()
                }
            }
        }
    }

    interface PermissionCallback {
        fun onGranted()

        fun onDenied()
    }

    companion object {
        var instance = PermissionManager()

        fun hasPermissions(permissions: Array<String>): Boolean {
            for (s in permissions) {
                // App.instance must be non-null here, or this throws.
                if (PermissionChecker.checkSelfPermission(App.instance!!, s) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
            return true
        }
    }
}
