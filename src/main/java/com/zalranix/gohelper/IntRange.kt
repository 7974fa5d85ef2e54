/*
 * Step-one progression from start to endInclusive; all empty ranges compare equal and hash to -1.
 */
package com.zalranix.gohelper

class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1),
    ClosedRange<Int> {
    override fun equals(other: Any?): Boolean {
        return (other is IntRange) && (if (isEmpty() && other.isEmpty()) true else first == other.first && last == other.last)
    }

    override fun hashCode(): Int {
        return if (isEmpty()) -1 else 31 * first + last
    }

    fun isEmpty(): Boolean {
        return first > last
    }

    override fun toString(): String {
        return "$first..$last"
    }

    companion object {
        /**
         * First 1 above last 0 makes isEmpty true.
         */
        val EMPTY = IntRange(1, 0)
    }
}
