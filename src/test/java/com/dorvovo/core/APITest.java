/*
 * Tests prediction end to end: proposals first come from the model server and then from
 * PredictCache after the server stops; a failed request is logged and delays the next one; and
 * downloads are fetched by a single Job. Before each test the server restarts and the cache and
 * API's static failure counters are reset, because these are static and would otherwise carry over
 * between tests.
 */
package com.dorvovo.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvovo.Host;
import com.dorvovo.extension.AiXProposalComputer;
import com.dorvovo.extension.FileInfo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.SWT;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class APITest {
	/**
	 * The last line ends in "pr", the start of a token, and the caret sits at the text's end.
	 */
	static final String CODE = "System.out.println(a);\nSystem.out.pr";
	static TextViewer viewer;
	static AiXProposalComputer computer = new AiXProposalComputer(new FileInfo("/p/A.java", "/p", "p"));

	@BeforeClass
	public static void startHost() throws Exception {
		Host.start();
		viewer = new TextViewer(Host.shell, SWT.NONE);
	}

	@Before
	public void forgetPredictions() throws Exception {
		Host.restartServer();
		PredictCache.instance = null;
		// Resetting the back-off keeps an earlier test's failure from making getPredictResult
		// return null here.
		API.remoteBadCount = 0;
		API.checkTimeout = 10_000L;
		API.lastFailedTime = 0;
	}

	static String[] proposals(String text) {
		viewer.setDocument(new Document(text));
		return Stream.of(computer.computeCompletionProposals(viewer, text.length())).map(ICompletionProposal::getDisplayString).toArray(String[]::new);
	}

	@Test
	public void proposalsComeFromTheServerThenFromTheCache() throws Exception {
		assertArrayEquals(new String[] { "println(a);" }, proposals(CODE));
		IDocument document = viewer.getDocument();
		// Applying the proposal inserts "intln(a);" at the caret and completes the second line.
		computer.computeCompletionProposals(viewer, CODE.length())[0].apply(document);
		assertEquals("System.out.println(a);\nSystem.out.println(a);", document.get());

		// With the server down, the cached result for CODE is carried forward: current becomes
		// "prin" and tokens[0] becomes "tln", so the proposal still displays "println(a);".
		Host.server.stop();
		assertArrayEquals(new String[] { "println(a);" }, proposals(CODE + "in"));
	}

	@Test
	public void failedRequestIsLoggedAndHoldsOffTheNext() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		// run() is called directly on this thread, so its log line and the counters are set by the
		// time it returns.
		new AsyncPredictRunable(new PredictContext(CODE, "/p/A.java", "p", "java"), "", "u", new ArrayList<String>(), new HashSet<String>(),
				"http://localhost:" + Host.server.port() + "/missing/").run();
		System.setOut(stdout);
		assertTrue(out.toString().contains("Status OK: dorvoVo code=0 predict failed"));
		assertEquals(1, API.remoteBadCount);
		// One failure moves checkTimeout from the reset 10 000 ms to 20 000 ms.
		assertEquals(20_000L, API.checkTimeout);
		// The failure just recorded is younger than checkTimeout and the cache is empty, so no
		// request is made and no proposal appears.
		assertEquals(0, proposals(CODE).length);
	}

	@Test
	public void downloadsAreFetchedByOneJob() throws Exception {
		File source = new File("target/downloads/model.bin");
		FileUtils.write(source, "weights", StandardCharsets.UTF_8);
		File target = new File("target/downloads/fetched/model.bin");
		// source.toURI() gives a file: URL, so copyURLToFile reads a local file and needs no
		// network.
		JsonObject answer = JsonParser.parseString("{\"downloads\":[{\"url\":\"" + source.toURI() + "\",\"path\":\"" + target.getPath() + "\"}]}").getAsJsonObject();
		Job job = API.handleFileDownloads(answer);
		// join waits until the scheduled Job has finished before the target file is read.
		job.join();
		assertEquals("weights", FileUtils.readFileToString(target, StandardCharsets.UTF_8));
		// An answer without a "downloads" key and a null answer both return null, and no Job is
		// scheduled.
		assertNull(API.handleFileDownloads(JsonParser.parseString("{\"err\":0}").getAsJsonObject()));
		assertNull(API.handleFileDownloads(null));
	}
}
