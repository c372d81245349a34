/*
 * Exercises FileAutoSyncer and JsonAutoSyncer, which keep the last value read from a file:
 * NOW_SYNC reads in the constructor while LAZY waits for the first getSync, read errors go to the
 * options' handler, and write updates both the file and the held value.
 */
package com.dorvovo.utils.fileautosyncer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class FileAutoSyncerTest {
	@Test
	public void readsNowRereadsAChangeAndWritesBack() throws Exception {
		File file = new File("target/sync/a.txt");
		FileUtils.write(file, "one", StandardCharsets.UTF_8);
		FileAutoSyncerOptions<String, String> options = new FileAutoSyncerOptions<>();
		options.firstLoad = FileAutoSyncerOptions.FirstLoadType.NOW_SYNC;
		FileAutoSyncer<String> syncer = new FileAutoSyncer<>(file, options);
		// NOW_SYNC has already read the file, so lastResult holds its text before any getSync.
		assertEquals("one", syncer.lastResult);
		FileUtils.write(file, "two", StandardCharsets.UTF_8);
		// Moving the modification time ahead makes the rewrite count as a change even within the
		// same timestamp tick.
		file.setLastModified(System.currentTimeMillis() + 2_000);
		syncer.reloadSync();
		assertEquals("two", syncer.getSync());
		syncer.write("three");
		assertEquals("three", FileUtils.readFileToString(file, StandardCharsets.UTF_8));
		assertEquals("three", syncer.getSync());
	}

	@Test
	public void lazySyncerHandsTheReadErrorToTheHandler() {
		// A directory cannot be read as a file, so the read ends in an IOException.
		File directory = new File("target/sync/directory");
		directory.mkdirs();
		AtomicReference<IOException> error = new AtomicReference<>();
		FileAutoSyncerOptions<String, String> options = new FileAutoSyncerOptions<>();
		options.firstLoad = FileAutoSyncerOptions.FirstLoadType.LAZY;
		options.handler = (e, text) -> {
			error.set(e);
			return text;
		};
		FileAutoSyncer<String> syncer = new FileAutoSyncer<>(directory, options);
		// LAZY leaves the constructor without reading, so the handler has not run yet.
		assertNull(error.get());
		// The handler returns its text argument, so getSync gives null once the failure is
		// handled.
		assertNull(syncer.getSync());
		assertTrue(error.get() != null);
		assertThrows(UncheckedIOException.class, () -> syncer.write("text"));
	}

	@Test
	public void jsonSyncerReadsAndWritesObjects() throws Exception {
		File file = new File("target/sync/a.json");
		FileUtils.write(file, "{\"a\": 1}", StandardCharsets.UTF_8);
		JsonAutoSyncer<JsonObject> syncer = new JsonAutoSyncer<>(file, JsonObject.class);
		assertEquals(1, syncer.getSync().get("a").getAsInt());
		JsonObject written = new JsonObject();
		written.addProperty("b", 2);
		syncer.write(written);
		assertEquals(written, JsonParser.parseString(FileUtils.readFileToString(file, StandardCharsets.UTF_8)));
	}

	@Test
	public void aFileThatDoesNotParseIsLeftFreeForOtherThreads() throws Exception {
		File file = new File("target/sync/broken.json");
		FileUtils.write(file, "{", StandardCharsets.UTF_8);
		FileAutoSyncerOptions<JsonObject, JsonObject> options = new FileAutoSyncerOptions<>();
		options.firstLoad = FileAutoSyncerOptions.FirstLoadType.LAZY;
		JsonAutoSyncer<JsonObject> syncer = new JsonAutoSyncer<>(file, options, JsonObject.class);
		assertThrows(JsonSyntaxException.class, syncer::getSync);
		// If the failed parse had left a lock held, this writer would block and still be alive
		// after the five-second join; as a daemon, a blocked thread does not keep the JVM running.
		Thread writer = new Thread(() -> syncer.write(new JsonObject()));
		writer.setDaemon(true);
		writer.start();
		writer.join(5_000);
		assertFalse(writer.isAlive());
	}
}
