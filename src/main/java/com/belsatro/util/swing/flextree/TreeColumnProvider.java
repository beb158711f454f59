package com.belsatro.util.swing.flextree;

import java.util.List;

import javax.swing.tree.TreePath;

/**
 * A {@link TreeModule} that manages the columns of a tree.
 * 
 */
public interface TreeColumnProvider extends TreeModule
{
	/**
	 * @return an immutable list - must not be <code>null</code>
	 */
	public List<String> getColumnIDs();

	/**
	 * Called with the IDs returned by getColumnIDs.
	 */
	public String getColumnName(String columnId);

	public Class<?> getColumnClass(String columnId);

	/**
	 * Retrieve the value of a specific column for an element.
	 */
	public Object getValueAt(TreePath path, String columnId);
}
