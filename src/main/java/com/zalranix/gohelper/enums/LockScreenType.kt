/*
 * Lists lock screen triggers by stored id, and fromTypeId maps an unknown id to NONE.
 */
package com.zalranix.gohelper.enums

enum class LockScreenType(val typeId: Int) {
    NONE(0),
    NOTIFICATION(1),
    PROXIMITY_SENSOR(2),
    ORIENTATION(3),
    CHAT_HEAD(4),
    VOLUME_BUTTON(5);

    companion object {
        fun fromTypeId(typeId: Int): LockScreenType {
            return values().find { it.typeId == typeId } ?: NONE
        }
    }
}
