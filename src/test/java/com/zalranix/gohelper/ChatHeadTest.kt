package com.zalranix.gohelper

import android.os.Looper
import android.view.MotionEvent
import android.view.WindowManager
import com.zalranix.gohelper.service.MainListenersService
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
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class ChatHeadTest {
    private val app = RuntimeEnvironment.getApplication()
    private val settings = Settings2.instance
    private val windows get() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views

    @Before
    fun setUp() = TestState.reset()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // Sends one touch gesture to the bubble's window: down at (20, 20), then each point, then up.
    private fun gesture(view: ChatHeadView, vararg points: Float) {
        val events = mutableListOf(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20f, 20f, 0))
        for (i in points.indices step 2) {
            events += MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, points[i], points[i + 1], 0)
        }
        events += MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, events.last().x, events.last().y, 0)
        events.forEach { view.dispatchTouchEvent(it); idle() }
    }

    @Test
    fun bubbleLocksOnTapMovesOnDragAndGoesAwayInTheTrash() {
        settings.putBoolean(settings.showChatHeadKey, true)
        ShadowSettings.setCanDrawOverlays(true)
        MainListenersService.startService(app)
        val service = Robolectric.buildService(MainListenersService::class.java,
                shadowOf(app).nextStartedService).create().startCommand(0, 1)
        idle()
        val bubble = windows.filterIsInstance<ChatHeadView>().single()
        assertEquals(1, windows.filterIsInstance<DeleteZoneView>().size)
        assertEquals(1, windows.filterIsInstance<TrashHelper>().size)

        gesture(bubble)
        assertTrue(MainListenersService.isLockScreenShown())
        MainListenersService.sendHideLockScreen(app)
        idle()

        val params = bubble.rootParams
        val (x, y) = params.x to params.y
        gesture(bubble, 40f, 20f, 50f, 10f)
        assertEquals(x + 30 to y + 10, params.x to params.y)
        assertEquals(params.x, settings.getInt(settings.floatingViewXPositionKey, 0))
        assertEquals(params.y, settings.getInt(settings.floatingViewYPositionKey, 0))
        assertFalse(MainListenersService.isLockScreenShown())

        // Down to the trash icon at the bottom centre.
        gesture(bubble, 40f, 120f, 20f + 160 - 28 - params.x, 1000f)
        assertTrue(windows.none { it is ChatHeadView })
        assertFalse(settings.isShowChatHead)
        service.destroy()
    }
}
