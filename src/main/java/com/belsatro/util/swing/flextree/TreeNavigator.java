package com.belsatro.util.swing.flextree;

import javax.swing.tree.TreePath;

/**
 * Simple-as-possible navigation system for multi-typed trees and virtual trees.
 * <p>
 * Tries to simulate an inorder-transversal.
 * 
 */
public interface TreeNavigator
{
	/**
	 * Returns the path after current in the simulated traversal, or null when there is none.
	 */
	public TreePath next(final TreePath current);

	/**
	 * Returns the path before current, or null when there is none.
	 */
	public TreePath previous(final TreePath current);
}
