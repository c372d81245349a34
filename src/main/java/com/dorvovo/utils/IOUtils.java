package com.dorvovo.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 流的读写工具
 */
public class IOUtils {
	/**
	 * Reads the stream to its end as UTF-8 text. The caller closes the stream.
	 */
	public static String InputStream2String(InputStream inputStream) throws IOException {
		return org.apache.commons.io.IOUtils.toString(inputStream, StandardCharsets.UTF_8);
	}
}
