/*
 * Logger that writes every message to the Android log under the tag "Fn". Only the error overloads
 * that take a Throwable also report it to Flurry; message-only errors, warnings, debug and info
 * output stay in the local log.
 */
package com.seltatix.fn;

import android.util.Log;

import com.seltatix.androidutils.Logger;
import com.seltatix.androidutils.Utils;
import com.flurry.android.FlurryAgent;

public class LoggerFn  implements Logger
{
    private static final String LOGTAG = "Fn";

    @Override
    public void error(String nMessage)
    {
        Log.e(LOGTAG, nMessage);
    }

    @Override
    public void error(Throwable e)
    {
        Log.e(LOGTAG, Utils.exceptionToString(e));
        logFlurryError(e);
    }

    @Override
    public void error(String message, Exception e)
    {
        // The message and the exception text are joined by one space in a single log entry.
        Log.e(LOGTAG, message + " " + Utils.exceptionToString(e));
        logFlurryError(e);
    }

    @Override
    public void warning(String nMessage)
    {
        Log.w(LOGTAG, nMessage);
    }

    @Override
    public void debug(String nMessage)
    {
        Log.d(LOGTAG, nMessage);
    }

    @Override
    public void info(String nMessage)
    {
        Log.i(LOGTAG, nMessage);
    }


    private void logFlurryError(Throwable e)
    {
        try
        {
            // Any Exception from the Flurry call is caught and written to the local log, so
            // reporting an error cannot make the logging call fail with one.
            FlurryAgent.onError("ErrorGeneric", "", e);
        }
        catch (Exception err)
        {
            Log.e(LOGTAG, Utils.exceptionToString(err));
        }
    }
}
