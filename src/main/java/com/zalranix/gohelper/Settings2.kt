/*
 * Reads and writes app preferences in one private SharedPreferences file named after the
 * application id. It exposes typed getters for each setting along with generic put and get
 * helpers. Every read goes to SharedPreferences at access time, so nothing is cached and values
 * reflect the latest put. Writes use apply, which updates the in-memory values at once and
 * persists them in the background. The companion object creates a single shared instance.
 */
package com.zalranix.gohelper

import android.content.Context
import android.content.SharedPreferences
import com.zalranix.gohelper.enums.ActivateScreenType

class Settings2 {
    /**
     * Push notifications default to on when the key has never been written.
     */
    val isShowPushNotification: Boolean get() =
        preferences.getBoolean(
            showPushNotificationKey,
            true
        )

    /**
     * apply returns before the write reaches disk, but a later get on the same preferences already
     * sees the new value.
     */
    fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean =
        preferences.getBoolean(key, defaultValue)

    fun putString(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    fun getString(key: String, defaultValue: String): String? =
        preferences.getString(key, defaultValue)

    fun getInt(key: String, defaultValue: Int): Int =
        preferences.getInt(key, defaultValue)

    fun putInt(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }

    val isFullVersion: Boolean get() =
        preferences.getBoolean(fullVersionKey, false)

    val isUseProximitySensor: Boolean get() =
        preferences.getBoolean(
            useProximitySensorKey,
            false
        )

    /**
     * Auto unlock defaults to on, unlike the proximity sensor switch itself, which defaults to
     * off.
     */
    val isUseProximitySensorAutoUnlock: Boolean get() =
        preferences.getBoolean(
            useProximitySensorAutoUnlockKey,
            true
        )

    val isUseDeviceOrientation: Boolean get() =
        preferences.getBoolean(
            useDeviceOrientationKey,
            false
        )

    val isUseDeviceOrientationAutoUnlock: Boolean get() =
        preferences.getBoolean(
            useDeviceOrientationAutoUnlockKey,
            true
        )

    val isTurnOffCompletely: Boolean get() =
        preferences.getBoolean(
            turnOffCompletelyKey,
            false
        )




    /**
     * Created when Settings2 is constructed, so App.instance must already be set. Otherwise the !!
     * throws NullPointerException, including on first access to the companion instance.
     */
    val preferences: SharedPreferences =
        App.instance!!.getSharedPreferences(
            BuildConfig.APPLICATION_ID,
            Context.MODE_PRIVATE
        )
    /**
     * These key names are the stored strings, so renaming one orphans values already saved under
     * the old name. Their spellings must stay as they are.
     */
    val fullVersionKey = "is_full_version"
    val fullVersionCheckedKey = "is_full_version_checked"
    val trialVersionKey = "is_trial_version"
    val useAppKey = "use_app"
    val showPushNotificationKey = "show_push_notification"
    val useProximitySensorKey = "use_proximity_sensor"
    val useProximitySensorAutoUnlockKey = "use_proximity_sensor_auto_unlock"
    val disableProximityTurnOffScreenKey = "disable_proximity_turn_off_screen"
    val proximitySensorDelayKey = "proximity_sensor_delay"
    val useDeviceOrientationKey = "use_device_orientation"
    val useDeviceOrientationAutoUnlockKey = "use_device_orientation_auto_unlock"
    val showChatHeadKey = "show_chat_head"
    val volumeLockKey = "volume_lock"
    val turnOffCompletelyKey = "turn_off_completely"
    val backlightFilePathKey = "backlight_file_path"
    val backlightButtonFilePathKey = "backlight_button_file_path"
    val keepScreenOnKey = "keep_screen_on"
    val doNotDimScreenKey = "do_not_dim_screen"
    val fullWakeLockKey = "full_wake_lock"
    val soundControlKey = "sound_control"
    val muteSoundKey = "mute_sound"
    val maximizeSoundKey = "maximize_sound"
    val disableHomeKey = "disable_home"
    val floatingViewXPositionKey = "floafing_view_x_position"
    val floatingViewYPositionKey = "floafing_view_y_position"
    val activateScreenTypeIdKey = "activate_screen_type_id"
    val lockPatternStringKey = "lock_pattern_string"
    val selectedAppsKey = "selected_apps"
    val startForLauncherKey = "start_for_launcher"

    /**
     * Falls back to the double-tap type's id when no activation type has been saved.
     */
    val activateScreenTypeId: Int get() =
        preferences.getInt(
            activateScreenTypeIdKey,
            ActivateScreenType.DOUBLE_TAP.typeId
        )

    /**
     * Returns an empty string when the path has never been saved.
     */
    val backlightButtonFilePath: String get() =
        preferences.getString(backlightButtonFilePathKey, "") ?: ""

    val backlightFilePath: String get() =
        preferences.getString(backlightFilePathKey, "") ?: ""

    val isDoNotDimScreen: Boolean get() =
        preferences.getBoolean(
            doNotDimScreenKey,
            false
        )

    val isKeepScreenOn: Boolean get() =
        preferences.getBoolean(
            keepScreenOnKey,
            false
        )

    /**
     * The setter writes through putString, and the getter reads the value back, returning an empty
     * string when it is unset.
     */
    var lockPatternString: String set(patternString) {
        putString(lockPatternStringKey, patternString)
    }
        get() = preferences.getString(lockPatternStringKey, "") ?: ""

    /**
     * When the key is absent, the one-entry default set is returned. The result is copied into a
     * LinkedHashSet so callers can change it without touching the set held by SharedPreferences.
     */
    val selectedApps: MutableSet<String>? get() {
        val defaultValue = hashSetOf(
            "com.nianticlabs.pokemongo"
        )
        val result = preferences.getStringSet(selectedAppsKey, defaultValue)
        if (result != null) {
            return LinkedHashSet(result)
        }
        return null
    }

    val isShowChatHead: Boolean get() =
        preferences.getBoolean(
            showChatHeadKey,
            false
        )

    val isSoundControl: Boolean get() =
        preferences.getBoolean(
            soundControlKey,
            false
        )

    /**
     * True when a lock mutes the sound: sound control is on and mute, which defaults to on, is
     * chosen.
     */
    val isMuteSound: Boolean get() =
        isSoundControl && preferences.getBoolean(muteSoundKey, true)

    val isStartForLauncher: Boolean get() =
        preferences.getBoolean(
            startForLauncherKey,
            false
        )

    companion object {
        // Built when the companion is first initialised; every caller using instance shares this
        // one object.
        val instance = Settings2()
    }
}
