/*
 * Generic range type over comparable values; declares no members itself.
 */
package com.zalranix.gohelper

interface ClosedRange<T : Comparable<T>>
