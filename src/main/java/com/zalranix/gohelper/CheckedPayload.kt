/*
 * Payload object the single-choice adapter sends to check one row.
 */
package com.zalranix.gohelper

object CheckedPayload
