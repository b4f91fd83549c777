/*
 * Abstract source of per-trackable content packs and app configuration. Feature flags default to a
 * fresh FeaturesConfig on each call.
 */
package com.seltatix.VideoAR;

import com.seltatix.VideoAR.content.ContentPack;

public abstract class ApkContentConfig {
	
	public abstract ContentPack getContent(String trackableName);	
	public abstract ContentConfig getConfig();
	
	public FeaturesConfig getFeatures() {
		return new FeaturesConfig();
	}
}
