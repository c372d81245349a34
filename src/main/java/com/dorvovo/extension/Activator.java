/*
 * Stores the running instance on start so getDefault can reach it; on stop it first halts the typo
 * fix through CodeFix, then clears that instance, then stops the plug-in.
 */
package com.dorvovo.extension;

import com.dorvovo.correction.CodeFix;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in's start and stop, called by the host.
 */
public class Activator extends Plugin {
	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		CodeFix.stop();
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}
}
