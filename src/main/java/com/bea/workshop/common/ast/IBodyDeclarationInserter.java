/*
 * Decides where a new body declaration goes in a ListRewrite, either next to a given sibling or by
 * scanning the rewritten list for nodes of a chosen kind. ReferenceNodeInserter places the node
 * before or after a stored AST sibling. ReferenceElementInserter first resolves a Java element to
 * that sibling through ReaderUtil. MethodInserter, FieldInserter and DefaultNodeInserter pick an
 * anchor node by node type and fall back to the start or end of the list.
 */
package com.bea.workshop.common.ast;

import java.util.List;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.rewrite.ListRewrite;

public interface IBodyDeclarationInserter {
	public void insert(ListRewrite listRewrite, ASTNode nodeToInsert);

	public class ReferenceNodeInserter implements IBodyDeclarationInserter {

		public enum RelativeLocation {
			BEFORE, AFTER
		};

		protected ASTNode _astNodeSibling;
		protected RelativeLocation _location;

		protected ReferenceNodeInserter() {
			// For internal use
		}

		public ReferenceNodeInserter(ASTNode sibling, RelativeLocation location) {
			_astNodeSibling = sibling;
			_location = location;
		}

		/**
		 * With no sibling, BEFORE means the start of the list and AFTER means the end; a null
		 * location inserts nothing in either branch.
		 */
		public void insert(ListRewrite listRewrite, ASTNode nodeToInsert) {
			if (_astNodeSibling == null) {
				if (_location == RelativeLocation.BEFORE) {
					listRewrite.insertFirst(nodeToInsert, null);
				} else if (_location == RelativeLocation.AFTER) {
					listRewrite.insertLast(nodeToInsert, null);
				}
			} else {
				if (_location == RelativeLocation.BEFORE) {
					listRewrite.insertBefore(nodeToInsert, _astNodeSibling,
							null);
				} else if (_location == RelativeLocation.AFTER) {
					listRewrite.insertAfter(nodeToInsert, _astNodeSibling, null);
				}
			}
		}
	}

	public class ReferenceElementInserter extends ReferenceNodeInserter {

		private IJavaElement _javaElementSibling;

		public ReferenceElementInserter(IJavaElement sibling, RelativeLocation location) {
			_javaElementSibling = sibling;
			_location = location;
		}

		@Override
		public void insert(ListRewrite listRewrite, ASTNode nodeToInsert) {
			// The sibling is resolved again on every call and overwrites the inherited field, so
			// the state of an earlier call does not carry over.
			_astNodeSibling = ReaderUtil.getASTNodeForJavaElement(
					_javaElementSibling, listRewrite);

			if (_astNodeSibling != null) {
				// due to unapplied rewrites, it's possible that the reference
				// node is actually not in the rewritten list.
				if (!listRewrite.getRewrittenList().contains(_astNodeSibling)) {
					// Clearing the sibling makes the inherited insert fall back to the first or
					// last position, according to the location.
					_astNodeSibling = null;
				}
			}

			super.insert(listRewrite, nodeToInsert);
		}
	}

	abstract class AbstractASTNodeInserter implements IBodyDeclarationInserter {
		/**
		 * Scans the whole list and keeps the last match, or returns null when no node has that
		 * type.
		 */
		protected ASTNode findLastNode(List<ASTNode> body, int nodeType) {
			ASTNode match = null;
			for (ASTNode node : body) {
				if (node.getNodeType() == nodeType) {
					match = node;
				}
			}
			return match;
		}
		
		protected ASTNode findFirstNode(List<ASTNode> body, int nodeType) {
			for (ASTNode node : body) {
				if (node.getNodeType() == nodeType) {
					return node;
				}
			}
			return null;
		}

	}

	class MethodInserter extends AbstractASTNodeInserter {
		public void insert(ListRewrite listRewrite, ASTNode nodeToInsert) {
			List<ASTNode> body = listRewrite.getRewrittenList();
			// Tries three places in turn: after the last method, then before the first nested
			// type, then at the end. For a body of [field, type], the node goes before the type.
			ASTNode sibling = findLastNode(body, ASTNode.METHOD_DECLARATION);
			if (sibling != null) {
				listRewrite.insertAfter(nodeToInsert, sibling, null);
			} else {
				sibling = findFirstNode(body, ASTNode.TYPE_DECLARATION);
				if (sibling != null) {
					listRewrite.insertBefore(nodeToInsert, sibling, null);
				} else {
					listRewrite.insertLast(nodeToInsert, null);
				}				
			}
		}
	}

	
	class FieldInserter extends AbstractASTNodeInserter {
		public void insert(ListRewrite listRewrite, ASTNode nodeToInsert) {
			List<ASTNode> body = listRewrite.getRewrittenList();
			ASTNode sibling = findLastNode(body, ASTNode.FIELD_DECLARATION);
			if (sibling != null) {
				listRewrite.insertAfter(nodeToInsert, sibling, null);
			} else {
				// With no fields yet, the new field goes ahead of every other member.
				listRewrite.insertFirst(nodeToInsert, null);
			}
		}
	}
	
	class DefaultNodeInserter extends AbstractASTNodeInserter {
		public void insert(ListRewrite listRewrite, ASTNode nodeToInsert) {
			List<ASTNode> body = listRewrite.getRewrittenList();
			// Groups the node with others of its own node type, placing it after the last one
			// found.
			ASTNode sibling = findLastNode(body, nodeToInsert.getNodeType());
			if (sibling != null) {
				listRewrite.insertAfter(nodeToInsert, sibling, null);
			} else {
				listRewrite.insertLast(nodeToInsert, null);
			}
		}
	}	
}
