/*
 * Holds a trackable's name, set once by the constructor.
 */
package com.seltatix.VideoAR.trackables;

public class Trackable {
	private String name;

	public Trackable(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}	
}
