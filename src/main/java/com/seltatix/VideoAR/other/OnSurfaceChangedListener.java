/*
 * Callback with a single, argument-free notice that a surface changed.
 */
package com.seltatix.VideoAR.other;

public interface OnSurfaceChangedListener {
	void onSurfaceChanged();
}
