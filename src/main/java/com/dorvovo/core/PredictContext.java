package com.dorvovo.core;

/**
 * What a prediction request tells about the caret: the code before it, its file and project,
 * and the model asked.
 */
public class PredictContext {
	String text;
	String fileId;
	String project;
	String ext;

	public PredictContext(String text, String fileId, String project, String ext) {
		this.text = text;
		this.fileId = fileId;
		this.project = project;
		this.ext = ext;
	}
}
