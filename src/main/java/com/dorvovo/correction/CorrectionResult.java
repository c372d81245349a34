package com.dorvovo.correction;

/**
 * The model server's answer to a changed text, read by Gson by field name.
 */
class CorrectionResult {
	int err;
	String msg;
	Correction[] corrections;
}
