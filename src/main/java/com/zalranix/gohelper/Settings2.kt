package com.zalranix.gohelper

import android.content.Context
import android.content.SharedPreferences
import com.zalranix.gohelper.enums.ActivateScreenType

/**
 * Wraps one SharedPreferences file; each getter supplies its own default for keys never written.
 */
class Settings2 {
    fun isShowPushNotification(): Boolean =
        preferences.getBoolean(
            showPushNotificationKey,
            true
        )

    fun putBoolean(key: String, value: Boolean) {
        // apply() makes the value readable at once but writes to disk later, without reporting
        // failure.
        preferences.edit().putBoolean(key, value).apply()
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean =
        preferences.getBoolean(key, defaultValue)

    fun putString(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    /**
     * Kept nullable, unlike the path getters below, which map null to "".
     */
    fun getString(key: String, defaultValue: String): String? =
        preferences.getString(key, defaultValue)

    fun getInt(key: String, defaultValue: Int): Int =
        preferences.getInt(key, defaultValue)

    fun putInt(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }

    fun isFullVersion(): Boolean =
        preferences.getBoolean(fullVersionKey, false)

    fun isUseProximitySensor(): Boolean =
        preferences.getBoolean(
            useProximitySensorKey,
            false
        )

    /**
     * Auto-unlock defaults to on, while the sensor option at isUseProximitySensor defaults to off.
     */
    fun isUseProximitySensorAutoUnlock(): Boolean =
        preferences.getBoolean(
            useProximitySensorAutoUnlockKey,
            true
        )

    fun isUseDeviceOrientation(): Boolean =
        preferences.getBoolean(
            useDeviceOrientationKey,
            false
        )

    fun isUseDeviceOrientationAutoUnlock(): Boolean =
        preferences.getBoolean(
            useDeviceOrientationAutoUnlockKey,
            true
        )

    fun isTurnOffCompletely(): Boolean =
        preferences.getBoolean(
            turnOffCompletelyKey,
            false
        )




    /**
     * The file is named after the application id and is private to the app. App.instance must be
     * set before first use, or !! throws.
     */
    val preferences: SharedPreferences =
        App.instance!!.getSharedPreferences(
            BuildConfig.APPLICATION_ID,
            Context.MODE_PRIVATE
        )
    private val fullVersionKey = "is_full_version"
    private val fullVersionCheckedKey = "is_full_version_checked"
    private val trialVersionKey = "is_trial_version"
    private val useAppKey = "use_app"
    private val showPushNotificationKey = "show_push_notification"
    private val useProximitySensorKey = "use_proximity_sensor"
    private val useProximitySensorAutoUnlockKey = "use_proximity_sensor_auto_unlock"
    private val disableProximityTurnOffScreenKey = "disable_proximity_turn_off_screen"
    private val proximitySensorDelayKey = "proximity_sensor_delay"
    private val useDeviceOrientationKey = "use_device_orientation"
    private val useDeviceOrientationAutoUnlockKey = "use_device_orientation_auto_unlock"
    private val showChatHeadKey = "show_chat_head"
    private val volumeLockKey = "volume_lock"
    private val turnOffCompletelyKey = "turn_off_completely"
    private val backlightFilePathKey = "backlight_file_path"
    private val backlightButtonFilePathKey = "backlight_button_file_path"
    private val keepScreenOnKey = "keep_screen_on"
    private val doNotDimScreenKey = "do_not_dim_screen"
    private val fullWakeLockKey = "full_wake_lock"
    private val soundControlKey = "sound_control"
    private val muteSoundKey = "mute_sound"
    private val maximizeSoundKey = "maximize_sound"
    private val disableHomeKey = "disable_home"
    private val floatingViewXPositionKey = "floafing_view_x_position"
    private val floatingViewYPositionKey = "floafing_view_y_position"
    private val activateScreenTypeIdKey = "activate_screen_type_id"
    private val lockPatternStringKey = "lock_pattern_string"
    private val selectedAppsKey = "selected_apps"
    private val startForLauncherKey = "start_for_launcher"

    /**
     * An unset key falls back to the DOUBLE_TAP type id.
     */
    fun getActivateScreenTypeId(): Int =
        preferences.getInt(
            activateScreenTypeIdKey,
            ActivateScreenType.DOUBLE_TAP.typeId
        )

    fun getBacklightButtonFilePath(): String =
        preferences.getString(backlightButtonFilePathKey, "") ?: ""

    fun getBacklightFilePath(): String =
        preferences.getString(backlightFilePathKey, "") ?: ""

    fun isDoNotDimScreen(): Boolean =
        preferences.getBoolean(
            doNotDimScreenKey,
            false
        )

    fun isKeepScreenOn(): Boolean =
        preferences.getBoolean(
            keepScreenOnKey,
            false
        )

    var lockPatternString: String set(patternString) {
        putString(lockPatternStringKey, patternString)
    }
        get() = preferences.getString(lockPatternStringKey, "") ?: ""

    /**
     * When the key was never written, the stored default holds the single package name below.
     */
    fun getSelectedApps(): MutableSet<String>? {
        val defaultValue = hashSetOf(
            "com.nianticlabs.pokemongo"
        )
        val result = preferences.getStringSet(selectedAppsKey, defaultValue)
        if (result != null) {
            // Callers get their own mutable copy. Changes to it are not written back by this
            // method.
            return LinkedHashSet(result)
        }
        return null
    }

    fun isShowChatHead(): Boolean =
        preferences.getBoolean(
            showChatHeadKey,
            false
        )

    fun isSoundControl(): Boolean =
        preferences.getBoolean(
            soundControlKey,
            false
        )

    fun isStartForLauncher(): Boolean =
        preferences.getBoolean(
            startForLauncherKey,
            false
        )

    companion object {
        // Built once, when the companion is first touched, so it also needs App.instance to be set
        // by then.
        val instance = Settings2()
    }
}
