/*
 * Drives CheckBoxTree and RadioButtonTree with synthetic clicks and key presses on the event
 * dispatch thread, then checks the selected flag of the tree nodes and of the check box or radio
 * button that the cell renderer draws for them. Node holds the selected state the trees set, so
 * the test can read it directly. Each tree is shown in a packed frame before its rows are clicked,
 * and tearDown disposes those frames after every test.
 */
package com.belsatro.util.swing;

import static com.belsatro.util.swing.messaging.SwingTestSupport.findAll;
import static com.belsatro.util.swing.messaging.SwingTestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belsatro.util.swing.messaging.SwingTestSupport;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.junit.After;
import org.junit.Test;

public class SelectableTreesTest {

  /**
   * Always selectable; the anonymous subclass in the second test overrides isSelectable to return
   * false.
   */
  static class Node extends DefaultMutableTreeNode implements SelectableNode {
    boolean selected;

    Node(String name) {
      super(name);
    }

    public boolean isSelectable() {
      return true;
    }

    public boolean isSelected() {
      return selected;
    }

    public void setSelected(boolean b) {
      selected = b;
    }
  }

  @After
  public void tearDown() throws Exception {
    SwingTestSupport.disposeAllWindows();
  }

  static void clickRow(JTree tree, int row) {
    Rectangle r = tree.getRowBounds(row);
    // The click lands in the middle of the row's bounds and is dispatched straight to the tree, so
    // its listeners run before this returns; getRowBounds gives null for a row the tree does not
    // have.
    tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + r.width / 2, r.y + r.height / 2, 1,
        false, MouseEvent.BUTTON1));
  }

  static void show(JTree tree) {
    JFrame f = new JFrame();
    f.add(tree);
    f.pack();
    f.setVisible(true);
  }

  /** Clicks toggle the nodes; the radio tree keeps one selected node per level. */
  @Test
  public void selectableTrees() throws Exception {
    Node root = new Node("root"), a = new Node("a"), b = new Node("b");
    root.add(a);
    root.add(b);
    List<Object> states = new ArrayList<Object>();
    onEdt(() -> {
      CheckBoxTree checks = new CheckBoxTree(new DefaultTreeModel(root));
      show(checks);
      clickRow(checks, 1);
      clickRow(checks, 2);
      assertTrue(a.isSelected() && b.isSelected());
      // Renders a as an unselected, collapsed leaf at row 1, then searches the returned component
      // for the check box that mirrors a's state.
      Component cell = checks.getCellRenderer().getTreeCellRendererComponent(checks, a, false, false, true, 1, false);
      assertTrue(findAll(cell, JCheckBox.class).get(0).isSelected());
      clickRow(checks, 1);
      assertFalse(a.isSelected());

      RadioButtonTree radios = new RadioButtonTree(new DefaultTreeModel(root));
      // Collects the new value of every button-state change; the three actions below (select a,
      // select b by space, unselect b by clicking it again) yield true, true, false.
      radios.addPropertyChangeListener(RadioButtonTree.BUTTON_STATE_PROPERTY, e -> states.add(e.getNewValue()));
      show(radios);
      clickRow(radios, 1);
      assertTrue(a.isSelected());
      assertFalse(b.isSelected());
      cell = radios.getCellRenderer().getTreeCellRendererComponent(radios, a, false, false, true, 1, false);
      assertTrue(findAll(cell, JRadioButton.class).get(0).isSelected());
      // Space acts on the tree's selected row, so row 2 (b) is selected first; choosing b clears
      // a, keeping one selected node among root's children.
      radios.setSelectionRow(2);
      radios.dispatchEvent(new KeyEvent(radios, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SPACE, ' '));
      assertTrue(b.isSelected());
      assertFalse(a.isSelected());
      clickRow(radios, 2);
      assertFalse(b.isSelected());
    });
    assertEquals(List.of(true, true, false), states);
  }

  /** Fault: CheckBoxTree toggled a node that is not selectable, and shows no check box for it. */
  @Test
  public void checkBoxTreeLeavesUnselectableNodes() throws Exception {
    Node root = new Node("root"), fixed = new Node("fixed") {
      public boolean isSelectable() {
        return false;
      }
    };
    root.add(fixed);
    onEdt(() -> {
      CheckBoxTree checks = new CheckBoxTree(new DefaultTreeModel(root));
      show(checks);
      clickRow(checks, 1);
    });
    assertFalse(fixed.isSelected());
  }
}
