/*
 * Steps from first toward last by step, using hasMore so that last itself is returned exactly
 * once; an empty start sets next to last and marks iteration finished.
 */
package com.zalranix.gohelper

import java.util.NoSuchElementException

internal class IntProgressionIterator(first: Int, private val last: Int, private val step: Int) : IntIterator() {
    private var hasMore: Boolean = if (step > 0) first <= last else first >= last
    private var next: Int = if (hasMore) first else last

    override fun nextInt(): Int {
        val v = next
        if (v == last) {
            if (!hasMore)
                throw NoSuchElementException()
            hasMore = false
        } else {
            next += step
        }
        return v
    }

    override fun hasNext(): Boolean = hasMore
}
