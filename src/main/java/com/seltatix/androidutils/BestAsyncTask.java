/*
 * Runs subclass work on an AsyncTask background thread, then handles the outcome on the UI thread.
 * onGuiThread runs if onBackground did not throw; otherwise onException runs. In both cases
 * onFinally runs afterwards. onException must call rethrowExceptions, which clears the stored
 * exception and rethrows it. Any exception that escapes these hooks is logged through DebugLog and
 * ends the process with System.exit(1).
 */
package com.seltatix.androidutils;

import android.os.AsyncTask;

abstract public class BestAsyncTask extends AsyncTask <Void, Void, Void>  implements Runnable{

    /**
     * Exception caught in the background; only rethrowExceptions clears it.
     */
    private Exception exc;

    @Override
    public void run()
    {
        execute();
    }

    @Override
    final protected Void doInBackground(Void... arg0)
    {
        try
        {
            onBackground();
        }
        catch (Exception e)
        {
            exc = e;
        }
        return null;
    }

    @Override
    final protected void onPostExecute(Void result)
    {

        try
        {
            if (exc == null)
                onGuiThread();
            else
            {
                onException();
                // Still set here means onException returned without calling rethrowExceptions.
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

    protected abstract void onBackground() throws Exception;

    protected void rethrowExceptions() throws Exception
    {
        if(exc == null)
        {
            throw new RuntimeException("No exceptions.");
        }
        // The field is cleared before the throw, so the check after onException can see that the
        // call happened.
        Exception buff = exc;
        exc = null;
        throw buff;
    }

    protected void onGuiThread()
    {

    }

    protected abstract void onException();

    protected void onFinally()
    {

    }
}
