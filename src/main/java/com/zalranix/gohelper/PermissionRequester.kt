package com.zalranix.gohelper

import android.app.Activity
import androidx.core.app.ActivityCompat

object PermissionRequester {
    /**
     * The result comes back to the activity's onRequestPermissionsResult with requestCode.
     */
    fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }
}
