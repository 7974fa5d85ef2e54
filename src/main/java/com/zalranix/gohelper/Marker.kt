/*
 * Declares an empty interface with no members.
 */
package com.zalranix.gohelper

interface Marker
