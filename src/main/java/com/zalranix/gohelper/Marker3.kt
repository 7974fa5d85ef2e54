/*
 * Empty interface with no members, extended by TypedMarker and VarargFunction.
 */
package com.zalranix.gohelper

interface Marker3
