/*
 * Enumerates the four swipe directions passed to onSwipe listeners.
 */
package com.seltatix.VideoAR.content.input;

public enum Swipe {
    Left,
    Right,
    Top,
    Bottom;
}
