/*
 * A logging contract with error, warning, debug and info levels; DebugLog forwards each of its
 * calls to one implementation.
 */
package com.seltatix.androidutils;

public interface Logger
{
    void error(String nMessage);

    void error(Throwable e);

    void error(String nMessage, Exception e);

    void warning(String nMessage);

    void debug(String nMessage);

    void info(String nMessage);
}
