/*
 * Recognises primitive type keywords and turns type names written in source into fully qualified
 * names by asking the JDT model's IType.resolveType. The unit variant resolves against the unit's
 * first type and lets model errors propagate. The type variant logs them through LoggingService
 * and returns null.
 */
package com.bea.workshop.common.util.jdt;

import com.bea.workshop.common.ast.CommonAstPlugin;
import com.bea.workshop.common.util.logging.LoggingService;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Resolves type names as they are written in source.
 */
public class ClassUtil {

	/**
	 * The match is exact and case-sensitive, and void counts, so isPrimitiveType("void") is true
	 * while "Integer" and "Int" are not.
	 */
	private static final List<String> PRIMITIVE_TYPES = Arrays.asList("boolean", "byte", "char", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"short", "int", "long", "float", "double", "void"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	public static boolean isPrimitiveType(String name) {
		return PRIMITIVE_TYPES.contains(name);
	}

	/**
	 * The fully qualified name of a type name as written in the unit, resolved through its
	 * imports, its package, java.lang and member types of its types; null when it does not
	 * resolve.
	 */
	public static String resolveType(String name, ICompilationUnit icu) throws JavaModelException {
		IType[] types = icu.getTypes();
		// A unit that declares no types gives no context to resolve in.
		if (types.length == 0) {
			return null;
		}
		// Only the first top-level type serves as the resolution context.
		return resolve(name, types[0]);
	}

	/**
	 * As {@link #resolveType(String, ICompilationUnit)}, within the given type; a
	 * JavaModelException is logged and gives null.
	 */
	public static String resolveType(String name, IType type) {
		try {
			return resolve(name, type);
		} catch (JavaModelException e) {
			LoggingService.logException(CommonAstPlugin.getDefault(), e, "Error resolving type: " + name); //$NON-NLS-1$
			return null;
		}
	}

	private static String resolve(String name, IType type) throws JavaModelException {
		String[][] resolved = type.resolveType(name);
		if (resolved == null || resolved.length == 0) {
			return null;
		}
		// When JDT reports several candidates, only the first is used.
		String pkg = resolved[0][0];
		// The package part is empty for the default package, so {"", "Foo"} gives "Foo" rather
		// than ".Foo", while {"java.util", "List"} gives "java.util.List".
		return pkg.length() == 0 ? resolved[0][1] : pkg + '.' + resolved[0][1];
	}
}
