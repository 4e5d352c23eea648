package com.bea.workshop.common.ast;

import com.bea.workshop.common.util.jdt.ClassUtil;
import com.bea.workshop.common.util.logging.LoggingService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.AnnotationTypeMemberDeclaration;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.BooleanLiteral;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.EnumConstantDeclaration;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IAnnotationBinding;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IExtendedModifier;
import org.eclipse.jdt.core.dom.IMemberValuePairBinding;
import org.eclipse.jdt.core.dom.IPackageBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MemberValuePair;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.TypeLiteral;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.rewrite.ListRewrite;

/**
 * Static helpers for reading JDT DOM trees and their bindings. Lookups that need resolved bindings
 * return null, or fall back to names as written in source, when the tree was parsed without
 * bindings.
 */
public class ReaderUtil
{
  /**
   * Convenience method for parsing AST of this ICompilationUnit.
   * This method is convenience for people new to JDT.
   * @param cu
   * @return AST
   */
  public static CompilationUnit parse( ICompilationUnit cu, boolean resolveBindings )
  {
    // JLS3 covers Java 5 syntax such as annotations and generics. Unless resolveBindings is true,
    // every resolveBinding call on the returned tree yields null, which turns off most of the
    // lookups below.
    ASTParser parser = ASTParser.newParser( AST.JLS3 );
    parser.setSource( cu );
    parser.setResolveBindings( resolveBindings );
    // The source is a compilation unit, so createAST returns a CompilationUnit and the cast holds.
    // The null argument means no progress monitor.
    return (CompilationUnit) parser.createAST( null );
  }

  /**
   * Finds and returns the primary type in this CompilationUnit.
   * @param cuNode The CompilationUnit in question.
   * @return The primary type or <tt>null</tt> if none found.
   */
  public static TypeDeclaration getPrimaryType( CompilationUnit cuNode )
  {
    List types = cuNode.types();

    /* Find the primary type (the public class in the file) */
    for ( Object obj : types ) {
      // Enum and annotation type declarations are not TypeDeclaration nodes, so they are never
      // returned as the primary type.
      if ( ! (obj instanceof TypeDeclaration) )
        continue;
      TypeDeclaration type = (TypeDeclaration) obj;
      // The first public type in declaration order wins.
      if ( Modifier.isPublic( type.getModifiers() ) ) {
        return type;
      }
    }

    /* Appears there is no public class...let's take the first default
     * scoped class, if it exists */
    for ( Object obj : types ) {
      if ( ! (obj instanceof TypeDeclaration) )
        continue;
      TypeDeclaration type = (TypeDeclaration) obj;
      if ( type.getModifiers() == 0 )
      {
        return type;
      }
    }

    return null;
  }

  public static TypeDeclaration findInnerType( TypeDeclaration outerType, String name )
  {
    // Only direct member types are searched, by simple identifier; deeper nesting is not visited.
    for ( TypeDeclaration type : outerType.getTypes() ) {
      if ( type.getName().getIdentifier().equals( name ) )
        return type;
    }
    return null;
  }

  public static IAnnotationBinding findAnnotationMatch( IBinding parent, String type )
  {
    // The first annotation whose resolved type has exactly this qualified name wins. Annotations
    // whose type does not resolve are skipped.
    IAnnotationBinding[] annotations = parent.getAnnotations();
    for ( IAnnotationBinding ann : annotations ) 
    {
      ITypeBinding typeBinding = ann.getAnnotationType();
      if ( typeBinding!= null && type.equals( typeBinding.getQualifiedName() ) )
        return ann;
    }
    return null;
  }

  /**
   * Attempt to find the annotation of the given type from the given parent.
   * Method has logic to handle unresolved bindings.
   * @param parent
   * @param type
   * @return The annotation or <tt>null</tt> if not found.
   */
  public static Annotation findAnnotationMatch(BodyDeclaration parent, String type)
  {
    // The modifiers list mixes keyword Modifier nodes and Annotation nodes; only the annotations
    // are tested, and the first match is returned.
    List modifiers = parent.modifiers();
    for ( int i = 0; i < modifiers.size(); i++ )
    {
      IExtendedModifier modifier = (IExtendedModifier) modifiers.get( i );
      if ( modifier instanceof Annotation && 
          ReaderUtil.isAnnotationOfType( (Annotation) modifier, type ) )
        return (Annotation) modifier;
    }

    return null;
  }

  public static List<IAnnotationBinding> getAnnotationArrayMembers(
      IAnnotationBinding parent,
      String attrName,
      String memberType )
  {
    List<IAnnotationBinding> members = new ArrayList<IAnnotationBinding>();
    // Only pairs written in source are looked up, so a member left at its default value yields an
    // empty list.
    IMemberValuePairBinding mvp = getExpression( parent, attrName );
    if( mvp != null )
    {
      Object value = mvp.getValue();
      if( value != null )
      {
        // A non-null component type means the value is an array. A single annotation value that is
        // not wrapped in an array adds nothing. A null memberType accepts every annotation
        // element.
        Class componentType = value.getClass().getComponentType();
        if( componentType != null )
        {
          Object[] objArray = (Object[])value;
          for( Object obj : objArray )
          {
            if( obj instanceof IAnnotationBinding )
            {
              IAnnotationBinding member = (IAnnotationBinding)obj;
              if( memberType == null )
              {
                members.add( member );
              }
              else
              {
                ITypeBinding memberTypeBinding = member.getAnnotationType();
                if( memberTypeBinding!= null && memberTypeBinding.getQualifiedName().equals(  memberType ) )
                  members.add( member );
              }
            }
          }
        }
      }
    }
    return members;
  }

  /**
   * @param annotation
   * @return The resolved annotation type or <tt>null</tt> if it can not be
   *         resolved.
   */
  public static String getResolvedAnnotationType( Annotation annotation )
  {
    // Null when bindings were not requested or the annotation type cannot be resolved.
    IAnnotationBinding resolvedAnnotation = annotation.resolveAnnotationBinding();
    if ( resolvedAnnotation == null )
      return null;
    ITypeBinding annotationType = resolvedAnnotation.getAnnotationType();
    if ( annotationType == null )
      return null;
    return annotationType.getQualifiedName();
  }

  /**
   * Gets whether the passed in annotation <tt>type</tt> matches that
   * of the given annotation.
   * @param annotation An annotation to test.
   * @param type The type to match.
   * @return <tt>true</tt> when <tt>type</tt> matches <tt>annotation</tt>'s type.
   */
  public static boolean isAnnotationOfType( Annotation annotation, String type )
  {
    assert ( type != null );
    assert ( annotation != null );

    // Without a binding the name is compared as written, so @Foo matches only type "Foo", never
    // "p.Foo", while @p.Foo matches "p.Foo".
    String fqType = getResolvedAnnotationType( annotation );

    // if we cannot build a fully qualified name, try to match on the unqualified name.
    if ( fqType != null )
      return fqType.equals( type );
    else
      return annotation.getTypeName().getFullyQualifiedName().equals( type );
  }

  /**
   * Returns a list of expressions representing an annotation constant array
   * if the expression is an array.  However, if the expression is <i>not</i>
   * an array, but a single constant, a list with that expression this will be 
   * returned, so this function is safe to use regardless.
   * @param anno
   * @param name
   * @return an expression list
   */
  public static List<Expression> getExpressionArray( 
      NormalAnnotation anno, String name )
  {
    Expression annExpr = getExpression( anno, name );

    if( annExpr == null )
    {
      return Collections.emptyList();
    }

    // For an array initializer this is the node's live expressions list, so changing it changes
    // the tree.
    List<Expression> exprs = null;
    if ( annExpr.getNodeType() == ASTNode.ARRAY_INITIALIZER )
    {
      exprs = ( (ArrayInitializer) annExpr ).expressions();
    }
    else
    {
      // A single value becomes a one-element list, so a = "x" gives ["x"].
      exprs = new ArrayList<Expression>(1);
      exprs.add( annExpr );
    }
    return exprs;
  }

  /**
   * Get expression for the annotation 
   * @param anno
   * @param name
   * @return expression
   */
  public static Expression getExpression( NormalAnnotation anno, String name )
  {
    return getExpression( anno.values(), name );
  }

  /**
   * Get expression for the annotation defined by its list of expressions
   * @param exprs
   * @param name
   * @return expression
   */
  public static Expression getExpression( List<MemberValuePair> exprs, String name )
  {
    // Only pairs written in source appear here; omitted members and marker or single-member
    // annotations give null. The first pair with the identifier wins.
    for ( MemberValuePair pair : exprs )
    {
      if ( pair.getName().getIdentifier().equals( name ) )
        return pair.getValue();
    }
    return null;
  }

  /**
   * Return the toString() of an expression for an annotation constant
   * @param anno
   * @param name
   * @return expression as string
   */
  public static String getExpressionValue( IAnnotationBinding anno, String name )
  {
    IMemberValuePairBinding mvp = getExpression( anno, name );
    if(  mvp != null )
    {
      Object value = mvp.getValue();
      // The value is null when its binding cannot be resolved, e.g. a class literal of an unknown type.
      return value == null ? null : value.toString();
    }
    return null;
  }

  public static IMemberValuePairBinding getExpression( IAnnotationBinding anno, String name )
  {
    // Declared pairs only: a member left at its default value is not found.
    IMemberValuePairBinding[] mvps = anno.getDeclaredMemberValuePairs();
    for( IMemberValuePairBinding mvp : mvps )
    {
      if( name.equals( mvp.getName() ) )
      {
        return mvp;
      }
    }
    return null;
  }

  /**
   * Return the toString() of an expression for an annotation,
   * including any resolution of boolean or name expressions.
   * @param anno
   * @param name
   * @return expression as string
   */
  public static String getExpressionValue( NormalAnnotation anno, String name )
  {
    return getExpressionValue( anno.values(), name );
  }

  /**
   * Return the toString() of an expression for an annotation,
   * including any resolution of boolean or name expressions.
   * @param exprs
   * @param name
   * @return expression as string
   */
  public static String getExpressionValue( List<MemberValuePair> exprs, String name )
  {
    Expression value = getExpression( exprs, name );
    return getExpressionValue( value );
  }

  /**
   * Return the toString() of an expression for an annotation,
   * including any resolution of boolean or name expressions.
   * @param expr
   * @return expression as string
   */
  public static String getExpressionValue( Expression expr )
  {
    // A null or unhandled expression, such as a string concatenation or a nested annotation, falls
    // through to null.
    if ( expr instanceof StringLiteral )
    {
      try
      {
        // getLiteralValue throws IllegalArgumentException when the literal's escapes cannot be
        // decoded; the full AST is logged and null is returned.
        return ( (StringLiteral) expr ).getLiteralValue();
      }
      catch( IllegalArgumentException e )
      {
        LoggingService.logFatal( CommonAstPlugin.getDefault(), e, 
            "Got IllegalArgumentException with StringLiteral (CR271412): (" +
              expr + "); full AST:\n" + expr.getAST().toString() + "\n----- end ast log -----" );
        return null;
      }
    }
    else if ( expr instanceof BooleanLiteral )
    {
      return Boolean.toString( ( (BooleanLiteral) expr ).booleanValue() );
    }
    else if ( expr instanceof NumberLiteral )
    {
      // The token is returned as written, not normalized, so 0x10 gives "0x10" and 5L gives "5L".
      return ( (NumberLiteral) expr ).getToken();
    }
    else if ( expr instanceof Name )
    {
      // simpleName or qualified name
      Name name = (Name) expr;
      // A name is returned as written, not as the value of the constant it refers to:
      // Constants.MAX gives "Constants.MAX".
      return name.getFullyQualifiedName();
    }
    else if ( expr instanceof TypeLiteral )
    {
      TypeLiteral tl = ( (TypeLiteral) expr );
      Type t = tl.getType();
      // A class literal needs a binding; without one the method returns null.
      ITypeBinding b = t.resolveBinding();
      if ( b != null )
      {
        return b.getQualifiedName();
      }
    }
    return null;
  }

  /**
   * This method reads an annotation member as a boolean and caters for a missing annoation 
   * as well as annoation members having no value.
   * 
   * @param annotation
   * @param name
   * @param defaultValue
   * @return
   */
  public static boolean getBooleanExpressionValue( Annotation annotation, String name, boolean defaultValue )
  {
    // Marker and single-member annotations have no named pairs, so they always get the default.
    if ( ! ( annotation instanceof NormalAnnotation ) )
      return defaultValue;
    
    String s = getExpressionValue( ( (NormalAnnotation) annotation ).values(), name );
    
    // Boolean.valueOf is true only for "true", ignoring case. Any other non-null text, such as a
    // constant name, gives false rather than the default.
    return s == null ? defaultValue : Boolean.valueOf( s ).booleanValue();
  }

  /**
   * This method reads an annotation member as a boolean and caters for a missing annoation 
   * as well as annoation members having no value.
   * 
   * This method works on the member value pairs of the annotation directly.
   * 
   * @param exprs
   * @param name
   * @param defaultValue
   * @return
   */
  public static boolean getBooleanExpressionValue( List<MemberValuePair> exprs, String name, boolean defaultValue )
  {
    String s = getExpressionValue( exprs, name );
    
    return s == null ? defaultValue : Boolean.valueOf( s ).booleanValue();
  }

  /**
   * Get the String values for the specified attribute on the given annotation. The attribute must
   * be String literal or an array of String literals
   * @param ann - the annotation of interest
   * @param attrName - the name of the annotation attribute of interest
   * @return the list of string values for the annotation
   */ 
  public static List<String> getStringValues(Annotation ann, String attrName)
  {
    if (!(ann instanceof NormalAnnotation)) {
      return Collections.emptyList();
    }
    
    Expression expr = getExpression((NormalAnnotation) ann, attrName);
    if (expr == null) {
      return Collections.emptyList();
    }
    
    ArrayList<String> stringValues = new ArrayList<String>();
    // Array elements that are not string literals are dropped; any other kind of expression gives
    // an empty list.
    if (expr instanceof ArrayInitializer) {
      List values = ((ArrayInitializer) expr).expressions();

      for (int i = 0; i < values.size(); i++) {
        Object element = values.get(i);
        if (element instanceof StringLiteral) {
          stringValues.add(((StringLiteral) element).getLiteralValue());
        }
      }
    }
    else if (expr instanceof StringLiteral) {
      stringValues.add(((StringLiteral) expr).getLiteralValue());
    }

    return stringValues;
   }
  
  /**
   * Get the fully qualified type name (e.g. java.lang.Integer) for
   * specified simple type.  This method first checks to see whether
   * the type resolves; if it does not, this method then tries to
   * resolve the type using the logic contained in <code>ClassUtil.resolveType</code>.
   * 
   * @param type, the simple type of interest
   * @param icu, the ICompilationUnit for the simple type
   * 
   * @return fully qualified type name as a string; 
   *          <code>null</code> if resolution was not successful
   */
  public static String getFullyQualifiedType( SimpleType type, ICompilationUnit icu )
  {
     // A resolved binding wins. Its qualified name includes type arguments for a parameterized
     // type.
     ITypeBinding typeBinding = type.resolveBinding();
     if ( typeBinding != null ) {
        return typeBinding.getQualifiedName();
     }
     
     // type does not resolve, instead of using simple name
     // let's try to resolve it via ClassUtil.resolveType()
     String typeName = type.getName().getFullyQualifiedName();

     try {
        // The name goes on as written in source, simple or qualified. When assertions are enabled
        // a JavaModelException fails the assert; otherwise it is logged and null is returned.
        return ClassUtil.resolveType( typeName, icu );
     }
     catch ( JavaModelException e ) {
        LoggingService.logException( CommonAstPlugin.getDefault(), e, "Error resolving type: " + typeName );
      assert false: "Error resolving type: " + typeName;
        return null;
     } 
  }

  /**
   * Get the fully qualified type name (e.g. java.lang.Integer) for
   * specified method's i'th argument
   * 
   * @param method, the method declaration of interest
   * @param position, the method declaration argument position for the simple type (zero-based)
   * 
   * @return fully qualified type name as a string; 
   *          <code>null</code> if resolution was not successful
   */
  public static String getFullyQualifiedMethodArgumentType(
    MethodDeclaration method, int position)
  {
     List params = method.parameters();
     // Position is zero-based and must not be negative. An index past the last parameter, or a
     // type with no binding, gives null.
     if ( params.size() > position ) {
        SingleVariableDeclaration param = (SingleVariableDeclaration) params.get(position);
        Type type = param.getType();
     
        ITypeBinding typeBinding = type.resolveBinding();
        if ( typeBinding != null ) {
           return typeBinding.getQualifiedName();
        }
     }
     
     return null;
  }

  /**
   * Gets the {@link ASTNode} that is represented by the
   * {@link IJavaElement} in the {@link ListRewrite}.
   * @param element
   * @param rewrite
   * @return
   */
  public static ASTNode getASTNodeForJavaElement( IJavaElement element,
                                           ListRewrite rewrite )
  {
    // The rewritten list includes nodes inserted by the rewrite and leaves out removed ones. Newly
    // created nodes carry no bindings, so they never match.
    List<ASTNode> list = rewrite.getRewrittenList();

    IBinding binding = null;
    ASTNode node = null;

    nodes:
    for ( ASTNode n : list ) 
    {
      // Cast the type to IBinding.
      if ( n instanceof BodyDeclaration )
      {
        if ( n instanceof AbstractTypeDeclaration )
        {
          AbstractTypeDeclaration atd = (AbstractTypeDeclaration)n;
          binding = atd.resolveBinding();
        }
        else if( n instanceof AnnotationTypeMemberDeclaration )
        {
          AnnotationTypeMemberDeclaration atmd = (AnnotationTypeMemberDeclaration)n;
          binding = atmd.resolveBinding();
        }
        else if( n instanceof EnumConstantDeclaration )
        {
          EnumConstantDeclaration ecd = (EnumConstantDeclaration)n;
          binding = ecd.resolveVariable();
        }
        else if( n instanceof FieldDeclaration )
        {
          FieldDeclaration fd = (FieldDeclaration)n;
          // When a declaration holds several fragments, as in int a, b;, only the first fragment
          // whose binding resolves is compared.
          List<VariableDeclarationFragment> fragments = fd.fragments();
          for( VariableDeclarationFragment fragment : fragments )
          {
            binding = fragment.resolveBinding();
            if( binding != null )
              break;
          }
        }
        else if( n instanceof Initializer )
        {
          // TODO may need to handle this case too?
        }
        else if( n instanceof MethodDeclaration )
        {
          MethodDeclaration md = (MethodDeclaration)n;
          binding = md.resolveBinding();
        }
        else
        {
          // Here is an instance where there is a
          // type of BodyDeclaration not currently
          // handled by this method.  Add it here!
          assert( false ) : "There is an instance of BodyDeclaration we're not handling: " + n.getClass().getName();
        }

        if( binding == null )
          continue;

        IJavaElement e = binding.getJavaElement();
        // The node whose binding maps to an equal Java element is returned. The loop stops at the
        // first match, and null is returned if no node matches.
        if ( element.equals( e ) )
        {
          node = n;
          break nodes;
        }
      } // end if
    } // end for.

    return node;
  }
  
  /**
   * Returns the variable type of the given variable name. It searches up
   * the type hierarchy of the given <code>mainType</code> until it finds
   * the variable.
   * 
   * If the field can not be found, <tt>null</tt> is returned.
   * 
   * If the mainType cannot be resolved, <tt>null</tt> is returned as well.
   * 
   * @param mainType
   * @param fieldName
   * @return The fully qualified name of the field.
   */
  public static String getVariableType( TypeDeclaration mainType, String fieldName )
  {
    // Resolve our type binding.
    ITypeBinding typeBinding = mainType.resolveBinding();
    // Without bindings no field can be looked up, so the result is null.
    if (typeBinding == null)
    {
      // if the type binding comes back as null,
      // then the AST wasn't properly parsed or it
      // isn't on the class path.
      return null;
    }
    
    // The typeBinding will change as we move
    // through the type hierarchy.  Store
    // the main type binding for later use.
    ITypeBinding mainTypeBinding = typeBinding;
    
    // Store the package identifier for the
    // type binding.  We will use this to
    // ensure that attributes that have
    // default access (i.e., no access
    // keywords defined) are truly acccessible
    // by the mainType.
    IPackageBinding mainPkgBinding = typeBinding.getPackage();
    String mainPkg = mainPkgBinding.getName();

    // Object is the root class in Java.  We will
    // stop walking up the type hierarchy when we
    // see this type.
    ITypeBinding objectTypeBinding = 
        mainType.getAST().resolveWellKnownType( Object.class.getName() );

    // Walk up the hierarchy until we see the
    // Object class.
    while ( typeBinding != null && ! typeBinding.equals( objectTypeBinding ) )
    {
      // Get the package that the current type is a member of.
      IPackageBinding pkgBinding = typeBinding.getPackage();
      String pkg = pkgBinding.getName();

      // Find the variable in our current binding.  We are only allowed
      // to see variables that are protected, public, or default/package-
      // protected with respect to the variable.
      IVariableBinding[] vars = typeBinding.getDeclaredFields();
      for( IVariableBinding var : vars )
      {
        String name = var.getName();
        int modifiers = var.getModifiers();
        if( fieldName.equals( name ) )
        {
          // One special case to handle is whether
          // the field is also a superClass of our
          // mainType.  If so, then the field should
          // be treated the same as if it is defined
          // in the mainType.  Otherwise, we need to
          // verify that the variable is accessible.
          if( typeBinding != mainTypeBinding )
          {
            // Verify access.
            boolean visible = false;
            // From the same package every non-private field is visible. From another package only
            // protected and public fields are.
            if( mainPkg.equals( pkg ) )
            {
              visible = ! Modifier.isPrivate( modifiers );
            }
            else
            {
              visible = ( Modifier.isProtected( modifiers ) ||
                          Modifier.isPublic( modifiers ) );
            }
            if( visible == false )
            {
              // A matching field that is not visible ends the search. This follows Java hiding
              // rules: a private field in an intermediate superclass hides a same-named field
              // further up, so mainType inherits neither.
              return null;
            }
          }

          // We've found it!  Return the
          // variable type.
          ITypeBinding varType = var.getType();
          // The qualified name includes type arguments, so a List<String> field gives
          // "java.util.List<java.lang.String>".
          return varType == null ? null : varType.getQualifiedName();
        }
      }

      // Didn't find it.  Walk up the hierarchy
      // and check for the same variable name.
      typeBinding = typeBinding.getSuperclass();
    }

    return null;
  }
  
  /**
   * This method returns whether a field with the given name is declared in the given type.
   */
  public static boolean isFieldDeclared(String fieldIdentifier, ITypeBinding type)
  {
    assert fieldIdentifier != null;
    if(type == null)
    {
      return false;
    }
    // Only fields declared in the type itself count, not inherited ones. A null type gives false.
    IVariableBinding[] declarations = type.getDeclaredFields();
    for(IVariableBinding declaration : declarations)
    {
      if(fieldIdentifier.equals(declaration.getName()))
      {
        return true;
      }
    }
    return false;
  }
  
  /**
   * This method returns whether the given interface type is implemented in the given type.
   * This method will also check for indirect interface implementation.
   */
  public static boolean isInterfaceImplemented(String interfaceName, ITypeBinding type)
  {
    assert interfaceName != null;
    if(type == null)
    {
      return false;
    }
    // The search recurses through superinterfaces, then up the superclass chain, and ends when
    // getSuperclass returns null. A match is an exact qualified-name comparison.
    ITypeBinding[] bindings = type.getInterfaces();
    for(ITypeBinding binding : bindings)
    {
      // check the interface itself
      if(interfaceName.equals(binding.getQualifiedName()))
      {
        return true;
      }
      // check indirect implementations
      if(isInterfaceImplemented(interfaceName, binding))
      {
        return true;
      }
    }
    // check super types
    return isInterfaceImplemented(interfaceName, type.getSuperclass());
  }
  
  /**
   * Find a method by name and parameter type names in a type. This method
   * is not guaranteed to find the method. Not all type names
   * can be matched with a Java element type name. For example,
   * unresolved types in the current compilation unit are matched
   * with the type in the compilation unit. If nothing is found in
   * the class path with that name, there still is a chance the method
   * can wind up being found.
   * 
   * @param type Type on which to search for method
   * @param name Simple name of method
   * @param paramTypes List of parameter types (fully qualified names).
   * @return The method or <tt>null</tt> if not found.
   */
  public static IMethod findMethod( IType type, String name, List<String> paramTypes )
  {
    IMethod method = null;
    try
    {
      IMethod[] meths = type.getMethods();
      // The first method with this name and matching parameter types wins. A JavaModelException is
      // logged and gives null.
      for( IMethod imeth : meths )
      {
        if ( imeth.getElementName().equals( name ) &&
             doesMethodHaveParamTypes( type, imeth, paramTypes ) )
        {
          method = imeth;
          break;
        }
      }
    }
    catch( JavaModelException jme )
    {
      LoggingService.logException( CommonAstPlugin.getDefault(), jme );
    }
    return method;
  }

  private static boolean doesMethodHaveParamTypes( IType type, IMethod method, List<String> ctrlMethParamTypes )
  {
    String[] paramTypes = method.getParameterTypes();
    // Parameter counts must match before any type is compared.
    if ( paramTypes.length != ctrlMethParamTypes.size() )
      return false;
    for ( int i=0; i < paramTypes.length; i++ )
    {
      // Type signatures become source-like names, for example "QString;" becomes "String" and "I"
      // becomes "int". Primitive names are compared exactly as they are.
      String typeName = Signature.toString( paramTypes[ i ] );
      String controlTypeName = ctrlMethParamTypes.get( i );
      if ( ! ClassUtil.isPrimitiveType( typeName ) )
      {
        String resolvedTypeName = ClassUtil.resolveType( typeName, type );
        if ( resolvedTypeName == null )
        {
          // if it appears "controlTypeName" has a package, assume its full
          // qualified name and pull out the simple name.  errrrr, if its from a different
          // package it may be imported.  So this might not match.  But given we can't resolve
          // it ourselves, the best we can do is try our best.
          int dot = controlTypeName.lastIndexOf( '.' );
          // Only the part after the last dot is kept, so "java.util.Map" becomes "Map" and is
          // compared with the unresolved name as written.
          if ( dot > -1 )
          {
            controlTypeName = controlTypeName.substring( dot + 1 );
          }
        }
        else
        {
          typeName = resolvedTypeName;
        }
      }
      if ( ! typeName.equals( controlTypeName ) )
        return false;
    }
    return true;
  }
}
