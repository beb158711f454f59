package com.belsatro.util.swing.flextree;

import javax.swing.tree.TreePath;

/**
 * An interface that is notified if a selection occurs in the tree.
 * 
 */
public interface TreeSelectionHandler extends TreeModule
{
	/**
	 * @param leadSelection - the given path is the lead selection
	 */
	public void pathSelected(final TreePath path, final FlexibleTree tree, boolean leadSelection);

	/**
	 * @param wasLeadSelection - the given path was the lead selection but no longer will be
	 */
	public void pathDeselected(final TreePath path, final FlexibleTree tree, boolean wasLeadSelection);
}
