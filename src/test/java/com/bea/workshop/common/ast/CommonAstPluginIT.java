/*
 * Checks that the plug-in is active in the running OSGi framework, with its activator reachable
 * through getDefault. It also checks that LoggingService writes one ERROR entry under the bundle's
 * id into the platform log.
 */
package com.bea.workshop.common.ast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.bea.workshop.common.util.logging.LoggingService;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.osgi.framework.Bundle;

public class CommonAstPluginIT {

	@Test
	public void startsAndLogsIntoItsOwnLog() {
		CommonAstPlugin plugin = CommonAstPlugin.getDefault();
		assertNotNull(plugin);
		assertEquals(Bundle.ACTIVE, plugin.getBundle().getState());
		assertEquals("com.bea.workshop.common.ast", plugin.getBundle().getSymbolicName());

		final List<IStatus> logged = new ArrayList<IStatus>();
		ILogListener listener = new ILogListener() {
			public void logging(IStatus status, String plugin) {
				logged.add(status);
			}
		};
		// The listener hears every platform log entry, so expecting exactly one entry also proves
		// that the call logs nothing else.
		Platform.addLogListener(listener);
		try {
			Exception problem = new IllegalStateException("broken");
			// The explicit message replaces the exception's own message "broken" in the status.
			LoggingService.logException(plugin, problem, "while testing");
			assertEquals(1, logged.size());
			IStatus status = logged.get(0);
			assertEquals(IStatus.ERROR, status.getSeverity());
			assertEquals("com.bea.workshop.common.ast", status.getPlugin());
			assertEquals("while testing", status.getMessage());
			assertSame(problem, status.getException());
		} finally {
			// Removed in finally so the listener cannot collect entries from later tests.
			Platform.removeLogListener(listener);
		}
	}
}
