/*
 * Two layout sizing choices: match the parent or wrap content.
 */
package com.zalranix.gohelper

enum class LayoutSize {
    MATCH_PARENT,
    WRAP_CONTENT
}
