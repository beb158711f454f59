package com.belsatro.util.swing.flextree;

import com.belsatro.util.swing.menu.ContributionContext;

import javax.swing.tree.TreePath;

/**
 * The context for {@link TreeContextMenuContributor}s.
 */
public interface TreeContributionContext extends ContributionContext
{
	/**
	 * @return the tree
	 */
	public FlexibleTree getTree();

	/**
	 * Retrieve a list of the currently selected elements or the empty list.
	 */
	public TreePath[] getSelectedPaths();

	/**
	 * @return the path under the mouse cursor or <code>null</code> if none.
	 */
	public TreePath getTargetPath();

}
