/*
 * Enumerates three fullscreen modes: None, Auto and Manual.
 */
package com.seltatix.VideoAR.trackables;

public enum FullscreenState {
	None,
	Auto,
	Manual
}
