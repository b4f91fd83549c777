/*
 * A static facade that forwards each logging call to the shared loggerInstance. That field must be
 * assigned before any call, because every method here dereferences it directly.
 */
package com.seltatix.androidutils;

public class DebugLog {

    public static Logger loggerInstance;

    public static void error(String nMessage) {
        loggerInstance.error(nMessage);
    }

    public  static void error(Throwable e) {
        loggerInstance.error(e);
    }

    public static void error(String nMessage, Exception e) {
        loggerInstance.error(nMessage, e);
    }

    public static void warning(String nMessage) {
        loggerInstance.warning(nMessage);
    }

    public static void debug(String nMessage) {
        loggerInstance.debug(nMessage);
    }

    public static void info(String nMessage) {
        loggerInstance.info(nMessage);
    }
}
