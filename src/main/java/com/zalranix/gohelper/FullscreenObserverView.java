package com.zalranix.gohelper;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;

/**
 * An empty view filling the screen in an untouchable overlay window. It only watches the screen:
 * when its window is laid out (size, rotation, system bars) or the system UI visibility changes, it
 * reports the visible window rectangle to {@link TouchDragController#updateWindowLayout}.
 */
public class FullscreenObserverView extends View {
    public final TouchDragController controller;
    public final WindowManager.LayoutParams windowParams;

    private final Rect windowRect;
    // -1 until the first visibility change: updateWindowLayout then judges from the window size.
    private int lastSystemUiVisibility;

    public FullscreenObserverView(Context context, TouchDragController controller) {
        super(context);
        this.controller = controller;
        windowRect = new Rect();
        lastSystemUiVisibility = -1;

        windowParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                ChatHeadView.overlayWindowType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        // A fully transparent window: from Android 12 on, touches may only pass through an
        // untouchable overlay of another app when it is invisible or its alpha is 0.
        windowParams.alpha = 0.0F;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        reportWindowLayout();
    }

    @Override
    public void onWindowSystemUiVisibilityChanged(int visible) {
        super.onWindowSystemUiVisibilityChanged(visible);
        lastSystemUiVisibility = visible;
        reportWindowLayout();
    }

    private void reportWindowLayout() {
        // updateWindowLayout needs currentView, which the service sets right after adding this
        // window, before its first layout.
        getWindowVisibleDisplayFrame(windowRect);
        controller.updateWindowLayout(windowRect, lastSystemUiVisibility);
    }
}
