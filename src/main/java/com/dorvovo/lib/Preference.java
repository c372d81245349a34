/*
 * Reads the settings through a JsonAutoSyncer that is created on first use with lazy first load.
 * The file is reloaded on every getter call, so each getter sees current values. When the syncer
 * yields nothing, a fresh Settings holding the field defaults is used. getUUID is the only method
 * that writes the file.
 */
package com.dorvovo.lib;

import com.dorvovo.utils.fileautosyncer.FileAutoSyncerOptions;
import com.dorvovo.utils.fileautosyncer.JsonAutoSyncer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The plug-in's settings, kept in ~/.dorvovo/settings.json. Edits to the file are picked up; a
 * missing file or key means its default.
 */
public class Preference {
	static class Settings {
		String endpoint = "http://localhost:8787/";
		String model = "java";
		String uuid;
		Map<String, String> params = new HashMap<String, String>();
		boolean typoFix = true;
	}

	static JsonAutoSyncer<Settings> syncer;

	static synchronized Settings get() {
		if (syncer == null) {
			FileAutoSyncerOptions<Settings, Settings> options = new FileAutoSyncerOptions<>();
			options.firstLoad = FileAutoSyncerOptions.FirstLoadType.LAZY;
			File file = new File(System.getProperty("user.home"), ".dorvovo/settings.json");
			syncer = new JsonAutoSyncer<Settings>(file, options, Settings.class);
		}
		syncer.reloadSync();
		Settings settings = syncer.getSync();
		return settings != null ? settings : new Settings();
	}

	public static String getDefaultLocalEndpoint() {
		return get().endpoint;
	}

	public static String getModel() {
		return get().model;
	}

	/**
	 * Made once and written back to the settings file.
	 */
	public static synchronized String getUUID() {
		Settings settings = get();
		// The id is written back so the same id is used in later sessions. Because getUUID and get
		// both lock Preference, two first callers cannot make different ids.
		if (settings.uuid == null) {
			settings.uuid = UUID.randomUUID().toString();
			syncer.write(settings);
		}
		return settings.uuid;
	}

	public static Map<String, String> getParams() {
		return get().params;
	}

	public static boolean activeTypoFix() {
		return get().typoFix;
	}
}
