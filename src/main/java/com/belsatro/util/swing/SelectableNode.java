package com.belsatro.util.swing;

import javax.swing.tree.TreeNode;

/**
 * This interface is used to display selectable entries in a JTree option selection mechanism.
 */
public interface SelectableNode extends TreeNode
{
  /**
   * Tells weather this Node can be selected.
   * @return true is this node is selectable, false if selection isn't possible.
   */
  boolean isSelectable();

  /**
   * Tells weather this Node is selected or not.
   * @return true, if the Node is selected.
   */
  boolean isSelected();

  /**
   * Sets the selection state of this Node.
   */
  public void setSelected(boolean b);
}
