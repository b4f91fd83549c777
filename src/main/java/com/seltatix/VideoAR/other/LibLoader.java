/*
 * Loads a native library by its short name and reports success as a boolean instead of letting the
 * error escape.
 */
package com.seltatix.VideoAR.other;

import com.seltatix.androidutils.DebugLog;

public class LibLoader {

	public static boolean loadLibrary(String nLibName) {
		try {
			System.loadLibrary(nLibName);
			DebugLog.info("Native library lib" + nLibName + ".so loaded");
			return true;
		} catch (UnsatisfiedLinkError ulee) {
			DebugLog.error("The library lib" + nLibName + ".so could not be loaded");
			DebugLog.error(ulee);
		} catch (SecurityException se) {
			DebugLog.error("The library lib" + nLibName + ".so was not allowed to be loaded");
			DebugLog.error(se);
		}
		// Reached only after one of the two caught errors has been logged.
		return false;
	}
}
