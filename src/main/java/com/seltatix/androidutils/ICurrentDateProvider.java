/*
 * Returns the current date as a Calendar; each implementation decides how to obtain it.
 */
package com.seltatix.androidutils;

import java.util.Calendar;

public interface ICurrentDateProvider
{
    Calendar getCurrentDate();
}
