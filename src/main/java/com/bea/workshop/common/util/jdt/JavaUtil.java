/*
 * Checks identifiers with JDT's JavaConventions at the newest source and compliance level the
 * running JDT supports.
 */
package com.bea.workshop.common.util.jdt;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;

/**
 * Java language helpers.
 */
public class JavaUtil {

	/**
	 * True when the name is a valid Java identifier; keywords and the literals true, false and
	 * null are not.
	 */
	public static boolean isIdentifier(String name) {
		String level = JavaCore.latestSupportedJavaVersion();
		IStatus status = JavaConventions.validateIdentifier(name, level, level);
		// Only an ERROR status rejects the name; a warning still counts as valid.
		return status.getSeverity() != IStatus.ERROR;
	}
}
