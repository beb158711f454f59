package com.belsatro.util.swing.flextree;

import javax.swing.tree.TreePath;

/**
 * Like interface {@link TreeColumnProvider}, but with modification support. Instances can be added
 * as any other instance of {@link TreeModule} using a {@link FlexibleTree} instance. Editable tree
 * providers are treated equally to non-editable tree providers. If any module returns false for all
 * nodes addressed with <code>isCellEditable</code> for a column, the the column (as a whole) is not
 * editable.
 */
public interface EditableTreeColumnProvider extends TreeColumnProvider
{
    /**
     * See {@link javax.swing.table.TableModel#isCellEditable(int, int)}.
     * 
     * @see #getColumnCount()
     * @param path
     *            the path to the node to check for editability
     * @param columnId
     *            the id of the column to query the tree node for
     * @return <code>true</code> if the the provider supports modification of <code>path's</code>
     *         contents in the column <code>columnId</code>, else <code>false</code>
     */
    public boolean isCellEditable(TreePath path, String columnId);

    /**
     * See {@link javax.swing.table.TableModel#setValueAt(Object, int, int)}.
     * <p>
     * Note that this method is only called for nodes and columns which return <code>true</code> for a
     * {@link #isCellEditable(TreePath, String) isCellEditable} call. In all other cases, no update will take place.
     * </p>
     * 
     * @param newValue
     *            the value to be set on the addressed tree node
     * @param path
     *            the path to the node to set the new value for
     * @param columnId
     *            the id of the column to set the tree node for
     */
    public void setValueAt(TreePath path, String columnId, Object newValue);
}
