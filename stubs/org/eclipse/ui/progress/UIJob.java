package org.eclipse.ui.progress;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/**
 * Stand-in for the workbench's UIJob, which only runs inside a running workbench. This one runs
 * runInUIThread on the default Display through asyncExec. Tests and the example only.
 */
public abstract class UIJob extends Job {
	public UIJob(String name) {
		super(name);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		Display.getDefault().asyncExec(() -> runInUIThread(monitor));
		return Status.OK_STATUS;
	}

	public abstract IStatus runInUIThread(IProgressMonitor monitor);
}
