package com.bea.workshop.common.ast;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * An exception to represent a general failure editing a resource
 */
public class EditFailedException extends CoreException {

	private static final long serialVersionUID = -9116781789036842051L;

	/**
	 * Wraps the message in an ERROR status with code -1 and no cause, under this package's plug-in
	 * id.
	 */
	public EditFailedException(String message) {
		super(new Status(IStatus.ERROR,
				"com.bea.workshop.common.ast", -1, message, null)); //$NON-NLS-1$
    }

    public EditFailedException(IStatus status) {
        super(status);
    }
}
