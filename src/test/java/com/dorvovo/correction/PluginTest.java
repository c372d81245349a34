/*
 * Starts the plug-in through Editor.startPlugin and checks the line format of LogUtils.printlog.
 * It then places a listener with a queued edit and a sleeping worker into CodeFix.listenedViewers,
 * and checks that stopping the Activator empties that queue and clears getDefault.
 */
package com.dorvovo.correction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvovo.extension.Activator;
import com.dorvovo.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.osgi.framework.launch.Framework;

import example.Editor;

public class PluginTest {
	@Test
	public void startedPluginLogsAndItsStopDiscardsPendingEdits() throws Exception {
		Framework framework = Editor.startPlugin();
		Activator activator = Activator.getDefault();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		LogUtils.printlog("hello");
		System.setOut(stdout);
		assertEquals("Status OK: dorvoVo code=0 hello", out.toString().trim());

		CodeFix.MyTextListener listener = new CodeFix.MyTextListener(null);
		// The sleeping worker stays alive while stop runs, so stop meets a busy listener. It is
		// interrupted at the end so it does not sleep on after the test.
		listener.t = new Thread(() -> {
			try {
				Thread.sleep(5_000);
			} catch (InterruptedException e) {
			}
		});
		listener.t.start();
		listener.q.add(new CodeFix.MyTextListener.WorkerInfo(null, "", 0, null));
		CodeFix.listenedViewers.put(0, listener);
		// Stopping the Activator runs CodeFix.stop before clearing the instance, so the queue and
		// getDefault are both checked after this single call.
		activator.stop(framework.getBundleContext());
		assertTrue(listener.q.isEmpty());
		assertNull(Activator.getDefault());
		listener.t.interrupt();
	}
}
