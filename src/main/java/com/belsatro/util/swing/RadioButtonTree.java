package com.belsatro.util.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A JTree variant that displays selectable nodes as RadioButtons (or at least the selection state that they hold there).
 * 
 * @see SelectableNode
 */
public class RadioButtonTree extends JTree
{
  /**
   * Property fired after each toggle, carrying the toggled node's old and new selection state.
   */
  public static final String BUTTON_STATE_PROPERTY = "ButtonValue";

  /**
   * Creates a new RadioButtonTree for the given TreeModel.
   */
  public RadioButtonTree(DefaultTreeModel model)
  {
    super(model);
    
    addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        // A click outside any row yields a null path, which toggleRadioButton ignores.
        TreePath p = getPathForLocation(e.getX(), e.getY());
        toggleRadioButton(p);
      }
    });
    
    addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent e)
      {
        // Keyboard toggling needs exactly one selected row. Consuming the event keeps the tree's
        // own key bindings from also acting on Space or Enter.
        if (  (e.getKeyCode() == KeyEvent.VK_SPACE || e.getKeyCode() == KeyEvent.VK_ENTER)
            && getSelectionCount() == 1)
        {
          toggleRadioButton(getSelectionPath());
          e.consume();
        }
      }
    });
  }

  /**
   * Toggles the selection state of the node at the given path.
   */
  private void toggleRadioButton(TreePath path)
  {
    // clicks outside of any node yield no path
    if (null == path)
      return;
    Object lastPathComponent = path.getLastPathComponent();
    if (lastPathComponent != null)
    {
      if (lastPathComponent instanceof SelectableNode)
      {
        // Clicks and keys on non-selectable nodes are ignored.
        if (((SelectableNode)lastPathComponent).isSelectable())
        {
          SelectableNode node = (SelectableNode) lastPathComponent;
          boolean wasSelected = node.isSelected();
          // A selected node can be clicked off, so unlike a plain radio group a level can end with
          // nothing selected.
          node.setSelected(!wasSelected);
          
          ((DefaultTreeModel) this.getModel()).nodeChanged(node);
          
          // for rb behaviour: deselect all others on the same level
          if (!wasSelected)
          {
            TreeNode parent = node.getParent();
            if (null != parent)
            {
              // Clears every other selected SelectableNode under the same parent only; deeper
              // levels are untouched. Each change is reported so that row repaints.
              for (int childIndex = parent.getChildCount() - 1; childIndex >= 0; childIndex--)
              {
                TreeNode child = parent.getChildAt(childIndex);
                if (child instanceof SelectableNode && child != node && ((SelectableNode) child).isSelected())
                {
                  ((SelectableNode) child).setSelected(false);
                  // fire another change
                  ((DefaultTreeModel) this.getModel()).nodeChanged(child);
                }
              }
            }
          }
          
          // Fired once, for the toggled node only. Siblings that were cleared fire no property
          // change.
          firePropertyChange(BUTTON_STATE_PROPERTY, wasSelected, !wasSelected);
        }
      }
    }
  }

  /**
   * This class is a a decorator for a {@link javax.swing.tree.TreeCellRenderer} for JTrees.
   * It ensures that JTree cells associated with nodes of type {@link SelectableNode} get rendered
   * with additional RadioButtons on the left - indicating the entries state.
   */
  private static class RadioButtonRenderDecorator implements TreeCellRenderer
  {
    /**
     * The wrapped renderer builds the cell; this decorator only puts a radio button in front of
     * selectable nodes.
     */
    private final TreeCellRenderer renderer;
    private JRadioButton button;
    private JPanel panel;

    /**
     * Creates a RadioButtonRenderDecorator that will - creating radio buttons 
     * on the left side - decorate the given parent renderer.
     */
    public RadioButtonRenderDecorator(TreeCellRenderer parentRenderer)
    {
      // A single button and panel are reused for every cell, so their state is reset on each call.
      this.button = new JRadioButton();
      this.panel = new JPanel();
      this.renderer = parentRenderer;
      
      // button configuration
      this.button.setText("");
      // Non-opaque so the tree background shows through behind the button.
      this.button.setOpaque(false);
      
      // panel configuration
      this.panel.setLayout(new BorderLayout());
      this.panel.setOpaque(false);
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object,
     *      boolean, boolean, boolean, int, boolean)
     */
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
        boolean hasFocus)
    {
      Component c = renderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
      
      if (value instanceof SelectableNode)
      {
        if (((SelectableNode) value).isSelectable())
        {
          button.setSelected(((SelectableNode) value).isSelected());
          
          // The shared panel still holds the previous cell's component and must be emptied first.
          panel.removeAll();
          panel.add(button, BorderLayout.WEST);
          panel.add(c, BorderLayout.EAST);
          
          c = panel;
        }
      }
      
      // For non-selectable or non-SelectableNode values, the wrapped renderer's component is
      // returned unchanged.
      return c;
    }
  }
  
  /*
   * (non-Javadoc)
   * @see javax.swing.JTree#setCellRenderer(javax.swing.tree.TreeCellRenderer)
   */
  public void setCellRenderer(TreeCellRenderer renderer)
  {
    // Every renderer passed in is wrapped, so getCellRenderer returns the decorator, not the
    // renderer that was given.
    super.setCellRenderer(new RadioButtonRenderDecorator(renderer));
  }

}
