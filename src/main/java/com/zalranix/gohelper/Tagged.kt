/*
 * Internal interface declaring no members.
 */
package com.zalranix.gohelper

internal interface Tagged
