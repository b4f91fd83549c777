/*
 * A string-to-string map whose putIfNotNull skips null values and leaves any existing entry for
 * the key.
 */
package com.seltatix.androidutils;

import java.util.HashMap;

public class UrlParams extends HashMap<String, String> {

	public void putIfNotNull(String key, String value) {
		if(value != null)
			put(key,value);
	}
}
