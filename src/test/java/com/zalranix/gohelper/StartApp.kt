package com.zalranix.gohelper

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as a phone does, under Robolectric, which boots it from its manifest: installing
 * grants the normal permissions it asks for, the launcher intent is sent, each screen that opens
 * and finishes is followed to the one it starts, and the one that stays is saved as
 * target/start.png. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val pm = app.packageManager
        val requested = pm.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
        shadowOf(app).grantPermissions(*requested!!.filter { it in NORMAL_PERMISSIONS }.toTypedArray())

        var intent: Intent? = pm.getLaunchIntentForPackage(app.packageName)
        var activity: Activity
        do {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent!!.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, intent).setup().visible().get()
            intent = shadowOf(activity).nextStartedActivity
        } while (activity.isFinishing && intent != null)
        shadowOf(android.os.Looper.getMainLooper()).idle()

        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Opened: " + activity.javaClass.name)
    }

    companion object {
        /**
         * The platform's normal permissions among those the manifest may ask for; installing
         * grants these, and the rest need the user.
         */
        val NORMAL_PERMISSIONS = setOf(
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.VIBRATE,
            Manifest.permission.FOREGROUND_SERVICE
        )
    }
}
