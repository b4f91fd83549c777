/*
 * Declares two schedule methods, each returning a ScheduledFuture. One takes an initial delay and
 * an interval, the other a single delay.
 */
package com.seltatix.androidutils;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public interface ITimedScheduler
{
    ScheduledFuture<?> schedule(final long initialDelay, final long interval, final TimeUnit unit, final Runnable runnable);
    ScheduledFuture<?> schedule(final long delay, final TimeUnit unit, final Runnable runnable);
}
