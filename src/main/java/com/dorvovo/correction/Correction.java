/*
 * One correction record parsed by Gson from the endpoint's reply: a document range, the text
 * expected there, its replacement, a probability and whether it is applied automatically.
 */
package com.dorvovo.correction;

class Correction {
	boolean autoFix;
	/**
	 * CodeFix treats from as the start and to minus from as the length passed to IDocument.get and
	 * replace.
	 */
	int from;
	String original;
	double probability;
	String replacement;
	int to;

	public boolean isAutoFix() {
		return autoFix;
	}

	public void setAutoFix(boolean autoFix) {
		this.autoFix = autoFix;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public String getOriginal() {
		return original;
	}

	public void setOriginal(String original) {
		this.original = original;
	}

	public double getProbability() {
		return probability;
	}

	public void setProbability(double probability) {
		this.probability = probability;
	}

	public String getReplacement() {
		return replacement;
	}

	public void setReplacement(String replacement) {
		this.replacement = replacement;
	}

	public int getTo() {
		return to;
	}

	public void setTo(int to) {
		this.to = to;
	}
}
