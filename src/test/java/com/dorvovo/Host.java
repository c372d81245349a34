package com.dorvovo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import example.Editor;
import stubs.ModelServer;

/**
 * What the typo fix and completion tests run against: the plug-in started as the host does, the
 * stand-in model server that the settings name, and a window.
 */
public class Host {
	public static ModelServer server;
	public static Shell shell;

	public static void start() throws Exception {
		Editor.startPlugin();
		server = new ModelServer(0);
		writeSettings("{\"endpoint\": \"http://localhost:" + server.port() + "/\"}");
		shell = new Shell(new Display());
	}

	public static File writeSettings(String json) throws IOException {
		File settings = new File(System.getProperty("user.home"), ".dorvovo/settings.json");
		FileUtils.write(settings, json, StandardCharsets.UTF_8);
		return settings;
	}

	/**
	 * A fresh server on the same port, which has forgotten every file.
	 */
	public static void restartServer() throws IOException {
		server.stop();
		server = new ModelServer(server.port());
	}

	/**
	 * Runs the UI until the condition holds, for ten seconds at most.
	 */
	public static boolean waitFor(BooleanSupplier condition) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 10_000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {});
				display.sleep();
			}
		}
		return true;
	}
}
