package com.zalranix.gohelper

/**
 * Represents a value with lazy initialization.
 */
interface Lazy<out T>
