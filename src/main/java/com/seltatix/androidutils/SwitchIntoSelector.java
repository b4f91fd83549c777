/*
 * from wraps a value in a new ValuedSwitch; the Class argument is not read.
 */
package com.seltatix.androidutils;

public class SwitchIntoSelector <R>
{
    public<T, R> ValuedSwitch<T, R> from(T obj, Class<T> objType)   {
        return new ValuedSwitch<T, R>(obj);
    }

}
