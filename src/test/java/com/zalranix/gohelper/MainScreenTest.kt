/*
 * Tests for the main screen and its dialogs, driven through taps on views and menu items. openMain
 * follows the user's path: launcher, main screen, the first-run purchase screen, then back. It
 * also sets the shared back lambda, which later tests call to return to the main screen. Results
 * are checked in Settings2, in the views, and in the next started activity or latest toast.
 * MainDialogsTest covers the activate-screen picker, the accessibility dialog and the
 * storage-then-root flow for the turn-off-completely option.
 */
package com.zalranix.gohelper

import android.app.Activity
import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Process
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.*
import androidx.appcompat.app.AlertDialog.BUTTON_NEGATIVE
import androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE
import com.zalranix.batterygohelper.R
import com.zalranix.gohelper.enums.ActivateScreenType.*
import com.zalranix.gohelper.service.WindowChangeDetectingService
import com.zalranix.gohelper.ui.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.TimeUnit

private val app = RuntimeEnvironment.getApplication()!!
private val settings get() = Settings2.instance

/**
 * By default the main looper advances 600 ms, so delayed UI work has run before asserts.
 */
private fun idle(ms: Long = 600) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

/**
 * Each click is followed by 100 ms of main-looper time.
 */
private fun Activity.tap(id: Int) = findViewById<View>(id).performClick().also { idle(100) }

private fun Activity.checked(id: Int) = findViewById<CompoundButton>(id).isChecked

private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

/**
 * Robolectric removes the intent it returns, and it returns null when nothing was started.
 */
private fun Activity.started() = shadowOf(this).nextStartedActivity

private fun Activity.opened() = started().component!!.className

private fun on(key: String) = settings.getBoolean(key, false)

private fun toast() = ShadowToast.getTextOfLatestToast()

/** Comes back to the opened main screen from a screen on top of it. */
private var back = {}

/**
 * Opens the main screen as a user does: the launcher intent (or the given one), the first-run
 * purchase check it opens on top, then back to the main screen.
 */
private fun openMain(intent: Intent? = null): MainActivity {
    // Granting every permission makes the launch go to MainActivity and not to the permission
    // screen.
    shadowOf(app).grantPermissions(*RequestPermissionActivity.permissions)
    val launch = TestState.startFromLauncher()
    // visible() attaches the activity's window, so views get laid out and sizes like the seek
    // bar's width are set.
    val main = Robolectric.buildActivity(MainActivity::class.java, intent ?: launch.started()).setup().visible()
    // Pausing and resuming is how the main screen sees a screen on top of it close.
    back = { main.pause().resume(); idle() }
    // Any activity the main screen started is created on top before coming back.
    main.get().started()?.let { Robolectric.buildActivity(UpgradeActivity::class.java, it).create() }
    back()
    return main.get()
}

/** The user turns the app-detection accessibility service on. */
private fun connectWindowService() = Robolectric.buildService(WindowChangeDetectingService::class.java).create()
    .also { ReflectionHelpers.callInstanceMethod<Unit>(it.get(), "onServiceConnected") }

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @Before
    fun setUp() = TestState.reset()

    @Test
    fun pagesAndButtonsShowAndStoreTheSettings() {
        settings.putBoolean(settings.keepScreenOnKey, true)
        val main = openMain()
        val pager = main.pager
        // The pager holds two pages, and the settings button switches to page 1.
        assertEquals(2, pager.childCount)
        main.tap(R.id.settingsButton)
        assertEquals(1, pager.currentItem)
        assertTrue(main.checked(R.id.keepScreenOnSwitch) && main.shown(R.id.keepScreenOnDoNotDimButton))
        main.tap(R.id.keepScreenOnButton)
        assertFalse(settings.isKeepScreenOn || main.shown(R.id.keepScreenOnDoNotDimButton))
        main.tap(R.id.proximitySensorButton)
        assertTrue(settings.isUseProximitySensor && main.shown(R.id.proximitySensorDelayLayout))
        for ((row, box, key) in listOf(
            Triple(R.id.notificationButton, R.id.notificationSwitch, settings.showPushNotificationKey),
            Triple(R.id.fullWakeLockButton, R.id.fullWakeLockSwitch, settings.fullWakeLockKey),
            Triple(R.id.proximitySensorAutoUnlockButton, R.id.proximitySensorAutoUnlockCheckBox, settings.useProximitySensorAutoUnlockKey),
            Triple(R.id.proximityDisableScreenOffButton, R.id.proximityDisableScreenOffCheckBox, settings.disableProximityTurnOffScreenKey)
        )) {
            val was = main.checked(box)
            main.tap(row)
            // Each row must flip both its box and the stored key. Reading with default was treats
            // a key that is still unset as unchanged.
            assertTrue(main.checked(box) != was && settings.getBoolean(key, was) != was)
        }
        // The delay is stored when the finger leaves the seek bar.
        val bar = main.findViewById<SeekBar>(R.id.proximitySensorDelaySeekBar)
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // A press and release at 75 % of the bar's width sets the delay, which is stored on
            // release.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.width * 0.75f, 1f, 0))
        }
        assertTrue(bar.progress > 1000 && settings.getInt(settings.proximitySensorDelayKey, 0) == bar.progress)
        main.tap(R.id.chooseAppsButton)
        assertEquals(AppChooserActivity::class.java.name, main.opened())
        main.tap(R.id.translationButton)
        // No translation app is installed, so the button only shows the not-found toast.
        assertEquals(app.getString(R.string.application_not_found), toast())
    }

    @Test
    fun notificationIntentOpensSettingsPage() {
        // page_id 1 is the extra the notification action sends, and it opens the settings page.
        val main = openMain(MainActivity.createIntent(app).putExtra("page_id", 1))
        assertEquals(1, main.pager.currentItem)
    }

    @Test
    fun paidOptionsStayPaidOnFreeInstall() {
        val main = openMain()
        for (row in intArrayOf(R.id.volumeLockButton, R.id.deviceOrientationButton, R.id.lockPatternButton)) {
            main.tap(row)
            assertEquals(UpgradeActivity::class.java.name, main.opened())
        }
        // Nothing but the purchase-checked flag is stored, so tapping paid rows changes no setting
        // on a free install.
        assertEquals(setOf(settings.fullVersionCheckedKey), settings.preferences.all.keys)
    }

    @Test
    fun paidOptionsWorkOnceBought() {
        // The owned "full_version" purchase unlocks the paid rows.
        BillingClientImpl.addOwnedPurchase(Purchase("full_version"))
        settings.lockPatternString = "1-2-3"
        val main = openMain()
        main.tap(R.id.deviceOrientationButton)
        assertTrue(settings.isUseDeviceOrientation && main.shown(R.id.deviceOrientationAutoUnlockButton))
        main.tap(R.id.lockPatternButton)
        // With a pattern stored, the first tap clears it. The next tap opens the screen for
        // setting a pattern.
        assertEquals("", settings.lockPatternString)
        main.tap(R.id.lockPatternButton)
        assertEquals(SetLockPatternActivity::class.java.name, main.opened())
        assertFalse(main.toolbar.menu.findItem(R.id.upgradeItem).isVisible)
    }

    @Test
    fun trialEndTurnsPaidOptionsOffAndOffersTheUpgrade() {
        settings.run { listOf(fullVersionCheckedKey, trialVersionKey, volumeLockKey, useDeviceOrientationKey).forEach { putBoolean(it, true) } }
        settings.lockPatternString = "1-2-3"
        // The activity is started directly with the trial flag set, without the launcher path.
        val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.createIntent(app)).setup().get()
        assertFalse(on(settings.volumeLockKey) || settings.isUseDeviceOrientation)
        assertEquals("", settings.lockPatternString)
        // check_only defaults to true, so the upgrade screen must have been started with it false.
        assertFalse(main.started().getBooleanExtra("check_only", true))
    }

    @Test
    fun soundPairStaysExclusive() {
        settings.putBoolean(settings.maximizeSoundKey, true)
        val main = openMain()
        // The stored pair true/true is mended to mute only.
        assertFalse(on(settings.maximizeSoundKey))
        main.tap(R.id.soundControlButton)
        assertTrue(settings.isSoundControl && main.shown(R.id.maximizeSoundButton))
        repeat(2) { main.tap(R.id.maximizeSoundButton) }
        assertFalse(main.checked(R.id.muteSoundRadioButton) || on(settings.muteSoundKey))
        assertTrue(main.checked(R.id.maximizeSoundRadioButton) && on(settings.maximizeSoundKey))
        main.tap(R.id.muteSoundButton)
        assertTrue(main.checked(R.id.muteSoundRadioButton) && !main.checked(R.id.maximizeSoundRadioButton))
        assertFalse(on(settings.maximizeSoundKey))
    }

    @Test
    fun chatHeadAsksForOverlayPermissionFirst() {
        val main = openMain()
        main.tap(R.id.chatHeadButton)
        // The overlay permission screen is started for a result. The chat head turns on only after
        // the result comes back with permission now granted.
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.action)
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null)
        back()
        assertTrue(settings.isShowChatHead && main.checked(R.id.chatHeadSwitch))
        main.tap(R.id.chatHeadButton)
        assertFalse(settings.isShowChatHead || main.checked(R.id.chatHeadSwitch))
    }

    @Test
    fun activateChecksWriteSettingsOverlayAndAccessibilityInOrder() {
        val main = openMain()
        val appOps = shadowOf(app.getSystemService(AppOpsManager::class.java))
        // Sets the write-settings app op for this app's uid and package.
        fun canWrite(mode: Int) = appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName, mode)
        canWrite(AppOpsManager.MODE_ERRORED)
        // The order of checks is write settings, then overlay, then the accessibility dialog. Only
        // when the window service is connected does the tap activate.
        main.tap(R.id.activateButton)
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, main.started().action)
        canWrite(AppOpsManager.MODE_ALLOWED)
        main.tap(R.id.activateButton)
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, main.started().action)
        ShadowSettings.setCanDrawOverlays(true)
        main.tap(R.id.activateButton)
        // When only accessibility is missing, no activity is started and the dialog is shown.
        assertTrue(main.started() == null && ShadowDialog.getLatestDialog().isShowing)
        val service = connectWindowService()
        main.tap(R.id.activateButton)
        assertTrue(on(settings.useAppKey) && main.shown(R.id.activatedStateButtonLayout))
        main.tap(R.id.deactivateAppButton)
        assertFalse(on(settings.useAppKey) || main.shown(R.id.activatedStateButtonLayout))
        service.destroy()
    }

    @Test
    fun optionsMenuOpensEachItsScreen() {
        val target = ComponentName("com.nianticlabs.pokemongo", "com.nianticlabs.pokemongo.Main")
        val main = openMain()
        val menu = main.toolbar.menu
        assertTrue(menu.findItem(R.id.upgradeItem).isVisible && !menu.findItem(R.id.startGoItem).isVisible)
        menu.performIdentifierAction(R.id.upgradeItem, 0)
        assertEquals(UpgradeActivity::class.java.name, main.opened())
        menu.performIdentifierAction(R.id.sendEmailItem, 0)
        assertEquals(app.getString(R.string.application_not_found), toast())
        menu.performIdentifierAction(R.id.rateAppItem, 0)
        // Rating opens the Play Store page for this app's own package.
        assertEquals("https://play.google.com/store/apps/details?id=${app.packageName}", main.started().dataString)
        // Once the target app is installed, its item shows and starts it.
        shadowOf(app.packageManager).addActivityIfNotPresent(target)
        shadowOf(app.packageManager).addIntentFilterForActivity(target, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        // Rebuilding the menu recomputes whether startGoItem is visible now that the target app
        // resolves.
        main.invalidateOptionsMenu()
        idle()
        menu.performIdentifierAction(R.id.startGoItem, 0)
        assertTrue(menu.findItem(R.id.startGoItem).isVisible && main.started().component == target)
    }
}

@RunWith(RobolectricTestRunner::class)
class MainDialogsTest {
    @Before
    fun setUp() = TestState.reset()

    private fun dialog() = ShadowDialog.getLatestDialog() as MaterialDialog

    private fun MaterialDialog.press(button: Int) = getButton(button).performClick().also { idle(100) }

    /**
     * Rows of the picker's recycler view. The tests index them by ActivateScreenType ordinal.
     */
    private fun MaterialDialog.row(i: Int) = view.contentLayout.recyclerView!!.getChildAt(i)

    private fun MaterialDialog.picked(i: Int) = row(i).findViewById<RadioButton>(R.id.md_control).isChecked

    private fun MainActivity.label() = findViewById<TextView>(R.id.activateScreenStateTextView).text.toString()

    @Test
    fun pickerStoresTheTypeChosenOnOk() {
        val main = openMain()
        main.tap(R.id.activateScreenButton)
        val picker = dialog()
        // With nothing stored, DOUBLE_TAP is the preselected row.
        assertTrue(picker.picked(DOUBLE_TAP.ordinal))
        picker.row(LONG_PRESS.ordinal).performClick()
        idle(100)
        assertTrue(picker.picked(LONG_PRESS.ordinal) && !picker.picked(DOUBLE_TAP.ordinal))
        picker.press(BUTTON_POSITIVE)
        // The type is stored only on OK, as its typeId, and the label shows its name.
        assertEquals(LONG_PRESS.typeId, settings.activateScreenTypeId)
        assertEquals(app.getString(R.string.long_press), main.label())
        assertFalse(picker.isShowing)
    }

    @Test
    fun pickerCancelStoresNothingAndVolumeButtonNeedsTheButtonService() {
        val main = openMain()
        main.tap(R.id.activateScreenButton)
        // Picking row 0 and pressing cancel stores nothing.
        dialog().run { row(0).performClick(); press(BUTTON_NEGATIVE) }
        main.tap(R.id.activateScreenButton)
        val picker = dialog()
        picker.row(VOLUME_BUTTON.ordinal).performClick()
        picker.press(BUTTON_POSITIVE)
        // The accessibility dialog opens instead.
        assertTrue(dialog() !== picker && dialog().isShowing)
        assertFalse(settings.preferences.contains(settings.activateScreenTypeIdKey))
        assertEquals(app.getString(R.string.double_tap), main.label())
    }

    @Test
    fun accessibilityDialogOpensTheSystemSettings() {
        ShadowSettings.setCanDrawOverlays(true)
        val main = openMain()
        main.tap(R.id.activateButton)
        val text = app.getString(R.string.accessibility_dialog_text, app.getString(R.string.acc_service_name_for_detect_running))
        // The message names the app-detection service through acc_service_name_for_detect_running.
        assertEquals(text, dialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog().press(BUTTON_NEGATIVE)
        assertFalse(dialog().isShowing)
        assertNull(main.started())
        main.tap(R.id.activateButton)
        dialog().press(BUTTON_POSITIVE)
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, request.intent.action)
        val service = connectWindowService()
        // The service is connected before the result comes back, so returning from the settings
        // screen activates the app.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null)
        back()
        assertTrue(on(settings.useAppKey) && main.shown(R.id.activatedStateButtonLayout))
        service.destroy()
    }

    @Test
    fun turnOffCompletelyAsksForStorageThenChecksRoot() {
        val main = openMain()
        main.tap(R.id.turnOffCompletelyButton)
        val request = shadowOf(main).lastRequestedPermission
        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE", request.requestedPermissions.single())
        // The grant result 0 is PackageManager.PERMISSION_GRANTED, and -1 in the last test is
        // PERMISSION_DENIED.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0))
        // su runs for real; with no backlight file here, the toast says why and the option stays off.
        val why = listOf(R.string.device_not_rooted, R.string.rooted_but_not_available).map(app::getString)
        // Polls up to 100 times, sleeping 50 ms and idling 50 ms each round, until one of the two
        // toasts appears.
        repeat(100) { if (toast() !in why) Thread.sleep(50).also { idle(50) } }
        assertTrue(toast() in why)
        assertFalse(settings.isTurnOffCompletely || main.checked(R.id.turnOffCompletelySwitch))
    }

    @Test
    fun turnOffCompletelyGoesOffAtOnceAndADenialSaysWhy() {
        settings.putBoolean(settings.turnOffCompletelyKey, true)
        val main = openMain()
        // When the option is already on, a tap turns it off at once without asking for any
        // permission.
        main.tap(R.id.turnOffCompletelyButton)
        assertNull(shadowOf(main).lastRequestedPermission)
        assertFalse(settings.isTurnOffCompletely || main.checked(R.id.turnOffCompletelySwitch))
        main.tap(R.id.turnOffCompletelyButton)
        val request = shadowOf(main).lastRequestedPermission
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1))
        assertEquals(app.getString(R.string.required_permissions_not_granted), toast())
    }
}
