/*
 * Explains the permissions the app needs, requests them when the next button is pressed, and then
 * opens a forward intent whatever the result. The forward intent arrives as a URI string in the
 * "intent_uri" extra. PermissionStarter writes that string, and onCreate parses it back. The
 * request goes through PermissionRequester, and the system result is handed to the shared
 * PermissionManager, whose callback is set just before the request is made.
 */
package com.zalranix.gohelper.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.zalranix.batterygohelper.R
import com.zalranix.gohelper.ToolbarActivity
import com.zalranix.gohelper.PermissionManager
import com.zalranix.gohelper.PermissionRequester

class RequestPermissionActivity : ToolbarActivity() {


    companion object {
        val starter = PermissionStarter()
        /**
         * One shared manager; each press of next replaces the callback stored on it.
         */
        val permissionManager = PermissionManager.instance

        const val permissionInternet = Manifest.permission.INTERNET
        const val permissionNetworkState = Manifest.permission.ACCESS_NETWORK_STATE
        const val permissionWakeLock = Manifest.permission.WAKE_LOCK
        const val permissionVibrate = Manifest.permission.VIBRATE

        val permissions = arrayOf(
                permissionInternet,
                permissionNetworkState,
                permissionWakeLock,
                permissionVibrate
        )
    }

    @BindView(R.id.descriptionTextView)
    lateinit var descriptionTextView: TextView
    private var forwardIntent: Intent? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request_permission)
        ButterKnife.bind(this)
        // A missing or empty extra leaves forwardIntent null, so next only closes the screen.
        val uriString = intent.getStringExtra("intent_uri")
        if (!TextUtils.isEmpty(uriString)) {
            try {
                forwardIntent = Intent.parseUri(uriString, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val appName = getString(R.string.app_name)
        descriptionTextView.text = getString(R.string.required_permissions_description, appName)
    }


    @OnClick(R.id.exitButton)
    fun onExitButton() {
        finish()
    }

    @OnClick(R.id.nextButton)
    fun onNextButton() {
        permissionManager.callback = object : PermissionManager.PermissionCallback {
            override fun onDenied() {
                finish()
                // finish() only schedules the close, so this activity can still start the forward
                // intent right after it.
                forwardIntent?.let { startActivity(it) }
            }

            // A grant goes on to the forward intent just as a denial does.
            override fun onGranted() = onDenied()
        }
        // 222 is the request code passed to PermissionRequester along with the permissions, and it
        // comes back with the result.
        PermissionRequester.requestPermissions(this, permissions, 222)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Copies the vararg array into a plain Array<String> for the manager.
        permissionManager.onRequestPermissionsResult(requestCode, arrayOf(*permissions), grantResults)
    }


    class PermissionStarter {
        fun createIntent(context: Context, forwardIntent: Intent?): Intent {
            val intent = Intent(context, RequestPermissionActivity::class.java)
            if (forwardIntent != null) {
                // toUri(0) turns the intent into a string that Intent.parseUri(…, 0) restores in
                // onCreate.
                intent.putExtra("intent_uri", forwardIntent.toUri(0))
            }
            return intent
        }

        fun getPermissions() = permissions
    }
}
