// Stand-in for the Qualcomm QCAR (Vuforia) AR engine, written for this project. It keeps its
// init state in static fields and reports init progress 50 then 100; the rest does nothing.
package com.qualcomm.QCAR;

import android.app.Activity;

public final class QCAR
{
	private static Activity activity;
	private static int progress;

	private QCAR()
	{
	}

	public static void setInitParameters(Activity a, int initFlags)
	{
		activity = a;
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
		progress = 0;
	}

	public static boolean isInitialized()
	{
		return progress >= 100;
	}

	public static void onResume()
	{
	}

	public static void onPause()
	{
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
	}
}
