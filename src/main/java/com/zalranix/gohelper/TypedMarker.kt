package com.zalranix.gohelper

/**
 * Combines Tag and Marker3. T appears in no member.
 */
interface TypedMarker<T> : Tag, Marker3
