/*
 * Attaches a text listener to each editor viewer so that document changes are queued and sent by a
 * background thread to a local HTTP endpoint, whose JSON reply lists corrections to apply. The
 * listener takes a snapshot of the document text and an offset and puts it on a bounded queue. One
 * worker thread drains that queue, splits the text around the offset, posts the part that follows
 * the code store's diff position, and parses the reply. Auto-fix corrections are applied on the UI
 * thread, after which the completion popup may be hidden or reopened.
 */
package com.dorvovo.correction;

import com.dorvovo.core.API;
import com.dorvovo.extension.AiXProposalComputer;
import com.dorvovo.extension.FileInfo;
import com.dorvovo.lib.Preference;
import com.dorvovo.utils.CodeStore;
import com.dorvovo.utils.HttpHelper;
import com.dorvovo.utils.ReflectionHelper;
import com.dorvovo.utils.shims.DigestUtils;
import com.dorvovo.utils.shims.function.Consumer;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.ui.progress.UIJob;

public class CodeFix {
	static final class MyTextListener implements ITextListener {
		/**
		 * Snapshot of one edit: the full document text and the offset at the moment of the change,
		 * plus the file it belongs to.
		 */
		static class WorkerInfo {
			public WorkerInfo(TextEvent event, String text, int offset, FileInfo fileInfo) {
				this.event = event;
				this.offset = offset;
				this.text = text;
				this.fileInfo = fileInfo;
			}
			FileInfo fileInfo;
			TextEvent event;
			int offset;
			String text;
		}
		
		/**
		 * Takes edits until the queue is empty, then ends; textChanged starts a new worker when no
		 * live one exists.
		 */
		final class WorkerThread extends Thread {
			public void run() {
				WorkerInfo workerInfo;
				while ((workerInfo = q.poll()) != null) {
					TextEvent event = workerInfo.event;
					
					// An edit counts as a retracement when it replaced text or inserted nothing,
					// as a backspace does.
					boolean retracementyQuery = (event.getReplacedText() != null && !event.getReplacedText().isEmpty()) || event.getText().length() == 0;
					
					String endpoint = Preference.getDefaultLocalEndpoint();
					if (!endpoint.endsWith("/")) {
						endpoint = endpoint + "/";
					}
					
					// Clamped so the substrings below stay inside the snapshot; with offset 120
					// and 100 characters of text, the offset becomes 100.
					int eventOffset = Math.min(workerInfo.offset, workerInfo.text.length());
					final FileInfo fileInfo = workerInfo.fileInfo;
					try {
						String maskedText = workerInfo.text.substring(0, eventOffset);
						String maskedRemainingText;
						String selectionText = eventOffset >= workerInfo.text.length() ? "" : workerInfo.text.substring(eventOffset);
						
						if (selectionText.indexOf("\n") >= 0) {
							selectionText = selectionText.substring(selectionText.indexOf("\n"));
						} else {
							selectionText = "";
						}

						// Line bounds come from the live document, which may have moved on since
						// the snapshot, so the check below keeps laterLine inside the snapshot; a
						// line at 40 with length 20 and offset 45 yields the characters from 45 up
						// to 60.
						IRegion info = event.getDocumentEvent().fDocument.getLineInformationOfOffset(eventOffset);
						int next = info.getOffset() + info.getLength();
						String laterLine = "";
						if (next > eventOffset && next <= workerInfo.text.length()) {
							laterLine = workerInfo.text.substring(eventOffset, next);
						}
						maskedRemainingText = laterLine;
						
						final String md5 = DigestUtils.getMD5(maskedText);
						// Only the part of maskedText from this position is sent, along with the
						// position and the MD5 of the whole prefix.
						final int offset = codeStore.getDiffPosition(fileInfo.filePath, maskedText);
						final String ext = Preference.getModel();
						final String uuid = Preference.getUUID();
						final String changedUrl = endpoint + "changed";
						
						String response = HttpHelper.post(changedUrl, new Consumer<HttpRequest>() {
							@Override
							public void apply(HttpRequest t) {
								// Timeouts are in milliseconds, so a slow endpoint makes the
								// worker skip this edit.
								t.connectTimeout(300).readTimeout(300);
								Map<String, String> form = new HashMap<String, String>();
								form.put("text", maskedText.substring(offset));
								form.put("md5", md5);
								form.put("offset", String.valueOf(offset));
								form.put("laterLine", maskedRemainingText);
								form.put("ext", ext);
								form.put("retracementyQuery", String.valueOf(retracementyQuery));
								form.put("projectRoot", fileInfo.projectRoot);
								form.put("fileid", fileInfo.filePath);
								form.put("uuid", uuid);
								form.put("project", fileInfo.projectName);
								form.put("timestamp", String.valueOf(event.getDocumentEvent().fModificationStamp));
								t.contentType("x-www-form-urlencoded", "UTF-8").form(form, "UTF-8");
								// Extra parameters from preferences are added after the fixed
								// fields.
								Map<String, String> params = Preference.getParams();
								for (Map.Entry<String,String> p : params.entrySet()) {
									t.form(p.getKey(), p.getValue());
								}
							}
						});
						
						// On a Conflict reply, the store's entry for the file is dropped and the
						// worker moves on to the next queued edit.
						if (response != null && response.contains("Conflict")) {
							codeStore.invalidateFile(fileInfo.projectName, fileInfo.filePath);
							continue;
						}
						
						JsonObject resp = new Gson().fromJson(response, JsonObject.class);
						
						// When the reply triggers a download job, the worker thread ends here.
						Job job = API.handleFileDownloads(resp);
						if (job != null) return;
						CorrectionResult result = new Gson().fromJson(resp, CorrectionResult.class);
						if (result == null) {
							System.out.println("Code fix returns null");
							return;
						}
						
						if (result.err != 0) {
							System.out.println(result.msg);
							return;
						}
						
						// Document edits and popup calls have to run on the UI thread, so they are
						// scheduled as a UIJob.
						new UIJob("typo fix") {
							public IStatus runInUIThread(IProgressMonitor monitor) {
								IDocument doc = event.getDocumentEvent().fDocument;
								boolean needToClose = false;
								boolean needToOpen = false;
								for (Correction c : result.corrections) {
									if (c.autoFix) {
										try {
											// The correction is applied only if its range still
											// reads the expected original, so a reply that arrives
											// after further typing leaves the text alone.
											String original = doc.get(c.from, c.to - c.from);
											if (original.equals(c.original)) {
												// Turning a purely alphanumeric word into text with
												// other characters closes the popup; a replacement
												// of "." reopens completions.
												if (!needToClose && c.original.matches("^[a-zA-Z0-9]*$") && !c.replacement.matches("^[a-zA-Z0-9]*$")) {
													needToClose = true;
												}
												if (!needToOpen && c.replacement.equals(".")) {
													needToOpen = true;
												}
												doc.replace(c.from, c.to - c.from, c.replacement);
											}
										} catch (BadLocationException e1) {
											e1.printStackTrace();
										}
									}
								}
								// When both flags are set, closing wins.
								if (needToClose || needToOpen) {
									// The proposal popup is private to the content assistant, so it is reached by reflection
									ContentAssistant fContentAssistant = (ContentAssistant)ReflectionHelper.getFieldNoThrow(viewer, "fContentAssistant");
									Object fProposalPopup = ReflectionHelper.getFieldNoThrow(fContentAssistant, "fProposalPopup");
									if (needToClose) {
										ReflectionHelper.callMethodNoThrow(fProposalPopup, "hide", new Class<?>[0]);
									} else {
										ReflectionHelper.callMethodNoThrow(fProposalPopup, "hide", new Class<?>[0]);
										ReflectionHelper.callMethodNoThrow(fContentAssistant, "prepareToShowCompletions", new Class<?>[]{boolean.class}, false);
										ReflectionHelper.callMethodNoThrow(fProposalPopup, "showProposals", new Class<?>[]{boolean.class}, false);
									}
								}
								return Status.OK_STATUS;
							}
						}.schedule();
						
					} catch (URISyntaxException ex) {
						ex.printStackTrace();
					} catch (BadLocationException ex) {
						ex.printStackTrace();
					}
				}
			}
		};
		
		static CodeStore codeStore = new CodeStore();
		ITextViewer viewer;
		/**
		 * Capacity 50. offer drops the edit when full.
		 */
		BlockingQueue<WorkerInfo> q = new ArrayBlockingQueue<WorkerInfo>(50);
		/**
		 * The current worker thread, or null before the first edit.
		 */
		Thread t = null;

		public MyTextListener(ITextViewer viewer) {
			this.viewer = viewer;
		}

		public void textChanged(TextEvent event) {
			if (!Preference.activeTypoFix()) return;
			if (event.getText() == null || event.getDocumentEvent() == null) return;
			IDocument document = event.getDocumentEvent().fDocument;
			// Events for any document other than the one this viewer shows are ignored.
			if (viewer.getDocument() != document) return;
			
			// Offset just past the inserted text, taken from the caret position
			int eventOffset = viewer.getSelectedRange().x + event.getText().length();
			FileInfo fileInfo = AiXProposalComputer.getFileInfo();
			q.offer(new WorkerInfo(event, document.get(), eventOffset, fileInfo));
			
			if (t != null && t.isAlive()) return;
			t = new WorkerThread();
			t.start();
		}
		
		/**
		 * Clearing the pending edits lets the worker finish after its current request.
		 */
		public void stop() {
			if (t != null && t.isAlive()) {
				q.clear();
			}
		}
	}
	
	/**
	 * Listeners are keyed by the viewer's hash code, so hook attaches at most one listener per
	 * key.
	 */
	static Map<Integer, MyTextListener> listenedViewers = new HashMap<Integer, MyTextListener>();
	public static void hook(ITextViewer viewer) {
		if (!listenedViewers.containsKey(viewer.hashCode())) {
			System.out.println("viewer.addTextListener(new MyTextListener(viewer));");
			MyTextListener listener = new MyTextListener(viewer);
			viewer.addTextListener(listener);
			listenedViewers.put(viewer.hashCode(), listener);
		}
	}
	
	/**
	 * Empties the queues of all hooked listeners; the listeners stay attached to their viewers.
	 */
	public static void stop() {
		for (MyTextListener listener : listenedViewers.values()) {
			listener.stop();
		}
	}
}
