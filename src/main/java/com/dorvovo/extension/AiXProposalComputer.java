/*
 * Turns the model server's predictions into completion proposals at the caret. It takes the text
 * before the caret and the rest of the caret's line, asks API.getPredictResult with the file path,
 * the project name and the model from Preference, and builds one proposal per long prediction.
 * Each run also stores its FileInfo in a static that getFileInfo returns, so getFileInfo reflects
 * whichever editor ran content assist most recently.
 */
package com.dorvovo.extension;

import com.dorvovo.core.API;
import com.dorvovo.core.PredictContext;
import com.dorvovo.correction.CodeFix;
import com.dorvovo.lib.Preference;
import com.dorvovo.utils.Predict;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/**
 * Content assist processor of one editor: proposals from the model server's predictions. Running
 * it also hooks the typo fix into the viewer.
 */
public class AiXProposalComputer implements IContentAssistProcessor {
	/**
	 * The file of the editor that content assist last ran in.
	 */
	private static FileInfo lastFileInfo;

	private final FileInfo fileInfo;

	public AiXProposalComputer(FileInfo fileInfo) {
		this.fileInfo = fileInfo;
	}

	public static FileInfo getFileInfo() {
		return lastFileInfo;
	}

	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		lastFileInfo = fileInfo;
		CodeFix.hook(viewer);
		List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
		try {
			IDocument document = viewer.getDocument();
			IRegion line = document.getLineInformationOfOffset(offset);
			// This runs from the caret to the line's end, without the line delimiter. For example,
			// a caret just before "x" on the line "f(x);" gives "x);".
			String remainingText = document.get(offset, line.getOffset() + line.getLength() - offset);
			// The prefix is the whole document up to the caret. The ext slot of PredictContext
			// carries the model setting, not a file extension.
			PredictContext context = new PredictContext(document.get(0, offset), fileInfo.filePath, fileInfo.projectName, Preference.getModel());
			// Empty lists are passed, so the request sends "[]" for both existProposals and
			// preferredTypes.
			Predict.PredictResult result = API.getPredictResult(context, remainingText, new ArrayList<String>(), new HashSet<String>());
			if (result != null) {
				for (Predict.LongPredictResult predict : result.longPredicts) {
					// tokens[0] ends the token being typed; a later empty token is a space.
					StringBuilder insertion = new StringBuilder();
					for (int i = 0; i < predict.tokens.length; i++) {
						insertion.append(i > 0 && predict.tokens[i].isEmpty() ? " " : predict.tokens[i]);
					}
					String text = insertion.toString();
					// The text is inserted at the caret, replacing nothing, and the caret lands
					// after it. The display string adds current in front, so with current "pr" and
					// tokens {"intln","(","a",")",";"} the user sees "println(a);".
					proposals.add(new CompletionProposal(text, offset, 0, text.length(), null, predict.current + text, null, null));
				}
			}
		} catch (BadLocationException | InterruptedException e) {
			// Failures are only printed; the proposals built so far, usually none, are still
			// returned.
			e.printStackTrace();
		}
		return proposals.toArray(new ICompletionProposal[0]);
	}

	@Override
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		return null;
	}

	@Override
	public char[] getCompletionProposalAutoActivationCharacters() {
		// With auto activation enabled, as Editor does, typing '.' opens the proposals without a
		// key press.
		return new char[] { '.' };
	}

	@Override
	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}
}
