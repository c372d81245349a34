/*
 * Holds a started flag plus status, elapsed, remaining-time and percent strings.
 */
package com.dorvovo.core;

public class Status {
	boolean started;
	String  status;
	String  elapsed;
	String  remainingTime;
	String  percent;
}
