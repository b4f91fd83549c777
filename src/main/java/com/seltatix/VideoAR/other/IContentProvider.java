/*
 * Declares how trackable content is fetched. A gallery download fills caller-supplied lists of
 * locators and errors and then runs a callback, a single download hands one locator to a handler,
 * and loadTexture turns a locator into a Texture.
 */
package com.seltatix.VideoAR.other;

import com.seltatix.VideoAR.Texture;
import com.seltatix.VideoAR.content.ContentPackGallery;
import com.seltatix.androidutils.CancellableToken;

import java.io.IOException;
import java.util.List;

public interface IContentProvider {

	interface SingleLocatorResultHandler {
		void handle(String newLocator);
	}
	
	String getSourceType();
	
	void downloadGallery(ContentPackGallery pack,
			CancellableToken cancellable, List<String> results,
			List<Exception> resultExceptions, Runnable onDone);

	void downloadSingleTexture(String fileName, String trackableName,
			SingleLocatorResultHandler handler);

	Texture loadTexture(String locator) throws IOException;
}
