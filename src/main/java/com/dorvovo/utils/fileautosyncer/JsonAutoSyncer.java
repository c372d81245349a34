/*
 * Adapts FileAutoSyncer to a JSON file: its handler parses the text into clz with Gson, then hands
 * (error, object) to the caller's handler, or returns the object when no handler is set. Writes
 * serialize with pretty printing, and the other methods delegate to the wrapped syncer.
 */
package com.dorvovo.utils.fileautosyncer;

import com.dorvovo.utils.shims.function.BiFunction;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;

/**
 * JSON文件自动同步器，原理和FileAutoSyncer相同，但是过程中会自动序列化和反序列化JSON文件
 *
 * @param <T> the type parameter
 */
public class JsonAutoSyncer<T> {
	private FileAutoSyncer<T> autoSyncer;
	private FileAutoSyncerOptions<T, T> options;

	private void init(File file, FileAutoSyncerOptions<T, T> options, final Class<T> clz) {
		// Set before the FileAutoSyncer is built, because its constructor may read the file at
		// once and call the handler below, which reads this field.
		this.options = options;
		FileAutoSyncerOptions<T, String> fileOptions = new FileAutoSyncerOptions<>();
		fileOptions.aggressive = options.aggressive;
		fileOptions.firstLoad = options.firstLoad;
		fileOptions.handler = new BiFunction<IOException, String, T>() {

			@Override
			public T apply(IOException error, String text) {
				T r;
				if (error != null) {
					// On a read error nothing is parsed, so the caller's handler receives (error,
					// null).
					r = null;
				} else {
					r = new Gson().fromJson(text, clz);
				}
				// The default options handler just casts its input, so with default options the
				// parsed object is returned unchanged.
				if (JsonAutoSyncer.this.options.handler != null) {
					return JsonAutoSyncer.this.options.handler.apply(error, r);
				} else {
					return r;
				}
			}
		};
		fileOptions.lazyHandler = options.lazyHandler;
		autoSyncer = new FileAutoSyncer<T>(file, fileOptions);
	}

	public JsonAutoSyncer(File file, final Class<T> clz) {
		init(file, new FileAutoSyncerOptions<>(), clz);
	}

	public JsonAutoSyncer(File file, FileAutoSyncerOptions<T, T> options, final Class<T> clz) {
		init(file, options, clz);
	}

	public JsonAutoSyncer(File file, BiFunction<IOException, T, T> handler, final Class<T> clz) {
		FileAutoSyncerOptions<T, T> options = new FileAutoSyncerOptions<>();
		options.handler = handler;
		init(file, options, clz);
	}

	public void close() {
		autoSyncer.close();

	}

	public void finalize() {
		autoSyncer.finalize();
	}

	public void reload() {
		autoSyncer.reload();
	}

	public void reloadSync() {
		autoSyncer.reloadSync();

	}

	public T getImmediate() {
		return autoSyncer.getImmediate();
	}

	public T getSync() {
		return autoSyncer.getSync();

	}

	public void write(T obj) {
		String jsonString = new GsonBuilder().setPrettyPrinting().create().toJson(obj);
		autoSyncer.write(jsonString);
		// Caches the written object itself in place of what the handler made of its text.
		autoSyncer.lastResult = obj;
	}

	public String getPath() {
		return autoSyncer.file.getAbsolutePath();
	}
}
