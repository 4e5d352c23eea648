/*
 * Tests EditUtil's edit cycle: startEdit opens a WriterContext, changes are recorded on its
 * ASTRewrite, and endEdit applies them. A plain unit is edited through a working copy of its own
 * and written to disk. A caller's working copy is edited only in the shared text buffer, and a
 * caller's parsed tree is reused rather than reparsed. Global IEditListeners hear each edit once
 * and are removed and logged when they throw.
 */
package com.bea.workshop.common.ast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.rewrite.ListRewrite;
import org.junit.BeforeClass;
import org.junit.Test;

public class EditUtilIT {

	/**
	 * Field x comes before method m, so assertAdded can check that the new field lands between
	 * them.
	 */
	private static final String SOURCE = "package a;\n\npublic class A {\n\tint x;\n\n\tvoid m() {\n\t}\n}\n";

	private static WorkspaceProject _project;

	@BeforeClass
	public static void createProject() throws Exception {
		_project = new WorkspaceProject("edit");
	}

	/** Adds the field "int added;" after the first field of the context's primary type. */
	private static void addField(WriterContext ctx) {
		TypeDeclaration type = ReaderUtil.getPrimaryType(ctx.getCompilationUnit());
		ListRewrite body = ctx.getASTRewrite().getListRewrite(type, TypeDeclaration.BODY_DECLARATIONS_PROPERTY);
		ASTNode field = ctx.getASTRewrite().createStringPlaceholder("int added;", ASTNode.FIELD_DECLARATION);
		// Needs at least one field; in SOURCE, getFields()[0] is x.
		body.insertAfter(field, type.getFields()[0], null);
	}

	private static void assertAdded(String source) {
		// The source doubles as the failure message, so a failing check shows the whole text.
		assertTrue(source, source.indexOf("int x;") < source.indexOf("int added;"));
		assertTrue(source, source.indexOf("int added;") < source.indexOf("void m()"));
	}

	@Test
	public void editOfAUnitIsWrittenToDisk() throws Exception {
		ICompilationUnit unit = _project.unit("a", "A.java", SOURCE);
		WriterContext ctx = EditUtil.startEdit(unit);
		// For a unit that is not a working copy, the context reports that it should commit what it
		// writes.
		assertTrue(ctx.shouldCommit());
		assertTrue(ctx.getICompilationUnit().isWorkingCopy());
		assertEquals("A", ReaderUtil.getPrimaryType(ctx.getCompilationUnit()).getName().getIdentifier());
		addField(ctx);
		EditUtil.endEdit(ctx);

		assertAdded(WorkspaceProject.contents(unit));
		// The working copy the edit made for itself no longer exists once endEdit returns.
		assertFalse(ctx.getICompilationUnit().exists());
	}

	@Test
	public void editOfACallersWorkingCopyStaysInTheBuffer() throws Exception {
		ICompilationUnit unit = _project.unit("a", "A.java", SOURCE);
		ICompilationUnit workingCopy = unit.getWorkingCopy(null);
		// The finally block disconnects the file buffer that acquire returns, and the test reads
		// the edit from that buffer's document.
		ITextFileBuffer buffer = EditUtil.acquire(unit);
		try {
			WriterContext ctx = EditUtil.startEdit(workingCopy);
			// The working copy belongs to the caller, so the context does not commit it.
			assertFalse(ctx.shouldCommit());
			addField(ctx);
			EditUtil.endEdit(ctx);

			assertAdded(buffer.getDocument().get());
			// The file on disk keeps SOURCE until the buffer itself is committed.
			assertEquals(SOURCE, WorkspaceProject.contents(unit));
			assertTrue(workingCopy.isWorkingCopy());
			buffer.commit(null, true);
			assertAdded(WorkspaceProject.contents(unit));
		} finally {
			// Disconnecting and discarding in finally keeps the buffer and working copy from
			// outliving a failed assertion.
			FileBuffers.getTextFileBufferManager().disconnect(unit.getResource().getFullPath(), null);
			workingCopy.discardWorkingCopy();
		}
	}

	@Test
	public void editOfACallersTree() throws Exception {
		ICompilationUnit unit = _project.unit("a", "A.java", SOURCE);
		CompilationUnit cu = ReaderUtil.parse(unit, true);
		// Given a type declaration from the caller's tree, the context works on that same tree
		// instead of parsing again.
		WriterContext ctx = EditUtil.startEdit(unit, ReaderUtil.getPrimaryType(cu));
		assertSame(cu, ctx.getCompilationUnit());
		addField(ctx);
		EditUtil.endEdit(ctx);

		assertAdded(WorkspaceProject.contents(unit));
	}

	/** Records each call as "started A.java" or "ended A.java"; throws from editStarted if asked. */
	private static class Listener implements IEditListener {
		final List<String> _calls = new ArrayList<String>();
		final RuntimeException _failure;

		Listener(RuntimeException failure) {
			_failure = failure;
		}

		public void editStarted(ICompilationUnit icu) {
			_calls.add("started " + icu.getElementName());
			if (_failure != null) {
				throw _failure;
			}
		}

		public void editEnded(ICompilationUnit icu) {
			_calls.add("ended " + icu.getElementName());
		}
	}

	private static void edit(ICompilationUnit unit) throws Exception {
		WriterContext ctx = EditUtil.startEdit(unit);
		addField(ctx);
		EditUtil.endEdit(ctx);
	}

	@Test
	public void listenersHearOfEachEditUntilRemoved() throws Exception {
		ICompilationUnit unit = _project.unit("a", "A.java", SOURCE);
		Listener listener = new Listener(null);
		EditUtil.addGlobalEditListener(listener);
		// Adding the same listener twice still gives one call per event, so duplicates are not
		// registered.
		EditUtil.addGlobalEditListener(listener);
		try {
			edit(unit);
			assertEquals("[started A.java, ended A.java]", listener._calls.toString());
		} finally {
			EditUtil.removeGlobalEditListener(listener);
		}
		// After removal, a further edit adds no calls, so the count stays at two.
		edit(unit);
		assertEquals(2, listener._calls.size());
	}

	@Test
	public void aThrowingListenerIsRemovedAndLogged() throws Exception {
		ICompilationUnit unit = _project.unit("a", "A.java", SOURCE);
		RuntimeException failure = new RuntimeException("listener broke");
		Listener listener = new Listener(failure);
		final List<IStatus> logged = new ArrayList<IStatus>();
		ILogListener log = new ILogListener() {
			public void logging(IStatus status, String plugin) {
				logged.add(status);
			}
		};
		Platform.addLogListener(log);
		EditUtil.addGlobalEditListener(listener);
		try {
			edit(unit);
			// The edit still completes and reaches disk even though the listener throws.
			assertAdded(WorkspaceProject.contents(unit));
			// There is no "ended" entry, because the listener is dropped as soon as editStarted
			// throws.
			assertEquals("[started A.java]", listener._calls.toString());
			edit(unit);
			assertEquals(1, listener._calls.size());

			// Two entries are logged: first a "removing bad IEditListener" message, then an entry
			// carrying the thrown exception itself.
			assertEquals(2, logged.size());
			assertEquals(IStatus.ERROR, logged.get(0).getSeverity());
			assertEquals(CommonAstPlugin.getDefault().getBundle().getSymbolicName(), logged.get(0).getPlugin());
			assertTrue(logged.get(0).getMessage().startsWith("removing bad IEditListener"));
			assertSame(failure, logged.get(1).getException());
		} finally {
			EditUtil.removeGlobalEditListener(listener);
			Platform.removeLogListener(log);
		}
	}
}
