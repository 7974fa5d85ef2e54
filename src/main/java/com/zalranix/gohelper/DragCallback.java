package com.zalranix.gohelper;

/**
 * Marks the object that {@link TrashHelper} reports to (preparing the trash icon animations and
 * the end of a drop). {@link TouchDragController} is the only one; the trash calls it directly,
 * so the interface declares no members.
 */
public interface DragCallback {
}
