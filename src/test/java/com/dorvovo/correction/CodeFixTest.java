package com.dorvovo.correction;

import static org.junit.Assert.assertTrue;

import com.dorvovo.Host;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.junit.BeforeClass;
import org.junit.Test;

import example.Editor;
import stubs.ModelServer;

public class CodeFixTest {
	static SourceViewer viewer;

	@BeforeClass
	public static void openEditor() throws Exception {
		Host.start();
		File file = new File("target/typo/A.java");
		FileUtils.write(file, "class A {\n\tvoid f() {\n\t\tSystem.out.println(a);\n\t\t\n\t\t\n\t}\n}\n", StandardCharsets.UTF_8);
		viewer = Editor.open(Host.shell, file);
		Host.shell.open();
		// The typo fix is hooked by content assist, so it runs once first.
		viewer.doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
	}

	/**
	 * Types the text at the end of the line, key by key, and waits until the line reads expected.
	 */
	static boolean typeAndExpect(int line, String text, String expected) throws BadLocationException {
		IDocument document = viewer.getDocument();
		IRegion region = document.getLineInformation(line);
		viewer.getTextWidget().setCaretOffset(region.getOffset() + region.getLength());
		for (char c : text.toCharArray()) {
			Event key = new Event();
			key.character = c;
			key.keyCode = c;
			viewer.getTextWidget().notifyListeners(SWT.KeyDown, key);
		}
		return Host.waitFor(() -> {
			try {
				IRegion now = document.getLineInformation(line);
				return document.get(now.getOffset(), now.getLength()).equals(expected);
			} catch (BadLocationException e) {
				return false;
			}
		});
	}

	@Test
	public void typoIsFixedWhileTyping() throws Exception {
		assertTrue(typeAndExpect(3, "Sytem.", "\t\tSystem."));
	}

	@Test
	public void conflictSendsTheWholeTextAgain() throws Exception {
		assertTrue(typeAndExpect(4, "x", "\t\tx"));
		Host.waitFor(() -> !CodeFix.listenedViewers.get(viewer.hashCode()).t.isAlive());
		// The new server knows no text, so the next edit's tail is answered with Conflict.
		Host.restartServer();
		assertTrue(typeAndExpect(4, " = Sytem.", "\t\tx = System."));
	}

	@Test
	public void typingOnWhileTheServerIsSlowLeavesTheTypoFixWorking() throws Exception {
		int port = Host.server.port();
		Host.server.stop();
		// Takes connections and never answers, so each request waits for its timeout.
		String keys = "x".repeat(60);
		try (ServerSocket silent = new ServerSocket(port)) {
			assertTrue(typeAndExpect(5, keys, "\t}" + keys));
		}
		Host.server = new ModelServer(port);
		CodeFix.MyTextListener listener = CodeFix.listenedViewers.get(viewer.hashCode());
		Host.waitFor(() -> !listener.t.isAlive());
		// The next key starts a worker that sends what is queued.
		assertTrue(typeAndExpect(5, " ", "\t}" + keys + " "));
		assertTrue(Host.waitFor(() -> listener.q.isEmpty() && !listener.t.isAlive()));
		assertTrue(typeAndExpect(5, "Sytem.", "\t}" + keys + " System."));
	}
}
