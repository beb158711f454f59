package com.belsatro.util.swing.flextree;

import javax.swing.tree.TreePath;

/**
 * A {@link TreeModule} that is able to provide a specific accessible name for a {@link TreePath}.
 */
public interface TreeAccessibleNameProvider extends TreeModule
{
	/**
	 * @return a string to set on the {@link AccessibleContext} of the given path. This may be <code>null</code>.
	 */
	String getAccessibleName(final TreePath p);
}
