package com.dorvovo.extension;

/**
 * The file an editor shows, and the project it belongs to.
 */
public class FileInfo {
	public String filePath;
	public String projectRoot;
	public String projectName;

	public FileInfo(String filePath, String projectRoot, String projectName) {
		this.filePath = filePath;
		this.projectRoot = projectRoot;
		this.projectName = projectName;
	}
}
