package com.zalranix.gohelper;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The trash overlay window at the bottom of the screen. It is invisible until a chat head is
 * dragged, then shows a trash icon; TouchDragController hit-tests the dragged bubble against it and
 * calls {@link #setTrashVisible} to enlarge the action icon over the bubble. On release it hides
 * and tells the controller, which removes a bubble that was dropped on it.
 *
 * The window uses gravity BOTTOM|LEFT like ChatHeadView, so both measure y from the bottom edge.
 */
public class TrashHelper extends FrameLayout {
    public final WindowManager.LayoutParams windowParams;
    public final DisplayMetrics displayMetrics;

    // The area at the bottom that holds the icons. Its height bounds the trash hit area.
    public final FrameLayout rootView;
    public final FrameLayout iconContainer;
    public final ImageView fixedIconView;
    public final ImageView actionIconView;
    // The action icon drawable's size, set by the service.
    public int actionIconWidth;
    public int actionIconHeight;

    public boolean isEnabled;
    public final ScaleTarget scaleTarget;
    public float targetScale;
    // Created by TouchDragController.prepareTrashAnimations.
    public ObjectAnimator enterAnimator;
    public ObjectAnimator exitAnimator;

    public TouchDragController controller;

    private int downX;
    private int downY;

    public TrashHelper(Context context) {
        super(context);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        float density = displayMetrics.density;

        isEnabled = true;
        scaleTarget = new ScaleTarget();
        targetScale = 1.0F;

        windowParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                ChatHeadView.overlayWindowType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        windowParams.gravity = Gravity.BOTTOM | Gravity.LEFT;

        rootView = new FrameLayout(context);
        // A shade that darkens the bottom of the screen towards the edge.
        rootView.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{0x99000000, 0x00000000}));
        addView(rootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (164 * density), Gravity.BOTTOM));

        iconContainer = new FrameLayout(context);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        containerParams.bottomMargin = (int) (32 * density);
        rootView.addView(iconContainer, containerParams);

        fixedIconView = new ImageView(context);
        iconContainer.addView(fixedIconView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Added last, so the enlarged action icon is drawn over the fixed one.
        actionIconView = new ImageView(context);
        iconContainer.addView(actionIconView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // INVISIBLE rather than GONE, so the icons are laid out for the hit test before the first
        // show; an invisible window also lets touches through to the app below.
        setVisibility(View.INVISIBLE);
    }

    public boolean hasActionIcon() {
        return actionIconView.getDrawable() != null;
    }

    /**
     * True enlarges the action icon to cover the bubble that entered the trash, false shrinks it
     * back. The animators exist only when there is an action icon.
     */
    public void setTrashVisible(boolean enlarge) {
        cancelAnimators();
        if (enlarge) {
            controller.prepareTrashAnimations();
            if (enterAnimator != null) {
                enterAnimator.start();
            }
        } else if (exitAnimator != null) {
            exitAnimator.start();
        }
    }

    /**
     * Follows the touch on the bubble: the trash shows once the bubble has moved from where the
     * finger went down (so a tap does not flash it), and hides on release, after which the
     * controller is told the drop is over.
     */
    public void handleTouch(MotionEvent event, int x, int y) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (x != downX || y != downY) {
                    setVisibility(View.VISIBLE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                reset();
                // Posted, so the bubble's window is not removed while it is still dispatching
                // this event.
                post(() -> controller.removeView(controller.attachedViews.size()));
                break;
        }
    }

    /** Hides the trash at once. */
    public void dismiss() {
        cancelAnimators();
        setVisibility(View.INVISIBLE);
    }

    /** Hides the trash and returns the action icon to its normal size. */
    public void reset() {
        dismiss();
        actionIconView.setScaleX(1.0F);
        actionIconView.setScaleY(1.0F);
    }

    private void cancelAnimators() {
        if (enterAnimator != null) {
            enterAnimator.cancel();
        }
        if (exitAnimator != null) {
            exitAnimator.cancel();
        }
    }

    /** The size of the bubble the action icon is enlarged to cover. */
    public static class ScaleTarget {
        public float width;
        public float height;
    }
}
