package com.zalranix.gohelper

/**
 * The last value that first + k * step reaches without passing last; for example 1, 10 and
 * step 4 give 9.
 */
internal fun getProgressionLastElement(first: Int, last: Int, step: Int): Int = when {
    step > 0 -> if (first >= last) last else last - differenceModulo(last, first, step)
    step < 0 -> if (first <= last) last else last + differenceModulo(first, last, -step)
    else -> throw IllegalArgumentException("Step is zero.")
}

/**
 * (a - b) mod c, kept in 0 until c and free of overflow.
 */
private fun differenceModulo(a: Int, b: Int, c: Int): Int = mod(mod(a, c) - mod(b, c), c)

private fun mod(a: Int, b: Int): Int {
    val m = a % b
    return if (m >= 0) m else m + b
}
