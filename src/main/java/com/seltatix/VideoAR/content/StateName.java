/*
 * Enumerates four state names with no attached data or behavior.
 */
package com.seltatix.VideoAR.content;

public enum StateName {

    None,
    Fullscreen,
    Normal,
    Losing;
}
