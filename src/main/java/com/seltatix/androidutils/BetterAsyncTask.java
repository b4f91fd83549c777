/*
 * Runs onBackground on an AsyncTask background thread and passes its return value to onGuiThread
 * on the UI thread when it did not throw. If it threw, onException runs and must call
 * rethrowExceptions to clear the stored exception. onFinally runs last. Failures in these hooks
 * are logged and exit the process with status 1.
 */
package com.seltatix.androidutils;

import android.os.AsyncTask;

abstract public class BetterAsyncTask <TResult> extends AsyncTask <Void, Void, TResult>  {

	private Exception exc;
	
	@Override
	final protected TResult doInBackground(Void... arg0) 
	{ 
		// Stays null when onBackground throws, so onPostExecute then receives null.
		TResult bufResult = null;   
		try 
		{
			bufResult = onBackground();
		}
		catch (Exception e) 
		{
			exc = e;
		}
		return bufResult;
	}

	@Override
	final protected void onPostExecute(TResult result) 
	{

		try 
		{
			if (exc == null)
				onGuiThread(result);
			else 
			{
				onException();
				if(exc != null)
				{
					throw new RuntimeException("rethrowExceptions was not invoked.");			
				}
			}
			onFinally();
		}
		catch (Exception e) 
		{ 
			DebugLog.error(e);
			System.exit(1);
		}
	}

	protected abstract TResult onBackground() throws Exception;

	protected  void rethrowExceptions() throws Exception
	{
		if(exc == null)
		{
			throw new RuntimeException("No exceptions.");			
		}
		Exception buff = exc;
		exc = null;
		throw buff;
	}

	protected  void onGuiThread(TResult result) 
	{

	}

	protected abstract void onException() ;

	protected  void onFinally() 
	{

	}
}
