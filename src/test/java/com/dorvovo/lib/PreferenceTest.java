/*
 * Checks that Preference gives defaults when the settings file under the user's home directory is
 * missing, creates the UUID once and stores it there, and picks up later edits to that file.
 */
package com.dorvovo.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvovo.Host;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;

public class PreferenceTest {
	@Before
	public void forgetSettings() {
		// Clearing the shared syncer keeps file state read by an earlier test from carrying over.
		Preference.syncer = null;
	}

	@Test
	public void missingFileMeansDefaultsAndTheUuidIsMadeOnce() throws Exception {
		File settings = new File(System.getProperty("user.home"), ".dorvovo/settings.json");
		settings.delete();
		assertEquals("http://localhost:8787/", Preference.getDefaultLocalEndpoint());
		assertEquals("java", Preference.getModel());
		assertTrue(Preference.getParams().isEmpty());
		assertTrue(Preference.activeTypoFix());
		String uuid = Preference.getUUID();
		assertEquals(uuid, Preference.getUUID());
		assertTrue(FileUtils.readFileToString(settings, StandardCharsets.UTF_8).contains(uuid));
	}

	@Test
	public void editsToTheFileArePickedUp() throws Exception {
		File settings = Host.writeSettings("{\"endpoint\": \"http://localhost:9/\", \"typoFix\": false, \"params\": {\"k\": \"v\"}}");
		assertEquals("http://localhost:9/", Preference.getDefaultLocalEndpoint());
		assertFalse(Preference.activeTypoFix());
		assertEquals(Map.of("k", "v"), Preference.getParams());
		Host.writeSettings("{\"model\": \"python\"}");
		// The second write may fall within the first one's timestamp, so moving the modification
		// time ahead makes it count as a change.
		settings.setLastModified(System.currentTimeMillis() + 2_000);
		assertEquals("python", Preference.getModel());
		// typoFix is absent from the new file, so it falls back to the default true.
		assertTrue(Preference.activeTypoFix());
	}
}
