/*
 * Routes the user on start. On Android 6.0 and later, if any permission listed by
 * RequestPermissionActivity is missing, it opens that screen and passes the MainActivity intent
 * for it to forward to. Otherwise it opens MainActivity directly. It finishes at once, so it never
 * stays in the back stack.
 */
package com.zalranix.gohelper.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.zalranix.batterygohelper.R
import com.zalranix.gohelper.ToolbarActivity
import com.zalranix.gohelper.PermissionManager

class LaunchActivity : ToolbarActivity() {

    companion object {
        val starter = LaunchStarter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launch)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !PermissionManager.hasPermissions(RequestPermissionActivity.starter.getPermissions())) {
            val forwardIntent = MainActivity.createIntent(this)
            startActivity(RequestPermissionActivity.starter.createIntent(this, forwardIntent))
        } else {
            startActivity(MainActivity.createIntent(this))
        }
        finish()
    }


    class LaunchStarter {
        fun createIntent(context: Context): Intent {
            val intent = Intent(context, LaunchActivity::class.java)
            // Clear-task together with new-task starts the activity in a fresh task, dropping any
            // activities already in it.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            return intent
        }
    }
}
