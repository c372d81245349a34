/*
 * Pairs a display string with a flag saying whether the entry is self-trained, read through
 * getters.
 */
package com.dorvovo.core;

public class ModelInfo {
	boolean selfTrained;
	String display;

	public ModelInfo(boolean selfTrained, String display) {
		this.selfTrained = selfTrained;
		this.display     = display;
	}

	public boolean isSelfTrained() {
		return selfTrained;
	}

	public String getDisplay() {
		return display;
	}
}
