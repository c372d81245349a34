/*
 * Groups a name, an email and a url as package-visible fields.
 */
package com.dorvovo.core;

public class RepositoryInfo {
	String name;
	String email;

	String url;
}
