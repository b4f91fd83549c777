/*
 * Looks up the ContentPack for a trackable by its name, reporting failures as RequestException.
 */
package com.seltatix.VideoAR.other;

import com.seltatix.VideoAR.content.ContentPack;
import com.seltatix.VideoAR.networking.RequestException;

public interface ITrackableProvider {
	public ContentPack getContent(String trackableName) throws RequestException;
}
