/*
 * Holds an Android Context given to initialize; getContext returns null until initialize has run.
 */
package com.seltatix.androidutils;

import android.content.Context;

public class AppContext {

	private Context context;

	public Context getContext()
	{
		return context;
	}

	public void initialize(Context context)
	{
		this.context =  context;
	}
}
