/*
 * An empty class that declares no fields, constructors or methods.
 */
package com.seltatix.androidutils;

public class DateSerializer {
}
