/*
 * Tests for the app chooser, reached by tapping "choose apps" on the main screen. setUp installs
 * one home app and two launcher apps with fake labels. openChooser waits until the list adapter
 * exists, and rows reads each row back as its label plus "+" when ticked. The tests check that the
 * home app appears as the separate launcher row, not in the list, and that the list is sorted by
 * label. Saving stores the ticks and the launcher flag, while leaving through home stores nothing.
 */
package com.zalranix.gohelper

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.zalranix.batterygohelper.R
import com.zalranix.gohelper.ui.AppChooserActivity
import com.zalranix.gohelper.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AppChooserTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = Settings2.instance

    @Before
    fun setUp() {
        TestState.reset()
        // Setting fullVersionCheckedKey marks the purchase check as done, which is the flag stored
        // by the main screen's first-run check.
        prefs.putBoolean(prefs.fullVersionCheckedKey, true)
        install("org.home", "Home", Intent.CATEGORY_HOME)
        install("org.zeta", "Zeta", Intent.CATEGORY_LAUNCHER)
        install("org.alpha", "Alpha", Intent.CATEGORY_LAUNCHER)
    }

    // Installs an app whose main activity answers the launcher (and, for a launcher, home) intent.
    private fun install(pkg: String, label: String, category: String) {
        val cn = ComponentName(pkg, "$pkg.Main")
        shadowOf(app.packageManager).addOrUpdateActivity(ActivityInfo().apply {
            packageName = pkg; name = cn.className; nonLocalizedLabel = label
        })
        shadowOf(app.packageManager).addIntentFilterForActivity(cn, IntentFilter(Intent.ACTION_MAIN).apply {
            // Every app also gets CATEGORY_LAUNCHER, so the home app answers launcher queries too.
            // The rows still leave it out, and it shows only in labelTextView.
            addCategory(category); addCategory(Intent.CATEGORY_LAUNCHER); addCategory(Intent.CATEGORY_DEFAULT)
        })
    }

    // Taps "choose apps" on the main screen and opens the screen it starts, with the list loaded.
    private fun openChooser(): AppChooserActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.tutorialView.findViewById<View>(R.id.chooseAppsButton).performClick()
        val chooser = Robolectric.buildActivity(AppChooserActivity::class.java,
            shadowOf(main).nextStartedActivity).setup().get()
        // The adapter is set only after loading finishes. The loop idles up to 100 times and
        // sleeps 10 ms on each round without an adapter, so it waits about one second at most.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (chooser.listView.adapter == null) Thread.sleep(10)
        }
        return chooser
    }

    /**
     * Each row becomes its label, with "+" when its checkbox is ticked. For example, a ticked Zeta
     * reads "Zeta+".
     */
    private fun rows(c: AppChooserActivity) = (0 until c.listView.adapter.count).map {
        val v = c.listView.adapter.getView(it, null, c.listView)
        v.findViewById<TextView>(R.id.labelTextView).text.toString() +
            (if (v.findViewById<CheckBox>(R.id.checkBox).isChecked) "+" else "")
    }

    @Test
    fun chooseAppsListsAppsAndSaveStoresTheTicks() {
        val c = openChooser()
        // The loading dialog has been closed by the time the list is shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("Home", c.labelTextView.text.toString())
        // Alpha comes before Zeta even though Zeta was installed first, so the list is sorted by
        // label.
        assertEquals(listOf("Alpha", "Zeta"), rows(c))
        c.listView.performItemClick(c.listView.getChildAt(0), 0, 0)
        c.launcherLayout.performClick()
        shadowOf(c).clickMenuItem(R.id.saveItem)
        assertTrue(c.isFinishing)
        // The saved set holds the ticked app and also com.nianticlabs.pokemongo, which the chooser
        // adds even though it is not a row.
        assertEquals(setOf("org.alpha", "com.nianticlabs.pokemongo"), prefs.selectedApps)
        assertTrue(prefs.isStartForLauncher)
    }

    @Test
    fun storedTicksShowTapsToggleAndHomeStoresNothing() {
        prefs.preferences.edit().putStringSet(prefs.selectedAppsKey, setOf("org.zeta")).commit()
        prefs.putBoolean(prefs.startForLauncherKey, true)
        val c = openChooser()
        // The stored launcher flag and the stored set come back as the launcher checkbox and the
        // "+" on Zeta.
        assertTrue(c.checkBox.isChecked)
        assertEquals(listOf("Alpha", "Zeta+"), rows(c))
        // Tapping Zeta's row unticks it, and tapping the launcher layout clears the launcher box.
        c.listView.performItemClick(c.listView.getChildAt(1), 1, 1)
        c.launcherLayout.performClick()
        assertEquals(listOf("Alpha", "Zeta"), rows(c))
        assertFalse(c.checkBox.isChecked)
        // Leaving through the home button keeps the stored set and launcher flag as they were
        // before the taps.
        shadowOf(c).clickMenuItem(android.R.id.home)
        assertTrue(c.isFinishing)
        assertEquals(setOf("org.zeta"), prefs.selectedApps)
        assertTrue(prefs.isStartForLauncher)
    }
}
