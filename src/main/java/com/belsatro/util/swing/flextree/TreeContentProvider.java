package com.belsatro.util.swing.flextree;

import ca.odell.glazedlists.EventList;

import javax.swing.tree.TreePath;

/**
 * {@link TreeModule} that provides the content of the tree.
 * 
 */
public interface TreeContentProvider extends TreeModule
{

	/**
	 * @return the children for the tree element with the given {@link TreePath}. This may be <code>null</code> if the given node is a leaf.
	 */
	public EventList<?> getChildren(final TreePath p);

	/**
	 * @return Whether or not the given node has children.
	 */
	public boolean hasChildren(final TreePath p);

}
