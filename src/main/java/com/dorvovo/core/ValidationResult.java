/*
 * Carries a pass flag, user name, expiry date and text, message and code.
 */
package com.dorvovo.core;

import java.util.Date;

public class ValidationResult {
	public boolean passed;
	public String username;
	public Date   expireDate;
	public String msg;
	public int code;
	public String expireDateString;
}
