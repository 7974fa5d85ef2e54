/*
 * Tests for the floating bubble that MainListenersService puts on screen when the chat head option
 * is on. The bubble comes with a fullscreen observer window and a trash window. Touch gestures are
 * sent straight to the ChatHeadView. Window positions are read from its rootParams, and the window
 * list from the shadow window manager. A tap locks and a drag moves the bubble and stores its
 * position. Dropping the bubble on the trash removes it and turns the option off. The second test
 * traces the trash hit area pixel by pixel.
 */
package com.zalranix.gohelper

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import com.zalranix.gohelper.service.MainListenersService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ServiceController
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
    /**
     * A getter, so each read sees the current window list after views were added or removed.
     */
    private val windows get() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views

    @Before
    fun setUp() = TestState.reset()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun touch(view: ChatHeadView, action: Int, x: Float, y: Float) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        idle()
    }

    // One touch gesture on the bubble's window: down at (20, 20), a move to each point, up at the last.
    private fun gesture(view: ChatHeadView, vararg points: Float) {
        // The points come in x, y pairs after the fixed down point. For example, gesture(bubble,
        // 40f, 20f, 50f, 10f) goes down at (20, 20), moves to (40, 20) and (50, 10), and lifts at
        // (50, 10). A call with no points is a plain tap.
        val all = floatArrayOf(20f, 20f) + points
        touch(view, MotionEvent.ACTION_DOWN, 20f, 20f)
        for (i in 2 until all.size step 2) touch(view, MotionEvent.ACTION_MOVE, all[i], all[i + 1])
        touch(view, MotionEvent.ACTION_UP, all[all.size - 2], all.last())
    }

    // Starts the service as the window-change service does, with the chat head option on.
    private fun start(): ServiceController<MainListenersService> {
        settings.putBoolean(settings.showChatHeadKey, true)
        ShadowSettings.setCanDrawOverlays(true)
        MainListenersService.startService(app)
        val service = Robolectric.buildService(MainListenersService::class.java,
                shadowOf(app).nextStartedService).create().startCommand(0, 1)
        idle()
        return service
    }

    @Test
    fun bubbleLocksOnTapMovesOnDragAndGoesAwayInTheTrash() {
        val service = start()
        // single() fails unless exactly one bubble was added. The next two lines require one
        // observer and one trash window.
        val bubble = windows.filterIsInstance<ChatHeadView>().single()
        assertEquals(1, windows.filterIsInstance<FullscreenObserverView>().size)
        assertEquals(1, windows.filterIsInstance<TrashHelper>().size)

        // A gesture with no moves is a tap, which shows the lock screen.
        gesture(bubble)
        assertTrue(MainListenersService.isLockScreenShown())
        MainListenersService.sendHideLockScreen(app)
        idle()

        val params = bubble.rootParams
        val (x, y) = params.x to params.y
        gesture(bubble, 40f, 20f, 50f, 10f)
        // The finger moved 30 right and 10 up, and params.y grew by 10 because y counts up from
        // the bottom edge.
        assertEquals(x + 30 to y + 10, params.x to params.y)
        assertEquals(params.x, settings.getInt(settings.floatingViewXPositionKey, 0))
        assertEquals(params.y, settings.getInt(settings.floatingViewYPositionKey, 0))
        assertFalse(MainListenersService.isLockScreenShown())

        // Down to the trash icon at the bottom centre of the 320 px wide screen.
        gesture(bubble, 40f, 120f, 20f + 160 - bubble.width / 2 - params.x, 1000f)
        assertTrue(windows.none { it is ChatHeadView })
        assertFalse(settings.isShowChatHead)
        service.destroy()
    }

    @Test
    fun trashTakesTheBubbleOnlyBelowTheIconTopAndLetsItGoAgain() {
        // A stored position of (100, 300) is where the bubble starts when the service creates it.
        settings.putInt(settings.floatingViewXPositionKey, 100)
        settings.putInt(settings.floatingViewYPositionKey, 300)
        val service = start()
        val bubble = windows.filterIsInstance<ChatHeadView>().single()
        val trash = windows.filterIsInstance<TrashHelper>().single()
        val params = bubble.rootParams
        // The hit area ends 4 dp above the action icon; y counts up from the bottom edge.
        val top = trash.rootView.height - trash.iconContainer.y.toInt() + 4 * trash.displayMetrics.density.toInt()
        val icon = trash.actionIconView
        touch(bubble, MotionEvent.ACTION_DOWN, 20f, 20f)
        // The finger moves down by 300 - top, so params.y goes from 300 to exactly top. At that
        // point the state is still 0 and the bubble follows the finger.
        touch(bubble, MotionEvent.ACTION_MOVE, 20f, 20f + 300 - top)
        assertEquals(0, bubble.getViewState())
        assertEquals(100 to top, params.x to params.y)
        assertEquals(View.VISIBLE, trash.visibility)

        // One pixel further, the state becomes 1 and the bubble snaps so that its centre lies on
        // the icon's centre.
        touch(bubble, MotionEvent.ACTION_MOVE, 20f, 21f + 300 - top)
        assertEquals(1, bubble.getViewState())
        // Pulled onto the icon's centre.
        assertEquals(trash.iconContainer.x.toInt() + icon.width / 2, params.x + bubble.width / 2)
        assertEquals(trash.rootView.height - trash.iconContainer.y.toInt() - icon.height / 2, params.y + bubble.height / 2)

        // Moving back to the edge while 10 px right releases the bubble to plain dragging at (110,
        // top).
        touch(bubble, MotionEvent.ACTION_MOVE, 30f, 20f + 300 - top)
        assertEquals(0, bubble.getViewState())
        assertEquals(110 to top, params.x to params.y)

        // Lifting outside the hit area hides the trash, keeps the bubble and the option, and
        // stores the last y.
        touch(bubble, MotionEvent.ACTION_UP, 30f, 20f + 300 - top)
        assertEquals(View.INVISIBLE, trash.visibility)
        assertTrue(bubble in windows)
        assertTrue(settings.isShowChatHead)
        assertEquals(top, settings.getInt(settings.floatingViewYPositionKey, 0))
        service.destroy()
    }
}
