// Stand-in for the Qualcomm QCAR (Vuforia) AR engine, written for this project. It keeps its
// state in static fields and reports init progress 50 then 100.
package com.qualcomm.QCAR;

import android.app.Activity;

public final class QCAR
{
	private static Activity activity;
	private static int flags;
	private static int progress;
	private static boolean resumed;
	private static int surfaceWidth;
	private static int surfaceHeight;

	private QCAR()
	{
	}

	public static void setInitParameters(Activity a, int initFlags)
	{
		activity = a;
		flags = initFlags;
	}

	/** Returns progress in percent (50, then 100), or -1 when setInitParameters was not called. */
	public static int init()
	{
		if (activity == null)
		{
			return -1;
		}
		progress = Math.min(100, progress + 50);
		return progress;
	}

	public static void deinit()
	{
		activity = null;
		flags = 0;
		progress = 0;
		resumed = false;
	}

	public static boolean isInitialized()
	{
		return progress >= 100;
	}

	public static void onResume()
	{
		resumed = true;
	}

	public static void onPause()
	{
		resumed = false;
	}

	public static boolean requiresAlpha()
	{
		return false;
	}

	public static void onSurfaceCreated()
	{
	}

	public static void onSurfaceChanged(int width, int height)
	{
		surfaceWidth = width;
		surfaceHeight = height;
	}
}
