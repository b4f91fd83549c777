/*
 * Declares a class that holds no fields or methods.
 */
package com.seltatix.VideoAR.content;

public class StateManager {
}
