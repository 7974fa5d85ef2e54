/*
 * Internal generic interface combining Tag and Marker3, with no members.
 */
package com.zalranix.gohelper

internal interface TypedMarker<T> : Tag, Marker3
