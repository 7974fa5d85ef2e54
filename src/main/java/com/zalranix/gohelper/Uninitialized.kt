/*
 * Singleton sentinel that SynchronizedLazyImpl compares by identity to mark a value not yet
 * computed.
 */
package com.zalranix.gohelper

object Uninitialized
