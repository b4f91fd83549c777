/*
 * Renders a Throwable as text: its toString line, then its message line ("null" when there is no
 * message), then the stack trace.
 */
package com.seltatix.androidutils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Utils 
{
		
	public static String exceptionToString(Throwable e)
	{	
		StringWriter sw = new StringWriter();
		sw.append(e.toString()+"\n");
		sw.append(e.getMessage()+"\n");
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		return sw.toString();
	}

}
