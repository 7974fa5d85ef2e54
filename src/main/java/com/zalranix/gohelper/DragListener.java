package com.zalranix.gohelper;

/**
 * Told by {@link TouchDragController} when a drag of the chat head ends.
 */
public interface DragListener {

    /**
     * @param isRemoved  true when the chat head was dropped on the trash and removed, false when it
     *                   was released somewhere else
     * @param x          the window's final x
     * @param y          the window's final y
     */
    void onSettingsChanged(boolean isRemoved, int x, int y);
}
