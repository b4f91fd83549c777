/*
 * Receives calls that switch gallery controls on or off and report which trackable's content, of
 * which type, is displayed.
 */
package com.seltatix.VideoAR.other;

import com.seltatix.VideoAR.content.ContentType;

public interface TrackableLoadingListener {

	public abstract void activateGalleryControls(boolean activate);
	
	public abstract void onContentDisplayed(String trackableName, ContentType type);
}
