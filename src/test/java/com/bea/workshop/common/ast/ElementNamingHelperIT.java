/*
 * Tests ElementNamingHelper's field names against JDT's project field prefix and suffix
 * code-completion options. The first test names a field for "count" in a class that already has
 * _count and places it with FieldInserter. The second covers exclusion sets, suffixes, keywords
 * and a base name that cannot become an identifier.
 */
package com.bea.workshop.common.ast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.PrimitiveType;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.rewrite.ListRewrite;
import org.junit.Test;

public class ElementNamingHelperIT {

	private static final String PREFIXES = "org.eclipse.jdt.core.codeComplete.fieldPrefixes";
	private static final String SUFFIXES = "org.eclipse.jdt.core.codeComplete.fieldSuffixes";

	@Test
	public void readmeExampleNamesAndPlacesAField() throws Exception {
		WorkspaceProject project = new WorkspaceProject("naming");
		// With prefixes "_" and "m", "count" becomes "_count"; that name is taken, so the helper
		// numbers it "_count1".
		project._javaProject.setOption(PREFIXES, "_, m");
		ICompilationUnit unit = project.unit("n", "Counter.java",
				"package n;\n\npublic class Counter {\n\tint _count;\n\n\tvoid m() {\n\t}\n}\n");

		WriterContext ctx = EditUtil.startEdit(unit);
		CompilationUnit cu = ctx.getCompilationUnit();
		AST ast = cu.getAST();
		String name = ElementNamingHelper.create(unit.findPrimaryType()).getFieldName("count");
		VariableDeclarationFragment fragment = ast.newVariableDeclarationFragment();
		fragment.setName(ast.newSimpleName(name));
		FieldDeclaration field = ast.newFieldDeclaration(fragment);
		field.setType(ast.newPrimitiveType(PrimitiveType.INT));
		ListRewrite body = ctx.getASTRewrite().getListRewrite(ReaderUtil.getPrimaryType(cu),
				TypeDeclaration.BODY_DECLARATIONS_PROPERTY);
		new IBodyDeclarationInserter.FieldInserter().insert(body, field);
		EditUtil.endEdit(ctx);

		String source = WorkspaceProject.contents(unit).replaceAll("\\s+", " ");
		// FieldInserter puts the new field after _count, the last field, and before m().
		assertTrue(source, source.contains("int _count; int _count1; void m()"));
	}

	/**
	 * The timeout stops the test if a search for a free name never ends.
	 */
	@Test(timeout = 60000)
	public void namesSkipTakenAndInvalidNames() throws Exception {
		WorkspaceProject project = new WorkspaceProject("naming");
		IJavaProject javaProject = project._javaProject;
		ICompilationUnit unit = project.unit("n", "Counter.java", "package n;\npublic class Counter { int _count; }\n");
		ElementNamingHelper helper = ElementNamingHelper.create(unit.findPrimaryType());

		// The options are set after the helper is created, and the results show they are read when
		// each name is asked for.
		javaProject.setOption(PREFIXES, "_, m");
		Set<String> excluded = new HashSet<String>();
		excluded.add("_size");
		assertEquals("_size1", helper.getFieldName("size", excluded));
		// "_size" is excluded, so the helper returns "_size1", and it adds the class's own field
		// _count to the caller's set.
		assertTrue(excluded.contains("_count"));

		javaProject.setOption(SUFFIXES, "Field, F");
		// Prefix "_" with the first suffix gives "_countField", which is free, so no number is
		// added.
		assertEquals("_countField", helper.getFieldName("count"));

		javaProject.setOption(PREFIXES, null);
		javaProject.setOption(SUFFIXES, null);
		// Without prefixes, "class" is a keyword, so the helper numbers it "class1", while the
		// free name "name" passes unchanged.
		assertEquals("class1", helper.getFieldName("class"));
		assertEquals("name", helper.getFieldName("name"));
		// "2nd" starts with a digit, so no identifier can be made from it.
		assertThrows(IllegalArgumentException.class, () -> helper.getFieldName("2nd"));
	}
}
