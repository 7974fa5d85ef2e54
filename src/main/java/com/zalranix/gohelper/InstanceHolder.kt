/*
 * Declares an internal singleton object with no members.
 */
package com.zalranix.gohelper

internal object InstanceHolder
