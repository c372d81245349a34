package example;

import com.dorvovo.extension.Activator;
import com.dorvovo.extension.AiXProposalComputer;
import com.dorvovo.extension.FileInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * The host's part, to try the plug-in outside the IDE: starts it as the IDE does and opens a
 * window with a SourceViewer on the file named as the argument, whose content assist is the
 * plug-in's. Closing the window stops the plug-in.
 */
public class Editor {
	/**
	 * Starts the OSGi framework and, in it, the plug-in.
	 */
	public static Framework startPlugin() throws Exception {
		Map<String, String> config = new HashMap<String, String>();
		File storage = Files.createTempDirectory("dorvovo-osgi").toFile();
		FileUtils.forceDeleteOnExit(storage);
		config.put("org.osgi.framework.storage", storage.getPath());
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		new Activator().start(framework.getBundleContext());
		return framework;
	}

	/**
	 * A viewer on the file, with the plug-in's proposals on '.' and on Ctrl+Space.
	 */
	public static SourceViewer open(Shell shell, File file) throws IOException {
		SourceViewer viewer = new SourceViewer(shell, null, SWT.V_SCROLL | SWT.H_SCROLL);
		viewer.setDocument(new Document(Files.readString(file.toPath())));
		File folder = file.getAbsoluteFile().getParentFile();
		ContentAssistant assistant = new ContentAssistant();
		assistant.setContentAssistProcessor(new AiXProposalComputer(new FileInfo(file.getAbsolutePath(), folder.getPath(), folder.getName())),
				IDocument.DEFAULT_CONTENT_TYPE);
		assistant.enableAutoActivation(true);
		viewer.configure(new SourceViewerConfiguration() {
			@Override
			public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
				return assistant;
			}
		});
		viewer.appendVerifyKeyListener(e -> {
			if ((e.stateMask & SWT.CTRL) != 0 && e.keyCode == ' ') {
				e.doit = false;
				viewer.doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
			}
		});
		return viewer;
	}

	public static void main(String[] args) throws Exception {
		Framework framework = startPlugin();
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setText(args[0]);
		shell.setLayout(new FillLayout());
		open(shell, new File(args[0]));
		shell.setSize(800, 600);
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		Activator.getDefault().stop(framework.getBundleContext());
		framework.stop();
		display.dispose();
	}
}
