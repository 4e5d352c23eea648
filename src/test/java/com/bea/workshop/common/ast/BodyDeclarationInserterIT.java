/*
 * Tests each IBodyDeclarationInserter strategy by inserting one string placeholder into a class
 * body through a full edit cycle, then comparing the members read back from disk. insertPlaced
 * builds the unit and starts an edit with EditUtil. It then asks a Placement for the inserter, so
 * reference nodes and elements come from the live edit, ends the edit and reads the file. insert
 * is the shortcut for inserters that need nothing from the edit.
 */
package com.bea.workshop.common.ast;

import static org.junit.Assert.assertEquals;

import com.bea.workshop.common.ast.IBodyDeclarationInserter.ReferenceElementInserter;
import com.bea.workshop.common.ast.IBodyDeclarationInserter.ReferenceNodeInserter;
import com.bea.workshop.common.ast.IBodyDeclarationInserter.ReferenceNodeInserter.RelativeLocation;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.rewrite.ListRewrite;
import org.junit.BeforeClass;
import org.junit.Test;

public class BodyDeclarationInserterIT {

	private static final String FIELD = "int added;";
	private static final String METHOD = "void added() {}";

	private static WorkspaceProject _project;

	@BeforeClass
	public static void createProject() throws Exception {
		_project = new WorkspaceProject("insert");
	}

	/** Chooses the inserter once the edit has started, from its context and the edited type. */
	private interface Placement {
		/**
		 * Runs after startEdit, so any node or element it picks belongs to the tree and working
		 * copy being rewritten.
		 */
		IBodyDeclarationInserter choose(WriterContext ctx, TypeDeclaration type) throws Exception;
	}

	/**
	 * Inserts the declaration into a class holding the members, through an edit, and returns the
	 * members of the class on disk afterwards, white space folded.
	 */
	private static String insertPlaced(String members, String declaration, int nodeType, Placement placement)
			throws Exception {
		ICompilationUnit unit = _project.unit("i", "A.java", "package i;\npublic class A {\n" + members + "\n}\n");
		WriterContext ctx = EditUtil.startEdit(unit);
		TypeDeclaration type = ReaderUtil.getPrimaryType(ctx.getCompilationUnit());
		// Every inserter places its node in this list rewrite of the primary type's body
		// declarations.
		ListRewrite body = ctx.getASTRewrite().getListRewrite(type, TypeDeclaration.BODY_DECLARATIONS_PROPERTY);
		// A string placeholder is written out verbatim, so the declaration text appears unchanged
		// in the result.
		ASTNode node = ctx.getASTRewrite().createStringPlaceholder(declaration, nodeType);
		placement.choose(ctx, type).insert(body, node);
		EditUtil.endEdit(ctx);
		String source = WorkspaceProject.contents(unit);
		// The first '{' opens the class body because the package line has none, and the last '}'
		// closes it. For members "int a;" the slice "\nint a;\n" folds to "int a;".
		return source.substring(source.indexOf('{') + 1, source.lastIndexOf('}')).replaceAll("\\s+", " ").trim();
	}

	private static String insert(String members, String declaration, int nodeType,
			final IBodyDeclarationInserter inserter) throws Exception {
		// The lambda ignores context and type, because the inserter was built before the edit.
		return insertPlaced(members, declaration, nodeType, (ctx, type) -> inserter);
	}

	@Test
	public void fieldsGoAfterTheLastFieldElseFirst() throws Exception {
		IBodyDeclarationInserter fields = new IBodyDeclarationInserter.FieldInserter();
		// The new field follows b, the last field, even though a method comes after b.
		assertEquals("int a; void m() {} int b; int added; void n() {}",
				insert("int a; void m() {} int b; void n() {}", FIELD, ASTNode.FIELD_DECLARATION, fields));
		// With no field in the class, the field goes first.
		assertEquals("int added; void m() {}", insert("void m() {}", FIELD, ASTNode.FIELD_DECLARATION, fields));
	}

	@Test
	public void methodsGoAfterTheLastMethodElseBeforeTheFirstTypeElseLast() throws Exception {
		IBodyDeclarationInserter methods = new IBodyDeclarationInserter.MethodInserter();
		// The new method follows m, the last method, and lands ahead of the trailing field.
		assertEquals("void m() {} void added() {} int f;",
				insert("void m() {} int f;", METHOD, ASTNode.METHOD_DECLARATION, methods));
		// With no method, the new method goes just before the first member type N.
		assertEquals("int f; void added() {} class N {} int g;",
				insert("int f; class N {} int g;", METHOD, ASTNode.METHOD_DECLARATION, methods));
		// With neither methods nor member types, the new method goes last.
		assertEquals("int f; void added() {}", insert("int f;", METHOD, ASTNode.METHOD_DECLARATION, methods));
	}

	@Test
	public void otherNodesGoAfterTheLastOfTheirKindElseLast() throws Exception {
		IBodyDeclarationInserter nodes = new IBodyDeclarationInserter.DefaultNodeInserter();
		// The new type follows N, the last type declaration.
		assertEquals("class N {} class Added {} void m() {}",
				insert("class N {} void m() {}", "class Added {}", ASTNode.TYPE_DECLARATION, nodes));
		// Unlike FieldInserter, this inserter puts a field last when the class has none.
		assertEquals("void m() {} int added;", insert("void m() {}", FIELD, ASTNode.FIELD_DECLARATION, nodes));
	}

	@Test
	public void referenceNodeGivesThePlace() throws Exception {
		String members = "int f; void m() {} void n() {}";
		// getMethods()[0] is m, so BEFORE places the field between f and m.
		assertEquals("int f; int added; void m() {} void n() {}", insertPlaced(members, FIELD, ASTNode.FIELD_DECLARATION,
				(ctx, type) -> new ReferenceNodeInserter(type.getMethods()[0], RelativeLocation.BEFORE)));
		assertEquals("int f; void m() {} int added; void n() {}", insertPlaced(members, FIELD, ASTNode.FIELD_DECLARATION,
				(ctx, type) -> new ReferenceNodeInserter(type.getMethods()[0], RelativeLocation.AFTER)));
		// A null reference node with BEFORE puts the field at the start of the body, and with
		// AFTER at the end.
		assertEquals("int added; int f; void m() {} void n() {}", insert(members, FIELD, ASTNode.FIELD_DECLARATION,
				new ReferenceNodeInserter(null, RelativeLocation.BEFORE)));
		assertEquals("int f; void m() {} void n() {} int added;", insert(members, FIELD, ASTNode.FIELD_DECLARATION,
				new ReferenceNodeInserter(null, RelativeLocation.AFTER)));
	}

	/**
	 * Looks up the primary type of the working copy the edit uses, so element lookups match the
	 * edited source.
	 */
	private static IType edited(WriterContext ctx) {
		return ctx.getICompilationUnit().findPrimaryType();
	}

	@Test
	public void referenceElementGivesThePlace() throws Exception {
		String members = "int f; void m() {} void n() {}";
		assertEquals("int f; int added; void m() {} void n() {}", insertPlaced(members, FIELD, ASTNode.FIELD_DECLARATION,
				(ctx, type) -> new ReferenceElementInserter(edited(ctx).getMethod("m", new String[0]), RelativeLocation.BEFORE)));
		// AFTER field f and BEFORE method m name the same gap, so both give the same text.
		assertEquals("int f; int added; void m() {} void n() {}", insertPlaced(members, FIELD, ASTNode.FIELD_DECLARATION,
				(ctx, type) -> new ReferenceElementInserter(edited(ctx).getField("f"), RelativeLocation.AFTER)));
		// The element "gone" does not exist, so placement falls back to the start for BEFORE and
		// to the end for AFTER, as with a null node.
		assertEquals("int added; int f; void m() {} void n() {}", insertPlaced(members, FIELD, ASTNode.FIELD_DECLARATION,
				(ctx, type) -> new ReferenceElementInserter(edited(ctx).getMethod("gone", new String[0]), RelativeLocation.BEFORE)));
		assertEquals("int f; void m() {} void n() {} int added;", insertPlaced(members, FIELD, ASTNode.FIELD_DECLARATION,
				(ctx, type) -> new ReferenceElementInserter(edited(ctx).getMethod("gone", new String[0]), RelativeLocation.AFTER)));
	}
}
