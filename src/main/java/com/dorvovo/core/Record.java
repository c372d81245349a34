/*
 * Holds package-visible fields for one entry, including its Status, train time and project.
 */
package com.dorvovo.core;

import java.util.Date;

public class Record {
	String id;
	String language;
	String dir;
	String modelPath;
	Status status;
	boolean active;
	Date	trainTime;
	String weights;
	String projectName;
	String projectDir;
}
