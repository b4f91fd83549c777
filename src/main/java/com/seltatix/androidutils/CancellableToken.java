/*
 * A flag that starts false and stays true once cancel is called.
 */
package com.seltatix.androidutils;

public class CancellableToken
{
    boolean cancelled;

    public void cancel()
    {
        cancelled = true;
    }

    public boolean isCancelled()
    {
        return cancelled;
    }
}
