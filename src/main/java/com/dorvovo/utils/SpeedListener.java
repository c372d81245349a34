package com.dorvovo.utils;

/**
 * 
 * 
 * 速度监听器
 *
 */
public abstract class SpeedListener {
	/**
	 * Package-private constructor: only classes in this package can subclass it.
	 */
	SpeedListener() {
	}

	/**
	 * @param nowSize  当前文件大小
	 * @param fileSize 文件总大小
	 * @param speed    速度
	 */
	abstract void update(long nowSize, long fileSize, long speed);

	double testSpeed = 0;
}
