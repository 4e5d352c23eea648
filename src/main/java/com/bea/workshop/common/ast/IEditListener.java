package com.bea.workshop.common.ast;

import org.eclipse.jdt.core.ICompilationUnit;

/**
 * An interface for receiving notifications when starting or ending an editor
 * operation on a working copy. Starting an editor operation corresponds to a
 * call by a client to the {@link EditUtil#startEdit} and ending an editor
 * operation corresponds to a call by a client to the {@link EditUtil#endEdit}.
 * 
 */
public interface IEditListener {
    /**
     * This method is called by the {@link EditUtil#startEdit} before returning a
     * context for reading/editing. The call is made before the actual editing
     * operation starts. In a typical scenario, editors on the calling (editing)
     * thread will begin their work on the <code>icu</code>
     * {@link ICompilationUnit} , but listeners running on other threads will
     * also receive notification and can respond accordingly.
     * 
     * @param icu
     *            The {@link ICompilationUnit} of which the editing operation
     *            will commence for.
     */
	void editStarted(ICompilationUnit icu);

    /**
     * This method is called by the {@link EditUtil#endEdit} before returning to
     * the caller. The call is made after the actual editing operation finishes.
     * In the typical scenario, editors on the calling (editing) thread will
     * finish their work on the <code>icu</code> {@link ICompilationUnit} , and
     * listeners running on other threads will also receive notification and can
     * respond as they see fit.
     * 
     * @param icu
     *            The {@link ICompilationUnit} for which the editing operation
     *            has ended.
     */
	void editEnded(ICompilationUnit icu);
}
