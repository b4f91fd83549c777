/*
 * Matches one value against cases using equals and yields the result of the single matching case.
 * A second matching case throws, and getResult throws when no case matched.
 */
package com.seltatix.androidutils;

public  class ValuedSwitch<T, R>
{
    private T value;
    private R result;

    public ValuedSwitch(T o)
    {
        value = o;
    }

    public ValuedSwitch<T, R> caseOf(T caseValue, R resultValue)
    {
        // A null resultValue leaves result null, so a later match is still accepted and getResult
        // can still throw.
        if(result != null)
        {
            // The switched value must be non-null, because equals is called on it.
            if (value.equals(caseValue))
                throw new RuntimeException("Match was already found: " + value);
        }
        else
        {
            if (value.equals(caseValue))
                result = resultValue;
        }
        return this;
    }

    public R getResult()
    {
        if (result == null)
            throw new RuntimeException("No case matched: " + value);

        return result;
    }
}
