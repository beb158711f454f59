package com.belsatro.util.swing.flextree;

import javax.swing.Icon;
import javax.swing.tree.TreePath;

/**
 * {@link TreeModule} that provides the icons of the tree.
 * 
 */
public interface TreeIconProvider extends TreeModule
{
	/**
	 * @return an {@link Icon} to display next to to the label of the given {@link TreePath}.
	 */
	public Icon getIcon(final TreePath p);
}
