/*
 * Holds a name, ext and display string set by the constructor and read through getters.
 */
package com.dorvovo.core;

public class ModelExtInfo {
	String name;
	String ext;
	String display;

	public ModelExtInfo(String name, String ext, String display) {
		this.name    = name;
		this.ext     = ext;
		this.display = display;
	}

	public String getName() {
		return name;
	}

	public String getExt() {
		return ext;
	}

	public String getDisplay() {
		return display;
	}
}
