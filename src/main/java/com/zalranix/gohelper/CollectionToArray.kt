/*
 * Copies a collection's elements into an array in the manner of Collection.toArray. The first
 * function returns a new Object array, or a shared empty one. The second fills the caller's array
 * when it is large enough, or else allocates one of the same component type. Both size the buffer
 * from collection.size but trust the iterator: they grow when more elements arrive and trim when
 * fewer do.
 */
package com.zalranix.gohelper

private val EMPTY_ARRAY: Array<Any?> = arrayOf()

fun toArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size == 0) {
        return EMPTY_ARRAY
    }
    val iterator = collection.iterator()
    if(!iterator.hasNext()) return EMPTY_ARRAY
    // the collection's size is only a first guess, the array grows by half when it fills up
    var os = arrayOfNulls<Any>(size)

    var i = 0
    while (true) {
        os[i++] = iterator.next()

        if (i >= os.size) {
            if (!iterator.hasNext()) {
                return os
            }

            // The infix ushr binds after the arithmetic, so the buffer grows by about half: with i
            // = 4, 13 ushr 1 gives 6.
            var n = i * 3 + 1 ushr 1
            // If i * 3 overflows, n is no larger than i, so the size is capped at the fixed limit,
            // and a buffer already at that limit cannot grow.
            if (n <= i) {
                if (i >= 2147483645) {
                    throw OutOfMemoryError()
                }
                n = 2147483645
            }

            os = os.copyOf(n)
        } else {
            if (!iterator.hasNext()) {
                // The collection yielded fewer elements than its size reported, so the array is
                // trimmed to the i elements read.
                os = os.copyOf(i)
                return os
            }
        }
    }
}

fun <T> toArray(collection: Collection<*>, array: Array<T>?): Array<T> {
    // initial array size is only used if array is too small
    // use the same buffer resize algorithm as above
    var array = array
    if (array == null) {
        throw NullPointerException()
    }
    val size = collection.size
    if (size == 0) {
        if (array.size > 0) {
            // A null in the slot after the last element, here index 0, marks the end for the
            // caller.
            array[0] = null as T
        }
        return array
    }

    val iterator = collection.iterator()
    if(!iterator.hasNext()){
        if (array.size > 0) {
            array[0] = null as T
        }
        return array

    }
    // A new array is made by reflection so that it keeps the runtime component type of the
    // caller's array.
    var os = if (size <= array.size)
        array
    else
        java.lang.reflect.Array.newInstance(array.javaClass.getComponentType(), size) as Array<T>

    var i = 0
    while (true) {
        os[i++] = iterator.next() as T

        if (i >= os!!.size) {
            if (!iterator.hasNext()) {
                array = os
                return array!!
            }

            var n = i * 3 + 1 ushr 1
            if (n <= i) {
                if (i >= 2147483645) {
                    throw OutOfMemoryError()
                }
                n = 2147483645
            }

            os = java.util.Arrays.copyOf(os, n)
        } else {
            if (!iterator.hasNext()) {
                // The caller's array is returned untrimmed, with a null at index i marking the
                // end.
                if (os === array) {
                    array[i] = null as T
                    return array
                }

                array = java.util.Arrays.copyOf(os!!, i)
                return array
            }
        }
    }
}
