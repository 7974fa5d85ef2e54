/*
 * Static int constants named for pattern button and circle states, held in a final class with no
 * other members.
 */
package com.zalranix.gohelper;

public final class PatternResourceIds {
    public static final int pattern_btn_touched = 2131099769;
    public static final int pattern_button_untouched = 2131099770;
    public static final int pattern_circle_blue = 2131099771;
    public static final int pattern_circle_green = 2131099772;
    public static final int pattern_circle_white = 2131099773;
}
