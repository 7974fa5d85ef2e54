/*
 * Declares a single shared string constant whose value is null.
 */
package com.zalranix.gohelper;

public class Placeholders {

    public static final String PLACEHOLDER = null;
}
