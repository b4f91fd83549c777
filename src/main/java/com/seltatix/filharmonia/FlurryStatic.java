/*
 * Holds the Flurry application id that FilharmoniarActivity passes when opening an analytics
 * session.
 */
package com.seltatix.filharmonia;

public class FlurryStatic {
	static String APPID = "YOUR_FLURRY_APP_ID";

}
