/*
 * Lists the ways to wake the screen, each with a stored id and a label string resource.
 */
package com.zalranix.gohelper.enums

import com.zalranix.batterygohelper.R

enum class ActivateScreenType(val typeId: Int, val nameResId: Int) {
    SINGLE_TAP(0, R.string.single_tap),
    DOUBLE_TAP(1, R.string.double_tap),
    LONG_PRESS(2, R.string.long_press),
    VOLUME_BUTTON(3, R.string.volume_button);

    companion object {
        fun fromTypeId(typeId: Int): ActivateScreenType {
            // An unknown id, such as 7, falls back to DOUBLE_TAP.
            return values().find { it.typeId == typeId } ?: DOUBLE_TAP
        }
    }
}
