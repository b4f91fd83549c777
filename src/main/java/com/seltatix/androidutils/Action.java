/*
 * A single no-argument callback that returns nothing and declares no checked exceptions.
 */
package com.seltatix.androidutils;

public interface Action
{
    public void action();
}
