package com.zalranix.gohelper;

/**
 * Marks the object that receives the chat head's touch events and the screen changes reported by
 * {@link FullscreenObserverView}. {@link TouchDragController} is the only one; the views call it
 * directly, so the interface declares no members.
 */
public interface DragEventSource {
}
