/*
 * Keeps the started activator in a static field between start and stop, so static code can reach
 * the plug-in and its log.
 */
package com.bea.workshop.common.ast;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of this plug-in. Its log receives what the plug-in logs through LoggingService.
 */
public class CommonAstPlugin extends Plugin {

	private static CommonAstPlugin _plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		_plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault already returns null while the bundle shuts
		// down.
		_plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the started instance, or null when the plug-in is not started.
	 */
	public static CommonAstPlugin getDefault() {
		return _plugin;
	}
}
