/*
 * Holds a project directory and project name, set by the constructor and read through getters.
 */
package com.dorvovo.core;

public class ProjInfo {
	String projectDir;
	String projectName;

	public ProjInfo(String projectDir, String projectName) {
		this.projectDir   = projectDir;
		this.projectName = projectName;
	}

	public String getProjectDir() {
		return projectDir;
	}

	public String getProjectName() {
		return projectName;
	}
}
