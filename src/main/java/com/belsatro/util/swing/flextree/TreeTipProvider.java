package com.belsatro.util.swing.flextree;

import javax.swing.tree.TreePath;

/**
 * A {@link TreeModule} that is able to provide a tooltip for a {@link TreePath}. Multiple implementations of this interface can be
 * registered to have their tooltips merged into one.
 * 
 */
public interface TreeTipProvider extends TreeModule
{
	/**
	 * Return either the path's tooltip or <code>null</code>.
	 * <p>
	 * This string may contain HTML tags such as <code>&lt;br/&gt;</code>.
	 */
	public String getTooltip(final TreePath p);

}
