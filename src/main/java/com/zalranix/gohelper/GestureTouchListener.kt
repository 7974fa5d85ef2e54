/*
 * Forwards every touch on the view to the wrapped GestureDetector and returns its handled result.
 */
package com.zalranix.gohelper

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

class GestureTouchListener(val detector: GestureDetector) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?) = detector.onTouchEvent(event)
}
