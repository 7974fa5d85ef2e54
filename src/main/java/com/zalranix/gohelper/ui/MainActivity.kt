/*
 * Hosts a two-page pager, an instruction page and a settings page, and turns taps on settings rows
 * into writes to the shared Settings2 store plus matching switch, checkbox and row-visibility
 * changes. onResume schedules refreshSettingsViews, which reads the store back into every control,
 * so between visits the store, not the widgets, holds the state. Features that need a system grant
 * (write settings, overlay, an accessibility service, storage, root) pass through a system screen,
 * onActivityResult, the permission callback or RootCheckTask before the setting is committed. The
 * options menu opens the upgrade screen, a feedback mail, sharing, the store rating page and a
 * launcher for another installed package.
 */
package com.zalranix.gohelper.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import butterknife.BindView
import butterknife.ButterKnife
import com.zalranix.batterygohelper.R
import com.zalranix.gohelper.ButtonType
import com.zalranix.gohelper.DialogActionHandler
import com.zalranix.gohelper.EventBusActivity
import com.zalranix.gohelper.MaterialDialog
import com.zalranix.gohelper.PermissionManager
import com.zalranix.gohelper.PermissionRequester
import com.zalranix.gohelper.ScreenTypeSelector
import com.zalranix.gohelper.Settings2
import com.zalranix.gohelper.SingleChoiceAdapter
import com.zalranix.gohelper.ToastUtils
import com.zalranix.gohelper.UnaryFunction
import com.zalranix.gohelper.UnitValue
import com.zalranix.gohelper.ViewPagerAdapter
import com.zalranix.gohelper.enums.ActivateScreenType
import com.zalranix.gohelper.getListAdapter
import com.zalranix.gohelper.model.UpgradeFinishedEvent
import com.zalranix.gohelper.service.ButtonPressDetectingService
import com.zalranix.gohelper.service.WindowChangeDetectingService
import com.zalranix.gohelper.setActionButtonEnabled
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import org.greenrobot.eventbus.Subscribe

/**
 * The lint suppression covers the when over R.id values in onClick, which this check flags because
 * resource IDs are not guaranteed to be compile-time constants.
 */
@SuppressLint("NonConstantResourceId")
class MainActivity : EventBusActivity(), View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Filled by ButterKnife.bind in onCreate; because it is lateinit, reading it before that call
     * throws.
     */
    @BindView(R.id.toolbar)
    lateinit var toolbar: Toolbar

    @BindView(R.id.pager)
    lateinit var pager: ViewPager

    /**
     * Root of the inflated settings page; every settings handler and refresh method looks its
     * controls up under this view, so it must be assigned in onCreate before any click or onResume
     * work.
     */
    lateinit var settingsView: View
    /**
     * Root of the instruction page; updateActivationLayouts switches between its activated and
     * inactive button groups.
     */
    lateinit var tutorialView: View

    private lateinit var pagerAdapter: ViewPagerAdapter

    /**
     * Page index read from the "page_id" launch extra; 0 keeps the pager on the instruction page
     * and 1 opens the settings page, following the order of pageLayouts.
     */
    private var startPage = 0

    /**
     * One shared store; every click handler writes through it and refreshSettingsViews reads it
     * back.
     */
    private val settings = Settings2.instance

    /**
     * Request code for the accessibility settings screen started by showAccessibilityDialog;
     * onActivityResult matches on it, so it must stay different from OVERLAY_REQUEST_CODE (123) or
     * the first matching branch would take both results.
     */
    private val accessibilityRequestCode = 1

    /**
     * The order fixes the page indices: 0 becomes tutorialView and 1 becomes settingsView in
     * onCreate, and the settings button jumps to index 1.
     */
    private val pageLayouts = intArrayOf(
        R.layout.instruction_page,
        R.layout.settings_page
    )

    /**
     * Runs when the user returns from a system screen started for a result; resultCode is not
     * consulted, and the real state of the service or overlay grant is queried again instead.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // The app is switched on only if the window-change service now runs; backing out
            // without enabling it leaves useAppKey as it was.
            accessibilityRequestCode -> if (WindowChangeDetectingService.isServiceRunning()) {
                settings.putBoolean(settings.useAppKey, true)
            }

            // Below API 23 there is no runtime overlay grant, so nothing is recorded; on newer
            // versions the chat-head setting is set to whether the grant now exists, so refusing
            // it turns the feature off.
            OVERLAY_REQUEST_CODE -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val canDrawOverlays = Settings.canDrawOverlays(this)
                settings.putBoolean(settings.showChatHeadKey, canDrawOverlays)
            }
        }
    }

    /**
     * One click handler for the rows on both pages; the activity is handed to ViewPagerAdapter as
     * listener in onCreate. Most toggle rows follow one pattern: store the negation of the
     * widget's current state, then flip the widget, so store and widget change together. Rows
     * needing a grant or the full version divert to another screen and return before touching the
     * widget.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.chooseAppsButton -> startActivity(
                AppChooserActivity.starter.createIntent(this@MainActivity)
            )

            // Index 1 is settings_page in pageLayouts.
            R.id.settingsButton -> pager.currentItem = 1

            // Opens the translation project page; the handler query before startActivity avoids
            // ActivityNotFoundException when no app can view the URL, showing a toast instead.
            R.id.translationButton -> {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://translations.example/collaboration/project?id=YOUR_PROJECT_ID")
                )
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                var isSafe = true
                try {
                    // Any exception from the query is treated as no handler, so the user gets the
                    // toast rather than a crash.
                    isSafe = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size > 0
                } catch (e: Exception) {
                    e.printStackTrace()
                    isSafe = false
                }
                if (isSafe) {
                    startActivity(intent)
                } else {
                    ToastUtils.showToast(this, R.string.application_not_found)
                }
            }

            R.id.chatHeadButton -> {
                // Without the overlay grant on API 23+, the switch is left alone here; the result
                // comes back through onActivityResult with OVERLAY_REQUEST_CODE, which stores the
                // grant state, and onResume then redraws the switch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                    ToastUtils.showToast(this, R.string.turn_on_overlay_permission, Toast.LENGTH_LONG)
                    val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName"))
                    startActivityForResult(intent, OVERLAY_REQUEST_CODE)
                } else {
                    val chatHeadSwitch = settingsView.findViewById<SwitchCompat>(R.id.chatHeadSwitch)
                    settings.putBoolean(settings.showChatHeadKey, !chatHeadSwitch.isChecked)
                    chatHeadSwitch.isChecked = !chatHeadSwitch.isChecked
                }
            }

            // Turning the feature off is immediate; turning it on needs storage permission and
            // then a successful root check in RootCheckTask, whose onPostExecute sets both setting
            // and switch.
            R.id.turnOffCompletelyButton -> {
                val turnOffCompletelySwitch = settingsView.findViewById<SwitchCompat>(R.id.turnOffCompletelySwitch)
                if (turnOffCompletelySwitch.isChecked) {
                    settings.putBoolean(settings.turnOffCompletelyKey, false)
                    turnOffCompletelySwitch.isChecked = false
                } else {
                    // The callback is set on the shared helper before the request, because
                    // onRequestPermissionsResult forwards the answer to that same helper, which
                    // then calls onGranted or onDenied.
                    permissionHelper.callback = object : PermissionManager.PermissionCallback {
                        override fun onGranted() {
                            RootCheckTask().execute()
                        }

                        override fun onDenied() {
                            ToastUtils.showToast(
                                this@MainActivity,
                                R.string.required_permissions_not_granted
                            )
                        }
                    }
                    // 222 is passed through to the system and comes back unchanged through
                    // onRequestPermissionsResult to permissionHelper.
                    PermissionRequester.requestPermissions(
                        this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 222
                    )
                }
            }

            // Activation checks three grants in order, write settings, then overlay, then the
            // accessibility service, and stops at the first missing one by opening its system
            // screen. The first two screens are started without a result, so the user must tap
            // this row again after granting each; only with all three present is useAppKey set.
            R.id.activateButton -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(
                        this
                    )
                ) {
                    val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    intent.data = Uri.parse("package:$packageName")
                    startActivity(intent)
                    return
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                    ToastUtils.showToast(this, R.string.turn_on_overlay_permission, Toast.LENGTH_LONG)

                    val intent = Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:$packageName")
                    )
                    startActivity(intent)
                    return
                }
                // When the service is not running, the dialog leads to accessibility settings with
                // accessibilityRequestCode, and onActivityResult sets useAppKey once the service
                // runs.
                if (!WindowChangeDetectingService.isServiceRunning()) {
                    val serviceName = getString(R.string.acc_service_name_for_detect_running)
                    val msg = getString(R.string.accessibility_dialog_text, serviceName)

                    showAccessibilityDialog(msg)
                } else {
                    settings.putBoolean(settings.useAppKey, true)
                    // Switches the instruction page to its activated group at once instead of
                    // waiting for the next resume.
                    updateActivationLayouts()
                }
            }

            // The do-not-dim option only belongs with keep-screen-on, so its row is shown only
            // while the switch ends up checked; visibility reads the already flipped state.
            R.id.keepScreenOnButton -> {
                val keepScreenOnSwitch = settingsView.findViewById<SwitchCompat>(R.id.keepScreenOnSwitch)
                settings.putBoolean(settings.keepScreenOnKey, !keepScreenOnSwitch.isChecked)
                keepScreenOnSwitch.isChecked = !keepScreenOnSwitch.isChecked
                settingsView.findViewById<View>(R.id.keepScreenOnDoNotDimButton).visibility =
                    if (keepScreenOnSwitch.isChecked) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
            }
            R.id.keepScreenOnDoNotDimButton -> {
                val keepScreenOnDoNotDimCheckBox = settingsView.findViewById<AppCompatCheckBox>(R.id.keepScreenOnDoNotDimCheckBox)
                settings.putBoolean(settings.doNotDimScreenKey, !keepScreenOnDoNotDimCheckBox.isChecked)
                keepScreenOnDoNotDimCheckBox.isChecked = !keepScreenOnDoNotDimCheckBox.isChecked
            }
            // Auto-unlock, disable-screen-off and the delay slider belong to the proximity
            // feature, so all three rows follow the switch's new state; refreshSettingsViews
            // applies the same rule on resume.
            R.id.proximitySensorButton -> {
                val proximitySensorSwitch = settingsView.findViewById<SwitchCompat>(R.id.proximitySensorSwitch)
                settings.putBoolean(settings.useProximitySensorKey, !proximitySensorSwitch.isChecked)
                proximitySensorSwitch.isChecked = !proximitySensorSwitch.isChecked
                settingsView.findViewById<View>(R.id.proximitySensorAutoUnlockButton).visibility =
                    if (proximitySensorSwitch.isChecked) View.VISIBLE else View.GONE
                settingsView.findViewById<View>(R.id.proximityDisableScreenOffButton).visibility =
                    if (proximitySensorSwitch.isChecked) View.VISIBLE else View.GONE
                settingsView.findViewById<View>(R.id.proximitySensorDelayLayout).visibility =
                    if (proximitySensorSwitch.isChecked) View.VISIBLE else View.GONE
            }
            R.id.proximitySensorAutoUnlockButton -> {
                val proximitySensorAutoUnlockCheckBox = settingsView.findViewById<AppCompatCheckBox>(R.id.proximitySensorAutoUnlockCheckBox)
                settings.putBoolean(
                    settings.useProximitySensorAutoUnlockKey,
                    !proximitySensorAutoUnlockCheckBox.isChecked
                )
                proximitySensorAutoUnlockCheckBox.isChecked = !proximitySensorAutoUnlockCheckBox.isChecked
            }

            R.id.proximityDisableScreenOffButton -> {
                val proximityDisableScreenOffCheckBox = settingsView.findViewById<AppCompatCheckBox>(R.id.proximityDisableScreenOffCheckBox)
                settings.putBoolean(
                    settings.disableProximityTurnOffScreenKey,
                    !proximityDisableScreenOffCheckBox.isChecked
                )
                proximityDisableScreenOffCheckBox.isChecked = !proximityDisableScreenOffCheckBox.isChecked
            }

            // Paid feature: without the full version the upgrade screen opens and nothing is
            // stored or flipped.
            R.id.volumeLockButton -> {
                if (!settings.isFullVersion) {
                    startActivity(UpgradeActivity.createIntent(this, false))
                    return
                }
                val volumeLockSwitch = settingsView.findViewById<SwitchCompat>(R.id.volumeLockSwitch)
                settings.putBoolean(settings.volumeLockKey, !volumeLockSwitch.isChecked)
                // The switch only flips while the button-press service is connected; otherwise the
                // dialog leads to enabling it, and refreshVolumeControls shows the switch checked
                // only when the service is connected and the stored flag is true.
                if (!ButtonPressDetectingService.isConnected) {
                    val serviceName = getString(R.string.acc_service_name_for_detect_touch)
                    val msg = getString(R.string.accessibility_block_button_dialog_text, serviceName)

                    showAccessibilityDialog(msg)
                } else {
                    volumeLockSwitch.isChecked = !volumeLockSwitch.isChecked
                }
            }

            // Opens a single-choice dialog listing every ActivateScreenType with the effective
            // type preselected.
            R.id.activateScreenButton -> {
                val activateScreenStateTextView = settingsView.findViewById<TextView>(R.id.activateScreenStateTextView)
                val currentType = ActivateScreenType.fromTypeId(settings.activateScreenTypeId)

                // A stored VOLUME_BUTTON choice is shown as DOUBLE_TAP while the button-press
                // service is not connected; refreshVolumeControls applies the same substitution to
                // the row label, so the two stay consistent.
                val activeScreenType = if (currentType == ActivateScreenType.VOLUME_BUTTON && !ButtonPressDetectingService.isConnected) {
                    ActivateScreenType.DOUBLE_TAP
                } else {
                    currentType
                }

                // Runs when a type is picked. Picking VOLUME_BUTTON without the service connected
                // saves nothing and asks the user to enable the service; any other pick updates
                // the label and stores the type id.
                val screenTypeCallback: (type: ActivateScreenType) -> Unit = { type ->
                    if (type == ActivateScreenType.VOLUME_BUTTON &&
                        !ButtonPressDetectingService.isConnected
                    ) {
                        val serviceName = getString(R.string.acc_service_name_for_detect_touch)
                        val translatedMessage = getString(
                            R.string.accessibility_volume_button_dialog_text,
                            serviceName
                        )
                        showAccessibilityDialog(translatedMessage)
                    } else {
                        activateScreenStateTextView.text = getString(type.nameResId)
                        settings.putInt(settings.activateScreenTypeIdKey, type.typeId)
                    }
                }

                val items = mutableListOf<String>()
                var selectedIndex = 0

                // Labels are built in enum order so a list index matches the same index in
                // ActivateScreenType.values(), which ScreenTypeSelector receives in that order;
                // for example, if the effective type is the second entry, selectedIndex becomes 1.
                for ((index, type) in ActivateScreenType.values().withIndex()) {
                    items.add(getString(type.nameResId))
                    if (type.typeId == activeScreenType.typeId) {
                        selectedIndex = index
                    }
                }
                val dialog = MaterialDialog(this@MainActivity)
                dialog.title(R.string.activate_screen_title, null)

                // Add the buttons
                dialog.positiveButton(R.string.ok)
                dialog.negativeButton(R.string.cancel)

                // Single choice list of the activation types
                val initialSelection = selectedIndex
                // Adapts the Kotlin callback to UnaryFunction; the lambda runs the callback and
                // returns UnitValue as its result.
                val selection = ScreenTypeSelector(
                    ActivateScreenType.values(),
                    UnaryFunction { screenTypeCallback(it); UnitValue }
                )
                if (initialSelection < -1 && initialSelection >= items.size) {
                    throw IllegalArgumentException(
                        "Initial selection $initialSelection must be between -1 and the size of your items array ${items.size}"
                    )
                }
                // Two paths: if the dialog already has a list adapter it must be a
                // SingleChoiceAdapter, whose items and selection are replaced in place; otherwise
                // a new adapter is built and added to the dialog's content layout.
                if (dialog.getListAdapter() != null) {
                    Log.w(
                        "MaterialDialogs",
                        "Prefer calling updateListItemsSingleChoice(...) over listItemsSingleChoice(...) again."
                    )
                    val listAdapter = dialog.getListAdapter()
                    if (listAdapter !is SingleChoiceAdapter) {
                        throw IllegalStateException(
                            "updateListItemsSingleChoice(...) can't be used before you've created a single choice list dialog."
                        )
                    }
                    listAdapter.items = items
                    listAdapter.selection = selection
                    listAdapter.notifyDataSetChanged()
                } else {
                    // The positive button starts enabled only when an item is preselected;
                    // selectedIndex starts at 0 and only takes enum indices, so here it is always
                    // enabled.
                    dialog.setActionButtonEnabled(ButtonType.POSITIVE, initialSelection > -1)
                    val listAdapter = SingleChoiceAdapter(dialog, items, null, initialSelection, true, selection)
                    dialog.view.contentLayout.addRecyclerView(dialog, listAdapter, null)
                }
                dialog.show()
            }

            // Clears only useAppKey; the accessibility service stays enabled, and
            // updateActivationLayouts then shows the inactive group.
            R.id.deactivateAppButton -> {
                settings.putBoolean(settings.useAppKey, false)
                updateActivationLayouts()
            }

            // Same gating as the volume lock row: the switch only flips while the button-press
            // service is connected, and refreshVolumeControls shows it checked only under that
            // condition.
            R.id.disableHomeButton -> {
                val disableHomeSwitch = settingsView.findViewById<SwitchCompat>(R.id.disableHomeSwitch)
                settings.putBoolean(settings.disableHomeKey, !disableHomeSwitch.isChecked)
                if (!ButtonPressDetectingService.isConnected) {
                    val serviceName = getString(R.string.acc_service_name_for_detect_touch)
                    val msg = getString(R.string.accessibility_block_button_dialog_text, serviceName)

                    showAccessibilityDialog(msg)
                } else {
                    disableHomeSwitch.isChecked = !disableHomeSwitch.isChecked
                }
            }

            // The two rows act as a radio pair. Tapping the option already selected returns at
            // once; otherwise both stored flags and both buttons are inverted, which keeps exactly
            // one selected as long as they differed, which refreshSettingsViews enforces. Example:
            // mute checked, maximize not, tap maximize: mute is stored false, maximize true.
            R.id.muteSoundButton, R.id.maximizeSoundButton -> {
                val muteSoundRadioButton = settingsView.findViewById<RadioButton>(R.id.muteSoundRadioButton)
                val maximizeSoundRadioButton = settingsView.findViewById<RadioButton>(R.id.maximizeSoundRadioButton)
                if (v.id == R.id.muteSoundButton && muteSoundRadioButton.isChecked ||
                    v.id == R.id.maximizeSoundButton && maximizeSoundRadioButton.isChecked
                ) {
                    return
                }
                settings.putBoolean(settings.muteSoundKey, !muteSoundRadioButton.isChecked)
                settings.putBoolean(
                    settings.maximizeSoundKey,
                    !maximizeSoundRadioButton.isChecked
                )
                muteSoundRadioButton.isChecked = !muteSoundRadioButton.isChecked
                maximizeSoundRadioButton.isChecked = !maximizeSoundRadioButton.isChecked
            }

            // Paid feature. Turning on opens the pattern screen and leaves the switch alone;
            // onResume later reads lockPatternString to set it. Turning off clears the pattern
            // string, which is what refreshSettingsViews treats as off.
            R.id.lockPatternButton -> {
                if (!settings.isFullVersion) {
                    startActivity(UpgradeActivity.createIntent(this, false))
                    return
                }
                val lockPatternSwitch = settingsView.findViewById<SwitchCompat>(R.id.lockPatternSwitch)
                if (!lockPatternSwitch.isChecked) {
                    startActivity(SetLockPatternActivity.starter.createIntent(this))
                } else {
                    lockPatternSwitch.isChecked = false
                    settings.lockPatternString = ""
                }
            }

            R.id.fullWakeLockButton -> {
                val fullWakeLockSwitch = settingsView.findViewById<SwitchCompat>(R.id.fullWakeLockSwitch)
                settings.putBoolean(settings.fullWakeLockKey, !fullWakeLockSwitch.isChecked)
                fullWakeLockSwitch.isChecked = !fullWakeLockSwitch.isChecked
            }

            // The mute and maximize rows only apply while sound control is on, so they follow the
            // switch's new state.
            R.id.soundControlButton -> {
                val soundControlSwitch = settingsView.findViewById<SwitchCompat>(R.id.soundControlSwitch)
                settings.putBoolean(settings.soundControlKey, !soundControlSwitch.isChecked)
                soundControlSwitch.isChecked = !soundControlSwitch.isChecked
                settingsView.findViewById<View>(R.id.muteSoundButton).visibility =
                    if (soundControlSwitch.isChecked) View.VISIBLE else View.GONE
                settingsView.findViewById<View>(R.id.maximizeSoundButton).visibility =
                    if (soundControlSwitch.isChecked) View.VISIBLE else View.GONE
            }

            R.id.notificationButton -> {
                val notificationSwitch = settingsView.findViewById<SwitchCompat>(R.id.notificationSwitch)
                settings.putBoolean(
                    settings.showPushNotificationKey,
                    !notificationSwitch.isChecked
                )
                notificationSwitch.isChecked = !notificationSwitch.isChecked
            }

            // Paid feature with the same upgrade gate; the auto-unlock row is shown only while
            // orientation use is on.
            R.id.deviceOrientationButton -> {
                if (!settings.isFullVersion) {
                    startActivity(UpgradeActivity.createIntent(this, false))
                    return
                }
                val deviceOrientationSwitch = settingsView.findViewById<SwitchCompat>(R.id.deviceOrientationSwitch)
                settings.putBoolean(settings.useDeviceOrientationKey, !deviceOrientationSwitch.isChecked)
                deviceOrientationSwitch.isChecked = !deviceOrientationSwitch.isChecked
                settingsView.findViewById<View>(R.id.deviceOrientationAutoUnlockButton).visibility =
                    if (deviceOrientationSwitch.isChecked) View.VISIBLE else View.GONE
            }

            R.id.deviceOrientationAutoUnlockButton -> {
                val deviceOrientationAutoUnlockCheckBox = settingsView.findViewById<AppCompatCheckBox>(R.id.deviceOrientationAutoUnlockCheckBox)
                settings.putBoolean(
                    settings.useDeviceOrientationAutoUnlockKey,
                    !deviceOrientationAutoUnlockCheckBox.isChecked
                )
                deviceOrientationAutoUnlockCheckBox.isChecked = !deviceOrientationAutoUnlockCheckBox.isChecked
            }
        }
    }

    /**
     * Inflates both pages by hand and hands them to ViewPagerAdapter together with this activity
     * as click listener.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Must run before toolbar or pager is read, since both are lateinit fields filled by this
        // bind.
        ButterKnife.bind(this)

        if (intent != null) {
            // A missing "page_id" extra yields 0, which keeps the default instruction page.
            startPage = intent.getIntExtra("page_id", 0)
        }

        setupToolbar(toolbar, false, false, getString(R.string.app_name))

        // ここから 画面をスワイプしてスクロールできるようにするための実装
        val layoutInflater = LayoutInflater.from(this)
        val pages: MutableList<View> = ArrayList()

        for (layoutId in pageLayouts) {
            // Inflated with a null parent, so the page roots get their layout parameters only when
            // the pager adds them.
            pages.add(layoutInflater.inflate(layoutId, null))
        }

        // Indices follow the order of pageLayouts.
        tutorialView = pages[0]
        settingsView = pages[1]

        pagerAdapter = ViewPagerAdapter(this@MainActivity, pages, this@MainActivity)
        pager.adapter = pagerAdapter

        if (startPage != 0) {
            pager.currentItem = startPage
        }
        // スクロール実装 ここまで

        if (!settings.isFullVersion) {
            // While fullVersionCheckedKey is unset, the upgrade screen opens with true as its
            // flag. Once it is set and the trial flag is on, the paid features (orientation,
            // volume lock, lock pattern) are reset to their free state, the trial flag cleared and
            // the upgrade screen opened with false.
            if (!settings.getBoolean(settings.fullVersionCheckedKey, false)) {
                // まだ確認していなければUpgradeActivityを呼ぶ
                startActivity(UpgradeActivity.createIntent(this@MainActivity, true))
            } else if (settings.getBoolean(settings.trialVersionKey, false)) {
                // 有料設定に戻す
                settings.putBoolean(settings.useDeviceOrientationKey, false)
                settings.putBoolean(settings.volumeLockKey, false)
                settings.lockPatternString = ""
                settings.putBoolean(settings.trialVersionKey, false)
                startActivity(UpgradeActivity.createIntent(this@MainActivity, false))
            }
        }
    }

    /**
     * Item visibility is decided later in onPrepareOptionsMenu, not here.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return super.onCreateOptionsMenu(menu)
    }

    @Subscribe
    fun onEventMainThread(event: UpgradeFinishedEvent) {
        // 何もしない
        if (!isFinishing) {
            runOnUiThread {}
        }
    }

    /**
     * Each handled item returns true to consume the click; anything else falls through to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.upgradeItem -> {
                startActivity(UpgradeActivity.createIntent(this, false))
                return true
            }

            // Builds a feedback mail whose subject names the app, its version, the manufacturer,
            // the model and the OS release with API level. build and description are empty, so
            // neither " | build" nor a body text is added.
            R.id.sendEmailItem -> {
                val appName = getString(R.string.app_name)
                val version = "5.1"
                val build = ""
                val description = ""
                var feedback = "$appName $version"
                if (!TextUtils.isEmpty(build)) {
                    feedback += " | $build"
                }
                // Manufacturer with its first letter in upper case
                var manufacturerName = Build.MANUFACTURER
                // Capitalises only the first character; a null or empty manufacturer becomes an
                // empty string.
                if (manufacturerName != null && manufacturerName.length != 0) {
                    val firstChar = manufacturerName[0]
                    if (!Character.isUpperCase(firstChar)) {
                        manufacturerName = Character.toUpperCase(firstChar).toString() + manufacturerName.substring(1)
                    }
                } else {
                    manufacturerName = ""
                }
                // Model without the manufacturer prefix
                val manufacturer = Build.MANUFACTURER
                var model = Build.MODEL
                // The prefix check uses the raw MANUFACTURER, not the capitalised name. Example:
                // MANUFACTURER "acme", MODEL "acme X1": the model starts with "acme" and differs
                // from it, so substring(4 + 1) drops the name and the space, giving "X1", and the
                // subject ends "(Acme / X1 / release (level))".
                if (model != manufacturer && model.startsWith(manufacturer)) {
                    model = model.substring(manufacturer.length + 1, model.length)
                }
                feedback += " ($manufacturerName / $model / ${Build.VERSION.RELEASE} (${Build.VERSION.SDK_INT}))"
                val intent = Intent(Intent.ACTION_SEND)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // This MIME type narrows the chooser to mail clients.
                intent.type = "message/rfc822"
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@app.example"))
                if (!TextUtils.isEmpty(feedback)) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, feedback)
                }
                if (!TextUtils.isEmpty(description)) {
                    intent.putExtra(Intent.EXTRA_TEXT, description)
                }
                // Same handler check as elsewhere: a failed or empty query shows a toast instead
                // of starting.
                var isSafe = true
                try {
                    isSafe = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size > 0
                } catch (e: Exception) {
                    e.printStackTrace()
                    isSafe = false
                }
                if (isSafe) {
                    startActivity(intent)
                } else {
                    ToastUtils.showToast(this, R.string.application_not_found)
                }
                return true
            }

            R.id.startGoItem -> {
                // onPrepareOptionsMenu shows this item only when the package is installed; the
                // guarded query still turns a failed lookup into a toast instead of a crash.
                val startGoIntent = packageManager.getLaunchIntentForPackage(GO_PACKAGE_NAME)
                startGoIntent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                var isSafe = true
                try {
                    isSafe = packageManager.queryIntentActivities(
                        startGoIntent,
                        PackageManager.MATCH_DEFAULT_ONLY
                    ).size > 0
                } catch (e: Exception) {
                    e.printStackTrace()
                    isSafe = false
                }
                if (isSafe) {
                    startActivity(startGoIntent)
                } else {
                    ToastUtils.showToast(this, R.string.application_not_found)
                }
                return true
            }

            // The share text always gets the store page link appended, so the non-empty check
            // passes and type and extras are always set. Unlike the other items, a missing handler
            // shows no toast here.
            R.id.shareWithFriendsItem -> {
                val emailSubject = getString(R.string.share_subject, getString(R.string.app_name))
                var emailText = getString(R.string.share_text)
                emailText =
                    "$emailText \nhttps://play.google.com/store/apps/details?id=$packageName"
                val emailIntent = Intent(Intent.ACTION_SEND)
                if (!TextUtils.isEmpty(emailText)) {
                    emailIntent.type = "text/plain"
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject)
                    emailIntent.putExtra(Intent.EXTRA_TEXT, emailText)
                }
                var isSafe = true
                try {
                    isSafe = packageManager.queryIntentActivities(
                        emailIntent,
                        PackageManager.MATCH_DEFAULT_ONLY
                    ).size > 0
                } catch (e: Exception) {
                    e.printStackTrace()
                    isSafe = false
                }
                if (isSafe) {
                    startActivity(emailIntent)
                }
                return true
            }

            R.id.rateAppItem -> {
                // Started without a handler check, unlike the other items.
                val launchGooglePlay = Intent(Intent.ACTION_VIEW)
                launchGooglePlay.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                launchGooglePlay.data = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                startActivity(launchGooglePlay)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Runs again after invalidateOptionsMenu in onResume, so visibility tracks upgrades and
     * installs made while the user was away. getPackageInfo throwing NameNotFoundException is how
     * absence of the package is detected.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val upgradeItem = menu.findItem(R.id.upgradeItem)
        upgradeItem.isVisible = !settings.isFullVersion

        // if PokemonGo exists app
        val isInstalled: Boolean = try {
            packageManager.getPackageInfo(GO_PACKAGE_NAME, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

        val startGoItem = menu.findItem(R.id.startGoItem)
        startGoItem.isVisible = isInstalled
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Progress is saved only in onStopTrackingTouch, so a drag writes one value on release instead
     * of one per step.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Forwards to the shared helper, which calls the callback set in the turn-off branch of
        // onClick; the spread copies the out-projected array into an Array<String>.
        permissionHelper.onRequestPermissionsResult(requestCode, arrayOf(*permissions), grantResults)
    }

    override fun onResume() {
        super.onResume()

        // Posting defers refreshSettingsViews to a later message on the main looper instead of
        // running it inside onResume.
        Handler().postDelayed({ refreshSettingsViews() }, 1L)
        invalidateOptionsMenu()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        settings.putInt(settings.proximitySensorDelayKey, seekBar.progress)
    }

    /**
     * Shows the activated group only when the window-change service runs and useAppKey is true
     * (true when never stored); every other case shows the other group. The isFinishing guard
     * matters because this also runs from a delayed post in refreshSettingsViews.
     */
    private fun updateActivationLayouts() {
        if (!isFinishing) {
            val activatedStateLayout =
                tutorialView.findViewById<LinearLayout>(R.id.activatedStateButtonLayout)
            val inactiveStateLayout =
                tutorialView.findViewById<LinearLayout>(R.id.activeStateButtonLayout)

            if (WindowChangeDetectingService.isServiceRunning()) {
                val isOn = settings.getBoolean(settings.useAppKey, true)
                if (isOn) {
                    activatedStateLayout.visibility = View.VISIBLE
                    inactiveStateLayout.visibility = View.GONE
                    return
                }
            }
            activatedStateLayout.visibility = View.GONE
            inactiveStateLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Reads every stored setting into the settings page controls and the row visibility that
     * depends on them, so it needs settingsView and tutorialView from onCreate. Unset keys fall
     * back to defaults: notifications on, proximity off, auto-unlock on, delay 200, orientation
     * off. Parts that depend on a service being up are checked once more after 500 ms when the
     * service is not yet detected; there is no further retry.
     */
    private fun refreshSettingsViews() {
        val isFullVersion: Boolean = settings.isFullVersion

        // refresh activation buttons
        if (WindowChangeDetectingService.isServiceRunning()) {
            updateActivationLayouts()
        } else {
            Handler().postDelayed({ updateActivationLayouts() }, 500L)
        }

        // notification
        val notificationSwitch = settingsView.findViewById<SwitchCompat>(R.id.notificationSwitch)
        notificationSwitch.isChecked = settings.getBoolean(settings.showPushNotificationKey, true)

        // proximity sensor
        val proximitySensorSwitch = settingsView.findViewById<SwitchCompat>(R.id.proximitySensorSwitch)
        proximitySensorSwitch.isChecked = settings.getBoolean(settings.useProximitySensorKey, false)

        val proximitySensorAutoUnlockCheckBox = settingsView.findViewById<AppCompatCheckBox>(R.id.proximitySensorAutoUnlockCheckBox)
        proximitySensorAutoUnlockCheckBox.isChecked = settings.getBoolean(
            settings.useProximitySensorAutoUnlockKey,
            true
        )
        settingsView.findViewById<View>(R.id.proximitySensorAutoUnlockButton).visibility =
            if (proximitySensorSwitch.isChecked) View.VISIBLE else View.GONE

        settingsView.findViewById<View>(R.id.proximityDisableScreenOffButton).visibility =
            if (proximitySensorSwitch.isChecked) View.VISIBLE else View.GONE

        settingsView.findViewById<View>(R.id.proximitySensorDelayLayout).visibility =
            if (proximitySensorSwitch.isChecked) View.VISIBLE else View.GONE

        val proximitySensorDelaySeekBar = settingsView.findViewById<AppCompatSeekBar>(R.id.proximitySensorDelaySeekBar)
        // The stored delay is shown when present, 200 otherwise; setting the listener again on
        // each refresh replaces the previous one.
        proximitySensorDelaySeekBar.progress = settings.getInt(settings.proximitySensorDelayKey, 200)
        proximitySensorDelaySeekBar.setOnSeekBarChangeListener(this)

        // device orientation
        val deviceOrientationSwitch = settingsView.findViewById<SwitchCompat>(R.id.deviceOrientationSwitch)
        deviceOrientationSwitch.isChecked = settings.getBoolean(settings.useDeviceOrientationKey, false)

        val deviceOrientationAutoUnlockCheckBox = settingsView.findViewById<AppCompatCheckBox>(R.id.deviceOrientationAutoUnlockCheckBox)
        deviceOrientationAutoUnlockCheckBox.isChecked = settings.getBoolean(
            settings.useDeviceOrientationAutoUnlockKey,
            true
        )

        settingsView.findViewById<View>(R.id.deviceOrientationAutoUnlockButton).visibility =
            if (deviceOrientationSwitch.isChecked) View.VISIBLE else View.GONE

        // subscription icon
        val deviceOrientationTitleTextView = settingsView.findViewById<TextView>(R.id.deviceOrientationTitleTextView)
        // Paid rows get a currency icon on the left when the full version is missing; 0 removes
        // the drawable.
        deviceOrientationTitleTextView.setCompoundDrawablesWithIntrinsicBounds(
            if (isFullVersion) 0 else R.drawable.ic_currency_usd_black_18dp,
            0,
            0,
            0
        )

        // chat head
        val chatHeadSwitch = settingsView.findViewById<SwitchCompat>(R.id.chatHeadSwitch)
        // Shown on only when stored on and, on API 23+, the overlay grant still exists, so
        // revoking the grant in system settings shows the switch off without changing the stored
        // value.
        chatHeadSwitch.isChecked = settings.getBoolean(settings.showChatHeadKey, false)
            && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
            || Settings.canDrawOverlays(this))

        // check connection
        if (ButtonPressDetectingService.isConnected) {
            refreshVolumeControls(isFullVersion)
        } else {
            Handler().postDelayed({ refreshVolumeControls(isFullVersion) }, 500L)
        }

        // lock pattern
        val lockPatternSwitch = settingsView.findViewById<SwitchCompat>(R.id.lockPatternSwitch)
        // The pattern string itself is the on/off state: empty means off.
        lockPatternSwitch.isChecked = !TextUtils.isEmpty(settings.lockPatternString)
        val lockPatternTitleTextView = settingsView.findViewById<TextView>(R.id.lockPatternTitleTextView)
        lockPatternTitleTextView.setCompoundDrawablesWithIntrinsicBounds(
            if (isFullVersion) 0 else R.drawable.ic_currency_usd_black_18dp,
            0,
            0,
            0
        )

        // turn off screen
        val turnOffCompletelySwitch = settingsView.findViewById<SwitchCompat>(R.id.turnOffCompletelySwitch)
        // Values read through these properties come from the same store the click handlers write.
        turnOffCompletelySwitch.isChecked = settings.isTurnOffCompletely

        // keep screen on
        val keepScreenOnSwitch = settingsView.findViewById<SwitchCompat>(R.id.keepScreenOnSwitch)
        keepScreenOnSwitch.isChecked = settings.isKeepScreenOn
        val keepScreenOnDoNotDimCheckBox = settingsView.findViewById<AppCompatCheckBox>(R.id.keepScreenOnDoNotDimCheckBox)
        keepScreenOnDoNotDimCheckBox.isChecked = settings.isDoNotDimScreen
        settingsView.findViewById<View>(R.id.keepScreenOnDoNotDimButton).visibility =
            if (keepScreenOnSwitch.isChecked) View.VISIBLE else View.GONE

        // full wake lock
        val fullWakeLockSwitch = settingsView.findViewById<SwitchCompat>(R.id.fullWakeLockSwitch)
        fullWakeLockSwitch.isChecked = settings.getBoolean(settings.fullWakeLockKey, false)

        // sound control
        val soundControlSwitch = settingsView.findViewById<SwitchCompat>(R.id.soundControlSwitch)
        val muteSoundRadioButton = settingsView.findViewById<RadioButton>(R.id.muteSoundRadioButton)
        val maximizeSoundRadioButton = settingsView.findViewById<RadioButton>(R.id.maximizeSoundRadioButton)
        val isSoundControl = settings.isSoundControl
        settingsView.findViewById<View>(R.id.muteSoundButton).visibility =
            if (isSoundControl) View.VISIBLE else View.GONE
        settingsView.findViewById<View>(R.id.maximizeSoundButton).visibility =
            if (isSoundControl) View.VISIBLE else View.GONE
        soundControlSwitch.isChecked = isSoundControl
        // Defaults favour mute. When both flags are equal, maximize is forced to the opposite of
        // mute and saved, so exactly one radio button is checked. Example: both stored false gives
        // maximize true; both stored true gives maximize false.
        val muteSound: Boolean = settings.getBoolean(settings.muteSoundKey, true)
        var maximizeSound: Boolean = settings.getBoolean(settings.maximizeSoundKey, false)
        if (muteSound == maximizeSound) {
            maximizeSound = !muteSound
            settings.putBoolean(settings.maximizeSoundKey, maximizeSound)
        }
        muteSoundRadioButton.isChecked = muteSound
        maximizeSoundRadioButton.isChecked = maximizeSound
    }

    /**
     * Asks the user to enable an accessibility service; OK opens system accessibility settings for
     * a result, so onActivityResult can set useAppKey if the window-change service is running on
     * return. The same dialog serves the button-press service rows, where that return only
     * re-checks the window-change service.
     */
    private fun showAccessibilityDialog(msg: String) {
        val goToAccessibilitySettings: () -> Unit = {
            val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
            startActivityForResult(intent, accessibilityRequestCode)
        }

        MaterialDialog(this).apply {
            title(R.string.accessibility_dialog_title)
            message(text = msg)
            cancelable(true)
            positiveButton(
                res = android.R.string.ok,
                click = DialogActionHandler(msg, goToAccessibilitySettings)
            )
            negativeButton(R.string.cancel)
            show()
        }
    }

    /**
     * Updates the controls that depend on the button-press service; guarded by isFinishing because
     * it may run 500 ms after refreshSettingsViews. Volume lock and disable-home show checked only
     * when the service is connected and the stored flag is true, so the stored flag survives while
     * the service is down.
     */
    private fun refreshVolumeControls(isFullVersion: Boolean) {
        if (!isFinishing) {
            val volumeLockSwitch = settingsView.findViewById<SwitchCompat>(R.id.volumeLockSwitch)
            val isConnected = ButtonPressDetectingService.isConnected
            volumeLockSwitch.isChecked =
                isConnected && settings.getBoolean(settings.volumeLockKey, false)

            val volumeLockTitleTextView = settingsView.findViewById<TextView>(R.id.volumeLockTitleTextView)
            volumeLockTitleTextView.setCompoundDrawablesWithIntrinsicBounds(
                if (isFullVersion) 0 else R.drawable.ic_currency_usd_black_18dp,
                0,
                0,
                0
            )

            val activateScreenStateTextView = settingsView.findViewById<TextView>(R.id.activateScreenStateTextView)
            val currentType = ActivateScreenType.fromTypeId(settings.activateScreenTypeId)

            val activeScreenType = if (currentType == ActivateScreenType.VOLUME_BUTTON && !ButtonPressDetectingService.isConnected) {
                ActivateScreenType.DOUBLE_TAP
            } else {
                currentType
            }

            activateScreenStateTextView.text = getString(activeScreenType.nameResId)


            val disableHomeSwitch = settingsView.findViewById<SwitchCompat>(R.id.disableHomeSwitch)
            disableHomeSwitch.isChecked =
                ButtonPressDetectingService.isConnected && settings.getBoolean(settings.disableHomeKey, false)
        }
    }

    /**
     * Checks for root off the main thread and, on success, stores the first existing screen and
     * keyboard backlight paths. An empty result means success; a non-empty result is the message
     * to show, and onPostExecute decides the setting from that alone.
     */
    private inner class RootCheckTask : AsyncTask<String?, Void?, String>() {
        override fun doInBackground(vararg strings: String?): String {
            var result = ""
            try {
                // If su cannot run or is refused, exec or the read throws and the catch reports
                // the device as not rooted; readChar blocks until the shell writes output.
                val process = Runtime.getRuntime().exec("su")
                val os = DataOutputStream(process.outputStream)
                val input = DataInputStream(process.inputStream)
                os.writeBytes("echo \"Test\" \n")
                os.flush()
                input.readChar()
                process.destroy()
                // The first path in array order that exists wins; when none exists an empty path
                // is stored.
                val foundFile = screenBacklightFiles.firstOrNull { it.exists() }
                val backlightFilePath = foundFile?.toString() ?: ""
                settings.putString(settings.backlightFilePathKey, backlightFilePath)

                val foundButtonsFile = keyboardBacklightFiles.firstOrNull { it.exists() }
                settings.putString(settings.backlightButtonFilePathKey, foundButtonsFile?.toString() ?: "")

                // Rooted but with no screen backlight file counts as failure; a missing keyboard
                // backlight file does not.
                if (TextUtils.isEmpty(backlightFilePath)) {
                    result = getString(R.string.rooted_but_not_available)
                }
            } catch (e: Exception) {
                result = getString(R.string.device_not_rooted)
            }
            return result
        }

        /**
         * Runs on the main thread, so it can touch the switch directly; success turns the setting
         * and switch on, any message turns both off and is shown as a toast.
         */
        override fun onPostExecute(result: String) {
            val turnOffCompletelySwitch = settingsView.findViewById<SwitchCompat>(R.id.turnOffCompletelySwitch)
            if (!TextUtils.isEmpty(result)) {
                settings.putBoolean(settings.turnOffCompletelyKey, false)
                turnOffCompletelySwitch.isChecked = false
                ToastUtils.showToast(this@MainActivity, result, Toast.LENGTH_SHORT)
            } else {
                settings.putBoolean(settings.turnOffCompletelyKey, true)
                turnOffCompletelySwitch.isChecked = true
            }
        }
    }

    companion object {
        /**
         * Candidate sysfs brightness files for button or keyboard backlights, checked in this
         * order.
         */
        val keyboardBacklightFiles = arrayOf(
            File("/sys/class/leds/keyboard-backlight", "brightness"),
            File("/sys/class/leds/button-backlight", "brightness"),
            File(
                "/sys/devices/platform/button-backlight/leds/button-backlight",
                "brightness"
            )
        )

        /**
         * Candidate sysfs brightness files for the screen backlight, checked in this order; the
         * first existing one is stored.
         */
        val screenBacklightFiles = arrayOf(
            File("/sys/class/backlight/panel", "brightness"),
            File("/sys/class/backlight/psb-bl", "brightness"),
            File("/sys/class/leds/lcd-backlight", "brightness"),
            File("/sys/class/backlight/panel", "brightness"),
            File("/sys/class/backlight/pwm-backlight", "brightness"),
            File("/sys/class/backlight/intel_backlight", "brightness"),
            File("/sys/class/backlight/tegra-dsi-backlight.0", "brightness"),
            File(
                "/sys/devices/platform/i2c-gpio.24/i2c-24/24-002c/backlight/panel",
                "brightness"
            )
        )

        /**
         * Request code for the overlay grant screen opened from the chat-head row;
         * onActivityResult matches on it.
         */
        private const val OVERLAY_REQUEST_CODE = 123

        /**
         * Package whose presence controls the launch menu item and whose launch intent that item
         * starts.
         */
        private const val GO_PACKAGE_NAME = "com.nianticlabs.pokemongo"

        /**
         * Shared across activity instances; its callback is replaced on every turn-off request.
         */
        private val permissionHelper = PermissionManager.instance

        /**
         * Clear-task with new-task starts this activity as the only one in a fresh task, removing
         * any activities stacked above it.
         */
        fun createIntent(context: Context): Intent {
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            return intent
        }
    }
}
