package com.bea.workshop.common.ast;

import com.bea.workshop.common.util.logging.LoggingService;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.text.edits.TextEdit;
import org.eclipse.text.edits.TextEditProcessor;

/**
 * A utility to support editting resources. The typical usage of this utility
 * is to acquire a {@link WriterContext} with which you obtain the
 * ICompilationUnit ({@link WriterContext#getICompilationUnit()} on which you will
 * perform edits and the {@link ASTRewrite} with which to perform AST edits
 * ({@link WriterContext#getASTRewrite()}. <br/>
 * You must call {@link #endEdit(WriterContext)} for the same WriterContext that you
 * acquired, or you must take care to preserve the ICompilationUnit since it
 * might be derived from the primary ICompilationUnit. 
 * @see WriterContext
 * @see ASTRewrite
 */
public class EditUtil {

	/**
	 * Shared by all threads. Every change and every copy is made while holding this list's own
	 * lock.
	 */
	private static List<IEditListener> _listeners = new ArrayList<IEditListener>();
	
	/**
	 * Add a specified global edit listener for the entire workspace.
	 * If the listener is already added, nothing will happen.
	 * @param listener
	 *            The specified listener.
	 */
	public static void addGlobalEditListener(IEditListener listener) {
		assert (listener != null);
		synchronized (_listeners) {
			if (!_listeners.contains(listener)) {
				_listeners.add(listener);
			}
		}
	}

	/**
	 * Remove a specified global edit listener.
	 * If the specified listener is already removed or does not exist, 
	 * nothing will happen.
	 * 
	 * @param listener
	 *            The specified listener.
	 */
	public static void removeGlobalEditListener(IEditListener listener) {
		synchronized (_listeners) {
			_listeners.remove(listener);
		}
	}

	/**
	 * Obtain a {@link WriterContext}. If the provided ICompilationUnit is not a working copy,
	 * a working copy is created and committed by {@link #endEdit(WriterContext)}.
	 * 
	 * @see WriterContext
	 * @param icu
	 * @return WriterContext
	 * @throws CoreException 
	 */
	public static WriterContext startEdit(ICompilationUnit icu) throws CoreException {
		assert icu != null : "Must provide an ICompilationUnit"; //$NON-NLS-1$

		// Notify listeners of edit start
		notifyListenersOfStartEdit(icu);
		
		// Set only when this method creates the working copy, so endEdit commits and discards it.
		// A working copy passed in by the caller is never committed or discarded.
		boolean commit = false;
	    // if this is not a working copy, make a copy from the original member
		if (!icu.isWorkingCopy()) {
			commit = true; // we created this ICU, so we will need to commit it
		    icu = icu.getWorkingCopy(null);
		}

		// The AST is parsed from the working copy, not from the unit originally passed in.
		CompilationUnit cu = ReaderUtil.parse(icu, true);

		// Collects edits against this AST; endEdit turns them into text edits on the file's
		// document.
		ASTRewrite astRewrite = ASTRewrite.create(cu.getAST());
		
		return new WriterContext(icu, astRewrite, cu, commit);
	}

	/**
	 * Obtain a writer context for the specified ICompilationUnit and ASTNode. 
	 * The {@link CompilationUnit} of the writer context will be the owner AST of the 
	 * specified node if the node is part of an AST. <br/>
	 * If the given ICompilationUnit is not a working copy, a working copy is created
	 * and committed by {@link #endEdit(WriterContext)}.
	 * 
	 * @param icu
	 * @return {@link WriterContext}
	 * @throws CoreException 
	 */
	public static WriterContext startEdit(ICompilationUnit icu, ASTNode node) throws CoreException {
		assert icu != null : "Must provide an ICompilationUnit"; //$NON-NLS-1$
		assert node != null : "Must provide an ASTNode"; //$NON-NLS-1$
		assert node.getAST() != null : "Must provide an ASTNode that already belongs to an AST"; //$NON-NLS-1$
		assert node.getRoot() instanceof CompilationUnit : "Must provide an ASTNode that belongs to an AST rooted in a CompilationUnit"; //$NON-NLS-1$

		// Notify listeners of edit start
		notifyListenersOfStartEdit(icu);
		
		boolean commit = false;
	    // if this is not a working copy, make a copy from the original member
		if (!icu.isWorkingCopy()) {
			commit = true; // we created this ICU, so we will need to commit it
		    icu = icu.getWorkingCopy(null);
		}

		// The rewrite is built on the node's own AST, so edits must target nodes of that tree,
		// which need not be a fresh parse of icu.
		ASTNode root = node.getRoot();
		CompilationUnit cu = (root instanceof CompilationUnit) ? (CompilationUnit) root
				: null;

		ASTRewrite astRewrite = ASTRewrite.create(node.getAST());

		return new WriterContext(icu, astRewrite, cu, commit);
	}

	/**
	 * Notify all listeners that an edit start for the given ICompilationUnit
	 * @param icu
	 */
	private static void notifyListenersOfStartEdit(ICompilationUnit icu) {
		// NOTE: Make a copy of the list that is backing the listeners so that
		// listeners can safely be removed during an event notification. This
		// avoids a ConcurrentModificationException being thrown
        List<IEditListener> listenersCopy = null;
		synchronized (_listeners) {
            listenersCopy = new ArrayList<IEditListener>(_listeners);
		}

        // A listener that throws is removed and logged, so one faulty listener neither stops the
        // others nor aborts the edit. The snapshot means removal takes effect from the next
        // notification.
        for (IEditListener listener : listenersCopy) {
            try {
                listener.editStarted(icu);
            } catch (Throwable t) {
                // If the listener threw an exception, it's bad; remove it so we won't
                // keep hitting it!
                removeGlobalEditListener(listener);
                
                LoggingService.logError(CommonAstPlugin.getDefault(), "removing bad IEditListener: " + t.getLocalizedMessage()); //$NON-NLS-1$
                LoggingService.logException(CommonAstPlugin.getDefault(), t);
            }
        }
	}

	/**
	 * Notify all listeners that an edit end for the given ICompilationUnit
	 * @param icu
	 */
	private static void notifyListenersOfEndEdit(ICompilationUnit icu) {
		// NOTE: Make a copy of the list that is backing the listeners so that
		// listeners can safely be removed during an event notification. This
		// avoids a ConcurrentModificationException being thrown
        List<IEditListener> listenersCopy = null;
		synchronized(_listeners) {
            listenersCopy = new ArrayList<IEditListener>(_listeners);
		}

        for (IEditListener listener : listenersCopy) {
            try {
                listener.editEnded(icu);
            } catch (Throwable t) {
                // If the listener threw an exception, it's bad; remove it so we won't
                // keep hitting it!
                removeGlobalEditListener(listener);

                LoggingService.logError(CommonAstPlugin.getDefault(), "removing bad IEditListener: " + t.getLocalizedMessage()); //$NON-NLS-1$
                LoggingService.logException(CommonAstPlugin.getDefault(), t);
            }
        }
	}

	/**
	 * Each call adds a buffer connection for the unit's file; the caller must release it with
	 * disconnect on the same path.
	 */
	public static ITextFileBuffer acquire(ICompilationUnit unit) throws CoreException {
		// Get the resource associated with this untyped model element
		// Make sure that our FileBuffer infrastructure is in place
		// Get a ITextFileBuffer to work with
		IResource resource = unit.getResource();
		assert resource != null: "Expected a non-null resource for an ICompilationUnit"; //$NON-NLS-1$
		assert resource.getType() == IResource.FILE: "Expected an IFile resource for an ICompilationUnit"; //$NON-NLS-1$

		IPath path = resource.getFullPath();
		FileBuffers.getTextFileBufferManager().connect(path, new NullProgressMonitor());
		return FileBuffers.getTextFileBufferManager().getTextFileBuffer(path);
	}

	/**
	 * Commit the edits represented by the provided {@link WriterContext} and free the resources
	 * associated with it. After calling this method, using the provided WriterContext will cause
	 * undefined behviour.
	 * 
	 * @param ctx
	 * @throws BadLocationException
	 * @throws JavaModelException
	 * @throws CoreException
	 */
	public static void endEdit(WriterContext ctx) throws BadLocationException, JavaModelException, CoreException {
		assert ctx != null : "Must provide a WriterContext"; //$NON-NLS-1$

		DocumentRewriteSession session = null;
		IDocument doc = null;
		ITextFileBuffer buffer = null;
		ISchedulingRule rule = null;
		// Resolved before the try: if this throws, no buffer is connected, no rule is held and end
		// listeners are not notified.
		final IResource resource = ctx.getICompilationUnit().getResource();
		final IPath path = resource.getFullPath();
		try {	
			
			assert resource != null: "Expected a non-null resource for an ICompilationUnit"; //$NON-NLS-1$
			assert resource.getType() == IResource.FILE: "Expected an IFile resource for an ICompilationUnit"; //$NON-NLS-1$
			
			// Keeps the buffer alive for the whole edit; the finally block disconnects it.
			FileBuffers.getTextFileBufferManager().connect(path, new NullProgressMonitor());
			buffer = FileBuffers.getTextFileBufferManager().getTextFileBuffer(path);
			// Holds the buffer's commit rule until endRule in the finally block, so jobs needing a
			// conflicting rule wait for this edit.
			rule = buffer.computeCommitRule();
			Platform.getJobManager().beginRule(rule, new NullProgressMonitor());
			doc = buffer.getDocument();
			
			// Text edits are computed against the buffer's current document.
			TextEdit edits = ctx.getASTRewrite().rewriteAST(doc, null);
			// Starts a rewrite session only when none is active. A session opened by someone else
			// is left alone, and only one started here is stopped below.
			if (doc instanceof IDocumentExtension4 && ((IDocumentExtension4) doc).getActiveRewriteSession() == null) {
				session = ((IDocumentExtension4) doc).startRewriteSession(DocumentRewriteSessionType.UNRESTRICTED);				
			} 
			
			// CREATE_UNDO records the inverse edits, and UPDATE_REGIONS keeps the edit regions
			// positioned as text changes.
			TextEditProcessor proc = new TextEditProcessor(doc, edits, TextEdit.CREATE_UNDO | TextEdit.UPDATE_REGIONS);
			proc.performEdits();

			// Only a working copy made by startEdit is saved to disk; the finally block discards it.
			if (ctx.shouldCommit()) {
				// Perform commit
				buffer.commit(null, false);
			}
		} finally {
			// Runs after both success and failure, so end listeners are notified even when the
			// edit threw.
			if (session != null) {
				((IDocumentExtension4) doc).stopRewriteSession(session);		
			}
			FileBuffers.getTextFileBufferManager().disconnect(path, new NullProgressMonitor());
			if (rule != null) {
				Platform.getJobManager().endRule(rule);
			}	
			// Discard working copy, even when the edit threw
			if (ctx.shouldCommit()) {
				ctx.getICompilationUnit().discardWorkingCopy();
			}
			// Notify listeners of edit end
			notifyListenersOfEndEdit(ctx.getICompilationUnit());
		}
	}
}
