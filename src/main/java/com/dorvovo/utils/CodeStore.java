package com.dorvovo.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the text last sent for each file, so that only its changed tail is sent again.
 */
public class CodeStore {
	private final Map<String, String> texts = new HashMap<String, String>();

	/**
	 * Length of the common prefix of text and the text last given for fileId (0 the first time).
	 * text is remembered for the next call.
	 */
	public synchronized int getDiffPosition(String fileId, String text) {
		String last = texts.put(fileId, text);
		if (last == null) {
			return 0;
		}
		int i = 0;
		int length = Math.min(last.length(), text.length());
		while (i < length && last.charAt(i) == text.charAt(i)) {
			i++;
		}
		return i;
	}

	public synchronized void invalidateFile(String project, String fileId) {
		texts.remove(fileId);
	}
}
