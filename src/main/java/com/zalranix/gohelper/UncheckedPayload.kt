package com.zalranix.gohelper

/**
 * Partial-bind payload that tells SingleChoiceAdapter to uncheck the radio button without a full
 * rebind.
 */
object UncheckedPayload
