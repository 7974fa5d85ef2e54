/*
 * Maps the three action buttons to fixed integer codes; fromIndex reverses the mapping and throws
 * for anything outside 0 to 2.
 */
package com.zalranix.gohelper

enum class ButtonType(val code: Int) {
    POSITIVE(0),
    NEGATIVE(1),
    NEUTRAL(2);

    companion object {
        fun fromIndex(i: Int): ButtonType {
            return when (i) {
                0 -> POSITIVE
                1 -> NEGATIVE
                2 -> NEUTRAL
                else -> throw IndexOutOfBoundsException("$i is not an action button index.")
            }
        }
    }
}
