/*
 * Singleton object whose string form is the text kotlin.Unit.
 */
package com.zalranix.gohelper

public object UnitValue {
    override fun toString(): String = "kotlin.Unit"
}
