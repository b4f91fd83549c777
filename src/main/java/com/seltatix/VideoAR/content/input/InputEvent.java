/*
 * Enumerates three fullscreen-related input events that carry no data.
 */
package com.seltatix.VideoAR.content.input;

public enum InputEvent {

    OpenFullscreen,
    CloseFullscreen,
    MinimizeFullscreen;


}
