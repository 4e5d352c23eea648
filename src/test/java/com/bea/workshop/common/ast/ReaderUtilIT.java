/*
 * Tests ReaderUtil's read-only queries over parsed units: primary and inner types, annotations
 * matched by type name, annotation member values and qualified type names. It also covers fields
 * and interfaces found through the class hierarchy. One project is built once with annotation
 * types, an annotated Service class, a hierarchy across two packages, and units with several
 * public types or none. Most tests parse both with and without bindings to show which queries fall
 * back to source text.
 */
package com.bea.workshop.common.ast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IAnnotationBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.junit.BeforeClass;
import org.junit.Test;

public class ReaderUtilIT {

	private static ICompilationUnit _service;
	private static ICompilationUnit _base;
	private static ICompilationUnit _far;
	private static ICompilationUnit _several;
	private static ICompilationUnit _noPublic;

	@BeforeClass
	public static void createProject() throws Exception {
		WorkspaceProject project = new WorkspaceProject("reader");
		// Every member of Info has a default, so each usage may set any subset.
		project.unit("ann", "Info.java", "package ann;\npublic @interface Info {\n"
				+ "String name() default \"\"; String[] tags() default {}; boolean enabled() default true;\n"
				+ "int size() default 0; Class<?> type() default Object.class; Part[] parts() default {};\n}\n");
		project.unit("ann", "Part.java", "package ann;\npublic @interface Part { String value(); }\n");
		project.unit("ann", "Marker.java", "package ann;\npublic @interface Marker {}\n");
		// At class level, Info sets every member; items refers to a constant and gives a single
		// tag; lost and handle use types that never resolve.
		_service = project.unit("use", "Service.java", "package use;\n"
				+ "import ann.Info;\nimport ann.Marker;\nimport ann.Part;\nimport java.util.List;\n"
				+ "@Info(name = \"svc\", tags = { \"a\", \"b\" }, enabled = false, size = 0x10, type = List.class,"
				+ " parts = { @Part(\"x\"), @Part(\"y\") })\n"
				+ "@Marker\npublic class Service {\n"
				+ "  static final String LABEL = \"label\";\n"
				+ "  @Info(name = Service.LABEL, tags = \"one\") List items;\n"
				+ "  @Info(type = Gone.class) Unknown lost;\n"
				+ "  void take(String s, int n) {}\n"
				+ "  void handle(Nowhere n) {}\n}\n");
		// Sub extends Top and Base implements Sub; Base has package, private and protected fields,
		// and Child sits in the same package.
		_base = project.unit("p", "Base.java", "package p;\n"
				+ "interface Top {}\ninterface Sub extends Top {}\n"
				+ "public class Base implements Sub { int pkgField; private String secret; protected java.util.List prot; }\n"
				+ "class Child extends Base implements java.io.Serializable { String own; }\n");
		// Far lives in another package, so Base's package and private fields are hidden from it.
		_far = project.unit("q", "Far.java", "package q;\npublic class Far extends p.Base {}\n");
		// The non-public First comes before the public Several, which has a nested Inner.
		_several = project.unit("p", "Several.java",
				"package p;\nclass First {}\npublic class Several { public static class Inner {} }\n");
		// No type is public; Fin carries the final modifier and Helper has none.
		_noPublic = project.unit("p", "NoPublic.java", "package p;\nfinal class Fin {}\nclass Helper {}\n");
	}

	private static TypeDeclaration type(CompilationUnit cu, String name) {
		for (Object type : cu.types()) {
			if (((TypeDeclaration) type).getName().getIdentifier().equals(name)) {
				return (TypeDeclaration) type;
			}
		}
		// Naming the missing type in the error makes a broken fixture easy to spot.
		throw new AssertionError(name);
	}

	private static NormalAnnotation serviceInfo(CompilationUnit cu) {
		// The first modifier of Service is @Info, a normal annotation because it names its
		// members.
		return (NormalAnnotation) ReaderUtil.getPrimaryType(cu).modifiers().get(0);
	}

	private static NormalAnnotation itemsInfo(CompilationUnit cu) {
		// Index 1 is items, since LABEL is field 0.
		return (NormalAnnotation) ReaderUtil.getPrimaryType(cu).getFields()[1].modifiers().get(0);
	}

	@Test
	public void parseAndFindTypes() {
		CompilationUnit cu = ReaderUtil.parse(_several, true);
		// Bindings exist only when the parse asked for them.
		assertNotNull(ReaderUtil.getPrimaryType(cu).resolveBinding());
		assertNull(ReaderUtil.getPrimaryType(ReaderUtil.parse(_several, false)).resolveBinding());

		TypeDeclaration primary = ReaderUtil.getPrimaryType(cu);
		// The public Several is primary, not the earlier First.
		assertEquals("Several", primary.getName().getIdentifier());
		assertEquals("Inner", ReaderUtil.findInnerType(primary, "Inner").getName().getIdentifier());
		assertNull(ReaderUtil.findInnerType(primary, "Missing"));
	}

	@Test
	public void primaryTypeOfAUnitWithNoPublicTypeIsTheFirstWithNoModifier() {
		CompilationUnit cu = ReaderUtil.parse(_noPublic, false);
		// Fin has a modifier, final, so the first type with none is Helper.
		assertEquals("Helper", ReaderUtil.getPrimaryType(cu).getName().getIdentifier());
	}

	@Test
	public void annotationsMatchTheirTypeName() {
		CompilationUnit cu = ReaderUtil.parse(_service, true);
		TypeDeclaration service = ReaderUtil.getPrimaryType(cu);
		IAnnotationBinding info = ReaderUtil.findAnnotationMatch(service.resolveBinding(), "ann.Info");
		assertEquals("ann.Info", info.getAnnotationType().getQualifiedName());
		assertNull(ReaderUtil.findAnnotationMatch(service.resolveBinding(), "ann.Missing"));

		Annotation marker = ReaderUtil.findAnnotationMatch(service, "ann.Marker");
		// The AST variant returns the annotation node itself, here the second modifier, @Marker.
		assertSame(service.modifiers().get(1), marker);
		assertNull(ReaderUtil.findAnnotationMatch(service, "ann.Missing"));
		assertEquals("ann.Marker", ReaderUtil.getResolvedAnnotationType(marker));
		assertTrue(ReaderUtil.isAnnotationOfType(marker, "ann.Marker"));

		Annotation unresolved = (Annotation) ReaderUtil.getPrimaryType(ReaderUtil.parse(_service, false)).modifiers().get(1);
		// Without bindings no type resolves, and the match compares the name as written, so
		// "Marker" matches while "ann.Marker" does not.
		assertNull(ReaderUtil.getResolvedAnnotationType(unresolved));
		assertTrue(ReaderUtil.isAnnotationOfType(unresolved, "Marker"));
		assertFalse(ReaderUtil.isAnnotationOfType(unresolved, "ann.Marker"));
	}

	@Test
	public void annotationMembersAndValues() {
		CompilationUnit cu = ReaderUtil.parse(_service, true);
		NormalAnnotation info = serviceInfo(cu);
		IAnnotationBinding binding = info.resolveAnnotationBinding();

		// parts holds two @Part values; an "ann.Marker" filter keeps none and a null filter keeps
		// all.
		assertEquals(2, ReaderUtil.getAnnotationArrayMembers(binding, "parts", "ann.Part").size());
		assertEquals(0, ReaderUtil.getAnnotationArrayMembers(binding, "parts", "ann.Marker").size());
		assertEquals(2, ReaderUtil.getAnnotationArrayMembers(binding, "parts", null).size());

		assertEquals(2, ReaderUtil.getExpressionArray(info, "tags").size());
		// The single value "one" counts as a one-element array, and an absent member gives an
		// empty list rather than null.
		assertEquals(1, ReaderUtil.getExpressionArray(itemsInfo(cu), "tags").size());
		assertTrue(ReaderUtil.getExpressionArray(info, "missing").isEmpty());
		assertTrue(ReaderUtil.getExpression(info, "size") instanceof NumberLiteral);

		// A string value loses its quotes, while boolean and number values keep their source text,
		// so 0x10 stays "0x10".
		assertEquals("svc", ReaderUtil.getExpressionValue(info, "name"));
		assertEquals("false", ReaderUtil.getExpressionValue(info, "enabled"));
		assertEquals("0x10", ReaderUtil.getExpressionValue(info, "size"));
		// A class literal gives the qualified name from its binding; a constant reference gives
		// its text, and an annotation array gives null.
		assertEquals("java.util.List", ReaderUtil.getExpressionValue(info, "type"));
		assertEquals("Service.LABEL", ReaderUtil.getExpressionValue(itemsInfo(cu), "name"));
		assertNull(ReaderUtil.getExpressionValue(info, "parts"));
		assertEquals("svc", ReaderUtil.getExpressionValue(binding, "name"));
		assertNull(ReaderUtil.getExpressionValue(binding, "missing"));
		Annotation gone = (Annotation) ReaderUtil.getPrimaryType(cu).getFields()[2].modifiers().get(0);
		// Gone.class cannot resolve, so no value is reported.
		assertNull(ReaderUtil.getExpressionValue(gone.resolveAnnotationBinding(), "type"));
		assertEquals("false", ReaderUtil.getExpressionValue(info.values(), "enabled"));
		// Without bindings, the class literal has no qualified name, so the value is null.
		assertNull(ReaderUtil.getExpressionValue(serviceInfo(ReaderUtil.parse(_service, false)), "type"));
	}

	@Test
	public void booleanAndStringValues() {
		CompilationUnit cu = ReaderUtil.parse(_service, false);
		NormalAnnotation info = serviceInfo(cu);
		Annotation marker = (Annotation) ReaderUtil.getPrimaryType(cu).modifiers().get(1);

		// The default is used only when the member is absent: items and Marker set no enabled.
		assertFalse(ReaderUtil.getBooleanExpressionValue(info, "enabled", true));
		assertTrue(ReaderUtil.getBooleanExpressionValue(itemsInfo(cu), "enabled", true));
		assertTrue(ReaderUtil.getBooleanExpressionValue(marker, "enabled", true));
		assertFalse(ReaderUtil.getBooleanExpressionValue(info.values(), "enabled", true));

		assertEquals(Arrays.asList("a", "b"), ReaderUtil.getStringValues(info, "tags"));
		// A single string gives a one-element list; an unset member or a member-less annotation
		// gives an empty list.
		assertEquals(Collections.singletonList("svc"), ReaderUtil.getStringValues(info, "name"));
		assertTrue(ReaderUtil.getStringValues(itemsInfo(cu), "size").isEmpty());
		assertTrue(ReaderUtil.getStringValues(marker, "tags").isEmpty());
	}

	@Test
	public void fullyQualifiedTypeNames() {
		FieldDeclaration[] fields = ReaderUtil.getPrimaryType(ReaderUtil.parse(_service, true)).getFields();
		// With bindings List resolves directly; without them it still resolves through the unit's
		// import, while Unknown gives null.
		assertEquals("java.util.List", ReaderUtil.getFullyQualifiedType((SimpleType) fields[1].getType(), _service));

		fields = ReaderUtil.getPrimaryType(ReaderUtil.parse(_service, false)).getFields();
		assertEquals("java.util.List", ReaderUtil.getFullyQualifiedType((SimpleType) fields[1].getType(), _service));
		assertNull(ReaderUtil.getFullyQualifiedType((SimpleType) fields[2].getType(), _service));

		MethodDeclaration take = ReaderUtil.getPrimaryType(ReaderUtil.parse(_service, true)).getMethods()[0];
		assertEquals("java.lang.String", ReaderUtil.getFullyQualifiedMethodArgumentType(take, 0));
		// take has two parameters, so index 2 is out of range and gives null.
		assertNull(ReaderUtil.getFullyQualifiedMethodArgumentType(take, 2));
	}

	@Test
	public void fieldsAndInterfacesOfTheHierarchy() {
		CompilationUnit base = ReaderUtil.parse(_base, true);
		TypeDeclaration child = type(base, "Child");
		TypeDeclaration far = ReaderUtil.getPrimaryType(ReaderUtil.parse(_far, true));

		assertEquals("java.lang.String", ReaderUtil.getVariableType(child, "own"));
		// pkgField is inherited from Base in the same package, and the protected prot is reached
		// from Far in another package.
		assertEquals("int", ReaderUtil.getVariableType(child, "pkgField"));
		assertEquals("java.util.List", ReaderUtil.getVariableType(far, "prot"));
		// The private secret is not inherited by Far, and a missing field gives null.
		assertNull(ReaderUtil.getVariableType(far, "secret"));
		assertNull(ReaderUtil.getVariableType(child, "none"));

		ITypeBinding childBinding = child.resolveBinding();
		assertTrue(ReaderUtil.isFieldDeclared("own", childBinding));
		// Only fields declared on the type itself count, so the inherited pkgField does not; a
		// null binding gives false.
		assertFalse(ReaderUtil.isFieldDeclared("pkgField", childBinding));
		assertFalse(ReaderUtil.isFieldDeclared("own", null));

		assertTrue(ReaderUtil.isInterfaceImplemented("java.io.Serializable", childBinding));
		// Top is found through Sub, and Sub through Child's superclass Base.
		assertTrue(ReaderUtil.isInterfaceImplemented("p.Top", type(base, "Base").resolveBinding()));
		assertTrue(ReaderUtil.isInterfaceImplemented("p.Sub", childBinding));
		assertFalse(ReaderUtil.isInterfaceImplemented("java.lang.Runnable", childBinding));
	}

	@Test
	public void findMethodByParameterTypeNames() {
		IType service = _service.findPrimaryType();
		assertEquals("take", ReaderUtil.findMethod(service, "take", Arrays.asList("java.lang.String", "int")).getElementName());
		// Here the unresolvable Nowhere still matches "x.Nowhere", which has the same simple name.
		assertEquals("handle", ReaderUtil.findMethod(service, "handle", Arrays.asList("x.Nowhere")).getElementName());
		// A wrong parameter type or a wrong parameter count gives null.
		assertNull(ReaderUtil.findMethod(service, "take", Arrays.asList("java.lang.Integer", "int")));
		assertNull(ReaderUtil.findMethod(service, "take", Arrays.asList("java.lang.String")));
	}
}
