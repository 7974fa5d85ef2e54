package com.zalranix.gohelper

open class IntProgression
/**
 * Creates IntProgression within the specified bounds of a closed range.
 *
 * The progression starts with the [first] value and goes toward the [last] value not excluding it, with the specified [step].
 * In order to go backwards the [step] must be negative.
 *
 * [step] must be greater than `Int.MIN_VALUE` to avoid overflow on negation.
 */
internal constructor(first: Int, last: Int, step: Int) : Iterable<Int>, Marker {
    /**
     * The first element in the progression.
     */
    val first: Int

    /**
     * The last element in the progression.
     */
    val last: Int

    /**
     * The step of the progression.
     */
    val step: Int

    // A step of 0 would never advance. Int.MIN_VALUE cannot be negated.
    init {
        if (step == 0) {
            throw IllegalArgumentException("Step must be non-zero.")
        }
        if (step == Integer.MIN_VALUE) {
            throw IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.")
        }

        this.first = first
        // last is stored as computed from first, last and step, so it can differ from the
        // argument.
        this.last = getProgressionLastElement(first, last, step)
        this.step = step
    }

    // Each call returns a new iterator, so the progression can be iterated more than once.
    override fun iterator(): IntIterator = IntProgressionIterator(first, last, step)
}
