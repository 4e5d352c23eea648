/*
 * Every public method ends in log, which builds one ERROR Status with code IStatus.OK under the
 * bundle's symbolic name and hands it to the plug-in's own log. The fatal and exception variants
 * differ only in name.
 */
package com.bea.workshop.common.util.logging;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * Writes messages and throwables into a plug-in's log as ERROR statuses, under that plug-in's id.
 */
public class LoggingService {

	public static void logError(Plugin plugin, String message) {
		log(plugin, null, message);
	}

	public static void logException(Plugin plugin, Throwable t) {
		logException(plugin, t, null);
	}

	public static void logException(Plugin plugin, Throwable t, String message) {
		log(plugin, t, message);
	}

	public static void logFatal(Plugin plugin, Throwable t) {
		logFatal(plugin, t, null);
	}

	/**
	 * A fatal error is an ERROR status; IStatus has no higher severity.
	 */
	public static void logFatal(Plugin plugin, Throwable t, String message) {
		log(plugin, t, message);
	}

	private static void log(Plugin plugin, Throwable t, String message) {
		if (message == null) {
			// Without a message, the throwable's localized message is used, else its toString;
			// logError with a null message therefore logs "null".
			message = (t != null && t.getLocalizedMessage() != null) ? t.getLocalizedMessage()
					: String.valueOf(t);
		}
		// The plug-in must be non-null, so passing getDefault() from a stopped plug-in throws
		// NullPointerException here.
		String id = plugin.getBundle().getSymbolicName();
		plugin.getLog().log(new Status(IStatus.ERROR, id, IStatus.OK, message, t));
	}
}
