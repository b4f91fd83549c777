/*
 * Supplies the current moment as a new Calendar in the default time zone and locale.
 */
package com.seltatix.androidutils;

import java.util.Calendar;

public class CurrentDateProvider implements ICurrentDateProvider
{
    @Override
    public Calendar getCurrentDate()
    {
        return Calendar.getInstance();
    }
}
