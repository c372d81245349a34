/*
 * Writes messages to the plug-in's Eclipse log as OK-severity statuses, using a log handle fetched
 * once when the class loads.
 */
package com.dorvovo.utils;

import com.dorvovo.extension.Activator;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * 
 * 
 * 提供日志的输出操作
 *
 */
public class LogUtils {
	public static ILog log = Activator.getDefault().getLog();

	public static void printlog(String msg) {
		log.log(new Status(IStatus.OK,
				"dorvoVo", msg));
	}
}
