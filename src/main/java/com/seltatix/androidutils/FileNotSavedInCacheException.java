/*
 * A checked exception for cache-write failures, built from either an IOException cause or a
 * message.
 */
package com.seltatix.androidutils;

import java.io.IOException;

public class FileNotSavedInCacheException extends Exception {

	public FileNotSavedInCacheException(IOException e) {
		super(e);
	}

	public FileNotSavedInCacheException(String string) {
		super(string);
	}

}
