package com.bea.workshop.common.ast;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;

/**
 * Encapsulates a context that is passed into code generators (and so forth)
 * that need access to these objects during the writing context.
 */
public class WriterContext
{
  private ICompilationUnit _iCompilationUnit;
  private boolean _commit;
  private ASTRewrite _astRewriter;
  private CompilationUnit _compilationUnit;

  /**
   * The context holds the given references and exposes them unchanged; nothing here applies or
   * commits the rewrite. The commit flag is only carried here for callers to read.
   */
  public WriterContext( ICompilationUnit icu, ASTRewrite rewrite, CompilationUnit cu, boolean commit )
  {
    _iCompilationUnit = icu;
    _astRewriter = rewrite;
    _compilationUnit = cu;
    _commit = commit;
  }

  public ICompilationUnit getICompilationUnit()
  {
    return _iCompilationUnit;
  }

  public ASTRewrite getASTRewrite()
  {
    return _astRewriter;
  }

  public CompilationUnit getCompilationUnit()
  {
    return _compilationUnit;
  }

  public boolean shouldCommit()
  {
    return _commit;
  }
}
