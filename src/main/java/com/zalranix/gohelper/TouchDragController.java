/*
 * Moves floating ChatHeadView windows under touch and removes any released over a trash icon.
 * onTouch begins a drag on ACTION_DOWN. On each move it tests the dragged view against a hit box
 * around the icon and sets its dragState to 1 (pulled toward the icon centre) or back to 0. On
 * release or cancel it turns state 1 into 2, hides the view and reports to the DragListener.
 * updateWindowLayout recomputes bar and cutout offsets when window geometry changes, and
 * removeView detaches views in state 2. Every method uses currentView, which must be non-null
 * before the first call.
 */
package com.zalranix.gohelper;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import java.util.ArrayList;

public class TouchDragController implements DragEventSource, View.OnTouchListener, DragCallback {
    public final Context context;
    public final Resources resources;
    public final WindowManager windowManager;
    public final DisplayMetrics displayMetrics;
    public final FullscreenObserverView fullscreenObserver;
    public final TrashHelper trashHelper;

    public final DragListener dragListener;

    /**
     * View most recently touched; onTouch reads its state before replacing it with the view that
     * received the event.
     */
    public ChatHeadView currentView;
    /**
     * True from ACTION_DOWN until release, cancel or a layout change; while it is false, every
     * event except ACTION_DOWN is ignored.
     */
    public boolean isDragging;
    /**
     * Starts at 3; updateWindowLayout resets drag and visibility state only while it still holds
     * 3.
     */
    public int dragMode;
    /**
     * viewBounds and trashBounds are refilled on each move. viewBounds keeps the last computed
     * view rectangle, which onTouch passes to the trash helper while the view is in state 1.
     */
    public final Rect viewBounds;
    public final Rect trashBounds;
    public final Rect screenBounds;
    /**
     * Views removeView detaches from the window manager; once it becomes empty, the show setting
     * is turned off.
     */
    public final ArrayList<ChatHeadView> attachedViews;

    public TouchDragController(Context context, DragListener dragListener) {
        this.context = context;
        this.resources = context.getResources();
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.displayMetrics = new DisplayMetrics();

        this.dragListener = dragListener;

        viewBounds = new Rect();
        trashBounds = new Rect();
        isDragging = false;
        dragMode = 3;
        screenBounds = new Rect();
        attachedViews = new ArrayList<>();

        // The observer receives this controller as its callback object.
        fullscreenObserver = new FullscreenObserverView(context, this);
        trashHelper = new TrashHelper(context);
    }

    /**
     * Recomputes the current view's status-bar height, insets and navigation-bar offsets from the
     * window rectangle. Then, if dragMode is 3, it ends any drag and settles visibility for the
     * current view state.
     */
    public void updateWindowLayout(Rect windowRect, int systemUiVisibility) {
        int orientation = resources.getConfiguration().orientation;

        boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        // A window starting at y 0 is taken to mean the status bar is hidden.
        boolean isStatusBarHidden = windowRect.top == 0;
        boolean fullScreen;
        // -1 means no visibility flags were supplied.
        if (systemUiVisibility == -1) {
            // Without visibility flags, the navigation bar counts as hidden when the window fills the real display
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
            fullScreen = windowRect.width() - displayMetrics.widthPixels == 0
                    && windowRect.bottom - displayMetrics.heightPixels == 0;
        } else {
            fullScreen = (systemUiVisibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
                    == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        ChatHeadView chatHead = currentView;
        // Status-bar height is 0 when the bar is hidden or in portrait with a top cutout.
        // Otherwise it is the landscape height in landscape and the portrait height in portrait.
        if (isStatusBarHidden) {
            chatHead.statusBarHeight = 0;
        } else if (chatHead.cutoutInsets.top != 0) {
            if (isPortrait) {
                chatHead.statusBarHeight = 0;
            } else {
                chatHead.statusBarHeight = chatHead.landscapeStatusBarHeight;
            }
        } else if (isPortrait) {
            chatHead.statusBarHeight = chatHead.portraitStatusBarHeight;
        } else {
            chatHead.statusBarHeight = chatHead.landscapeStatusBarHeight;
        }
        int left = windowRect.left;
        // With a bottom cutout the window's left edge is used directly. Otherwise the
        // navigation-bar width applies only when not full screen and the window starts right of 0:
        // left 126 gives navigationBarWidth, left 0 gives 0.
        if (chatHead.cutoutInsets.bottom != 0) {
            chatHead.insetLeft = left;
        } else {
            chatHead.insetLeft = !fullScreen && left > 0 ? chatHead.navigationBarWidth : 0;
        }
        chatHead.insetTop = isPortrait ? chatHead.cutoutInsets.top : 0;
        boolean hasSoftNavigationBar = chatHead.hasSoftNavigationBar();
        DisplayMetrics realMetrics = new DisplayMetrics();
        chatHead.windowManager.getDefaultDisplay().getRealMetrics(realMetrics);
        // Space below the window on the real display, e.g. real height 2340 and window bottom 2214
        // give 126; heightDifference compares this gap with the known navigation-bar height.
        int bottomGap = realMetrics.heightPixels - windowRect.bottom;
        int widthGap = realMetrics.widthPixels - chatHead.displayMetrics.widthPixels;
        int navigationBarHeight = chatHead.navigationBarHeight;
        int heightDifference = navigationBarHeight - bottomGap;
        // Not full screen: the vertical offset is -bottomGap only without a soft bar and with
        // either a nonzero bar height or a zero height and a nonzero gap. For example, no soft
        // bar, height 0 and gap 126 give -126.
        if (!fullScreen) {
            if (heightDifference != 0 && navigationBarHeight == 0
                    || !hasSoftNavigationBar && chatHead.navigationBarHeight != 0) {
                if (hasSoftNavigationBar) {
                    chatHead.navigationBarVerticalOffset = 0;
                } else {
                    chatHead.navigationBarVerticalOffset = -bottomGap;
                }
            } else {
                chatHead.navigationBarVerticalOffset = 0;
            }
            chatHead.navigationBarHorizontalOffset = 0;
        } else if (isPortrait) {
            if (!hasSoftNavigationBar && navigationBarHeight != 0) {
                chatHead.navigationBarVerticalOffset = 0;
            } else {
                chatHead.navigationBarVerticalOffset = chatHead.navigationBarHeight;
            }
            chatHead.navigationBarHorizontalOffset = 0;
        } else if (chatHead.navigationBarAtBottom) {
            chatHead.navigationBarVerticalOffset = chatHead.navigationBarWidth;
            chatHead.navigationBarHorizontalOffset = 0;
        } else {
            chatHead.navigationBarVerticalOffset = 0;
            // Side bar: when a soft bar is reported with width 0, the real display width minus the
            // view's display width stands in for it.
            if (!hasSoftNavigationBar && chatHead.navigationBarWidth != 0) {
                chatHead.navigationBarHorizontalOffset = 0;
            } else if (hasSoftNavigationBar && chatHead.navigationBarWidth == 0) {
                chatHead.navigationBarHorizontalOffset = widthGap;
            } else {
                chatHead.navigationBarHorizontalOffset = chatHead.navigationBarWidth;
            }
        }
        // Applies the offsets just stored on the view.
        chatHead.refreshLayout();

        if (dragMode != 3) {
            return;
        }

        // A layout change ends any drag in progress.
        isDragging = false;

        // State 0 hides every attached view while the status bar is hidden and shows them
        // otherwise. State 1 treats the view over the trash as dropped, setting it to 2 and hiding
        // it as a release would.
        switch (currentView.getViewState()) {
            case 0:
                for (ChatHeadView chatHeadView : attachedViews) {
                    chatHeadView.setVisibility(isStatusBarHidden ? View.GONE : View.VISIBLE);
                }
                trashHelper.reset();
                break;
            case 1:
                currentView.dragState.setState(2);
                currentView.isActive = false;
                currentView.setVisibility(View.GONE);
                trashHelper.reset();
                break;
        }
    }

    /**
     * Always returns false, so the touch is not consumed and the view's own handling still runs.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        if (action != MotionEvent.ACTION_DOWN && !isDragging) {
            // Do not drag if we are inactive
            return false;
        }

        // Taken before currentView is reassigned, so it comes from the previously touched view.
        int state = currentView.getViewState();

        // The cast requires this listener to be set only on ChatHeadView instances.
        currentView = (ChatHeadView) view;

        if (action == MotionEvent.ACTION_DOWN) {
            isDragging = true;
        } else if (action == MotionEvent.ACTION_MOVE) {
            boolean touchIntersects;
            // With the trash disabled, the view never counts as over it.
            if (!trashHelper.isEnabled) {
                touchIntersects = false;
            } else {
                ImageView iconView = trashHelper.hasActionIcon() ? trashHelper.actionIconView : trashHelper.fixedIconView;
                float paddingLeft = iconView.getPaddingLeft();
                float paddingTop = iconView.getPaddingTop();
                float iconWidth = iconView.getWidth() - paddingLeft - iconView.getPaddingRight();
                float iconHeight = iconView.getHeight() - paddingTop - iconView.getPaddingBottom();
                float iconLeft = trashHelper.iconContainer.getX() + paddingLeft;
                // iconTop counts up from the root's height, e.g. root 2000, container Y 100, top
                // padding 10 and icon height 80 give 1810.
                float iconTop = trashHelper.rootView.getHeight() - trashHelper.iconContainer.getY() - paddingTop - iconHeight;
                // The hit area extends past the icon to the sides and up to the top of the screen
                int hitLeft = (int) (iconLeft - trashHelper.displayMetrics.density * 30.0F);
                int hitTop = -trashHelper.rootView.getHeight();
                float density = trashHelper.displayMetrics.density;
                // Horizontal edges sit 30 dp outside the icon and the bottom edge 4 dp below it,
                // e.g. density 3, icon left 500 and width 100 give left 410 and right 690.
                trashBounds.set(hitLeft, hitTop, (int) (30.0F * density + (iconLeft + iconWidth)),
                        (int) (density * 4.0F + (iconTop + iconHeight)));
                ChatHeadView draggedView = currentView;
                int viewX = draggedView.getPositionX();
                int viewY = draggedView.getPositionY();
                // View rectangle built from the position getters; any overlap with the hit box
                // counts as over the trash.
                viewBounds.set(viewX, viewY, draggedView.getWidth() + viewX, draggedView.getHeight() + viewY);
                touchIntersects = Rect.intersects(trashBounds, viewBounds);
            }

            boolean wasInTrash = state == 1;
            if (touchIntersects) {
                // Pull the view toward the centre of the trash icon
                ImageView iconView = trashHelper.hasActionIcon() ? trashHelper.actionIconView : trashHelper.fixedIconView;
                float paddingLeft = iconView.getPaddingLeft();
                int centerX = (int) ((iconView.getWidth() - paddingLeft - iconView.getPaddingRight()) / 2.0F
                        + (trashHelper.iconContainer.getX() + paddingLeft));
                float iconViewHeight = iconView.getHeight();
                float paddingBottom = iconView.getPaddingBottom();
                int centerY = (int) ((iconViewHeight - iconView.getPaddingTop() - paddingBottom) / 2.0F
                        + (trashHelper.rootView.getHeight() - trashHelper.iconContainer.getY() - iconViewHeight + paddingBottom));
                // Re-set on every move inside the box, with the icon centre as the target.
                currentView.dragState.setState(1);
                ChatHeadView.DragState dragState = currentView.dragState;
                dragState.targetX = centerX;
                dragState.targetY = centerY;
            }

            // Haptic feedback and showing the trash happen only on the move that enters. The move
            // that leaves restores state 0 and records the current position as lastX and lastY.
            if (touchIntersects && !wasInTrash) {
                currentView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                trashHelper.setTrashVisible(true);
            } else if (!touchIntersects && wasInTrash) {
                currentView.dragState.setState(0);
                ChatHeadView.DragState dragState = currentView.dragState;
                dragState.lastX = currentView.getPositionX();
                dragState.lastY = currentView.getPositionY();
                trashHelper.setTrashVisible(false);
            }
        } else if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
            // A view released or cancelled over the trash is marked 2, deactivated and hidden; it
            // stays in the window manager until removeView runs.
            if (state == 1) {
                currentView.dragState.setState(2);
                currentView.isActive = false;
                currentView.setVisibility(View.GONE);
                trashHelper.setTrashVisible(false);
            }

            // Reset.
            isDragging = false;

            // The listener receives the removal flag and the final window position.
            if (dragListener != null) {
                // Read after the step above, so a drop on the trash reports true.
                boolean isRemoved = currentView.getViewState() == 2;

                WindowManager.LayoutParams layoutParams = currentView.layoutParams;
                dragListener.onSettingsChanged(isRemoved, layoutParams.x, layoutParams.y);
            }
        }

        // In state 1 the helper gets the corner of the last computed view rectangle instead of the
        // window layout position.
        if (state == 1) {
            trashHelper.handleTouch(motionEvent, viewBounds.left, viewBounds.top);
        } else {
            trashHelper.handleTouch(motionEvent, currentView.layoutParams.x, currentView.layoutParams.y);
        }

        return false;
    }

    /**
     * Works only with an action icon. The target scale is the larger ratio of the view's measured
     * size to the icon size, times the view scale: view 120x120, icon 60x80 and scale 1 give
     * max(2, 1.5) = 2. The enter animator grows the icon to it and the exit animator returns it to
     * 1, both over 200 ms with overshoot. An unmeasured view has sizes of 0, which gives a target
     * of 0.
     */
    public void prepareTrashAnimations() {
        float width = currentView.getMeasuredWidth();
        float height = currentView.getMeasuredHeight();
        float scale = currentView.scale;
        if (trashHelper.hasActionIcon()) {
            TrashHelper.ScaleTarget scaleTarget = trashHelper.scaleTarget;
            scaleTarget.width = width;
            scaleTarget.height = height;
            trashHelper.targetScale = Math.max(width / trashHelper.actionIconWidth * scale,
                    height / trashHelper.actionIconHeight * scale);
            trashHelper.enterAnimator = ObjectAnimator.ofPropertyValuesHolder(trashHelper.actionIconView,
                    PropertyValuesHolder.ofFloat(ImageView.SCALE_X, trashHelper.targetScale),
                    PropertyValuesHolder.ofFloat(ImageView.SCALE_Y, trashHelper.targetScale));
            trashHelper.enterAnimator.setInterpolator(new OvershootInterpolator());
            trashHelper.enterAnimator.setDuration(200L);
            trashHelper.exitAnimator = ObjectAnimator.ofPropertyValuesHolder(trashHelper.actionIconView,
                    PropertyValuesHolder.ofFloat(ImageView.SCALE_X, 1.0F),
                    PropertyValuesHolder.ofFloat(ImageView.SCALE_Y, 1.0F));
            trashHelper.exitAnimator.setInterpolator(new OvershootInterpolator());
            trashHelper.exitAnimator.setDuration(200L);
        }
    }

    /**
     * Only a current view in state 2 is detached and dropped from attachedViews; whatever its
     * state, all remaining views are flagged for refresh afterwards.
     */
    public void removeView(int viewCount) {
        if (currentView.getViewState() == 2) {
            int i = attachedViews.indexOf(currentView);
            if (i != -1) {
                try {
                    // An IllegalArgumentException from the window manager is ignored, so the list
                    // entry is still removed.
                    windowManager.removeViewImmediate(currentView);
                } catch (IllegalArgumentException ignored) {
                }
                attachedViews.remove(i);
            }
            if (attachedViews.isEmpty() && dragListener != null) {
                // Requires the listener to be a ServiceSettingsListener; with no views left, the
                // show-chat-head setting is stored as false.
                Settings2 settings = ((ServiceSettingsListener) dragListener).service.settings;
                settings.putBoolean(settings.getShowChatHeadKey(), false);
            }
        }

        for (ChatHeadView chatHeadView : attachedViews) {
            chatHeadView.needsRefresh = true;
        }
    }
}
