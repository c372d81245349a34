/*
 * Pairs a version string with an int build number, and build text that does not parse, such as
 * null or "12a", yields 0.
 */
package com.dorvovo.core;

class VersionWithBuildNumber {
	String version;
	int build;

	public VersionWithBuildNumber(String version, String buildnumber) {
		this.version = version;
		try {
			this.build = Integer.parseInt(buildnumber);
		} catch (Exception e) {
			this.build = 0;
		}
	}
}
