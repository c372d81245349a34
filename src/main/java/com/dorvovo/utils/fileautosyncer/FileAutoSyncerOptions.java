/*
 * Settings for FileAutoSyncer; by default it loads in a background job at construction, rereads on
 * every change, calls the handler eagerly and passes the text through an unchecked cast to T.
 */
package com.dorvovo.utils.fileautosyncer;

import com.dorvovo.utils.shims.function.BiFunction;

import java.io.IOException;

public class FileAutoSyncerOptions<T,V> {
	public enum FirstLoadType{
		NOW,
		NOW_SYNC,
		LAZY}
	public FirstLoadType firstLoad;
	public BiFunction<IOException,V,T> handler;
	public boolean aggressive;
	public boolean lazyHandler;
	public FileAutoSyncerOptions() {
		this.firstLoad = FirstLoadType.NOW;
		this.handler = new BiFunction<IOException,V,T>() {
			@Override
			public T apply(IOException err, V text) {
				return (T)text;
			}
		};
		this.aggressive = true;
		this.lazyHandler = false;
	}
}
