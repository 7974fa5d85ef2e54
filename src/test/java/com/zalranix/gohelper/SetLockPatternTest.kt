/*
 * Robolectric test of the lock-pattern button in the main screen's settings, with the full version
 * set. The button opens the set-pattern screen, which clears the old stored pattern. A pattern
 * drawn through real window touches is then saved as its cell-number string, and the screen
 * finishes.
 */
package com.zalranix.gohelper

import android.view.MotionEvent
import android.view.View
import com.zalranix.batterygohelper.R
import com.zalranix.gohelper.ui.MainActivity
import com.zalranix.gohelper.ui.SetLockPatternActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SetLockPatternTest {
    private val prefs = Settings2.instance

    @Before
    fun setUp() = TestState.reset()

    @Test
    fun lockPatternSwitchOpensScreenThatStoresTheDrawnPattern() {
        prefs.putBoolean(prefs.fullVersionKey, true)
        // This old pattern is expected to be cleared to "" when the screen opens.
        prefs.lockPatternString = "9"
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.settingsView.findViewById<View>(R.id.lockPatternButton).performClick()
        val screen = Robolectric.buildActivity(SetLockPatternActivity::class.java,
            shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("", prefs.lockPatternString)

        // Touches go to the window at the centres of the grid cells (column, row).
        val at = IntArray(2).also { screen.patternView.getLocationInWindow(it) }
        // Cell centres are at (2 * col + 1) sixths of the width, so for a width of 600 the step is
        // 100 and the centres are at 100, 300 and 500 from the view's left edge.
        val step = screen.patternView.width / 6f
        fun touch(action: Int, col: Int, row: Int) = screen.window.decorView.dispatchTouchEvent(
            MotionEvent.obtain(0, 0, action, at[0] + (2 * col + 1) * step, at[1] + (2 * row + 1) * step, 0))
        touch(MotionEvent.ACTION_DOWN, 0, 0)
        touch(MotionEvent.ACTION_MOVE, 1, 1)
        touch(MotionEvent.ACTION_MOVE, 2, 1)
        touch(MotionEvent.ACTION_UP, 2, 2)
        // Cells are numbered row * 3 + col + 1, so (0,0), (1,1), (2,1) and (2,2) give 1, 5, 6 and
        // 9.
        assertEquals("1-5-6-9", prefs.lockPatternString)
        assertTrue(screen.isFinishing)
    }
}
