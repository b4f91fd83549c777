// Test probe for the stand-in native VideoPlayback library (stubs/native/VideoPlayback.c),
// written for this project. The library is loaded by VideoAR's static initializer, not here.
package com.seltatix.stubs;

public final class NativeLog
{
	private NativeLog()
	{
	}

	/** Recent native calls, oldest first, one line per call, e.g. "activateFlash true". */
	public static native String lastCalls();

	/** Forgets the recorded calls. */
	public static native void clear();
}
