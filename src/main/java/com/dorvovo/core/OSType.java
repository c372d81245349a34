/*
 * Enumerates Windows, MacOS and Linux, plus Other as a fourth value.
 */
package com.dorvovo.core;

public enum OSType {
	Windows, MacOS, Linux, Other
}
