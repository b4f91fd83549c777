// Stand-in for the Flurry analytics agent, written for this project. It only logs what it is
// given; nothing is sent anywhere.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent
{
	private static final String TAG = "FlurryAgent";

	private FlurryAgent()
	{
	}

	public static void setCaptureUncaughtExceptions(boolean capture)
	{
		Log.d(TAG, "setCaptureUncaughtExceptions " + capture);
	}

	public static void setUseHttps(boolean useHttps)
	{
		Log.d(TAG, "setUseHttps " + useHttps);
	}

	public static void onStartSession(Context context, String apiKey)
	{
		Log.d(TAG, "onStartSession " + apiKey);
	}

	public static void onEndSession(Context context)
	{
		Log.d(TAG, "onEndSession");
	}

	public static void logEvent(String eventId)
	{
		Log.d(TAG, "logEvent " + eventId);
	}

	public static void onError(String errorId, String message, Throwable error)
	{
		Log.d(TAG, "onError " + errorId + " " + message, error);
	}
}
