/*
 * Walks an array front to back by a cursor index; next past the end restores the index and throws
 * NoSuchElementException, and remove is always rejected.
 */
package com.zalranix.gohelper

import java.util.NoSuchElementException

class ArrayIterator<T>(private val array: Array<T>) : MutableIterator<T>, Marker {

    private var index = 0

    override fun hasNext(): Boolean {
        return index < array.size
    }

    override fun next(): T {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            index--
            throw NoSuchElementException(e.message)
        }

    }

    override fun remove() {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }

}
