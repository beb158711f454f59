/*
 * Shows a JTree whose SelectableNode nodes carry a checked state that a mouse click flips. The
 * constructor's listener finds the node under the click, toggles its selected flag if it is
 * selectable, and tells the model the node changed so its row is redrawn. A renderer passed to
 * setCellRenderer is wrapped so that selectable nodes are drawn with a checkbox to the left of the
 * wrapped renderer's component.
 */
package com.belsatro.util.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A class to display tree with selectable nodes. Clicking a node toggles its selection.
 */
public class CheckBoxTree extends JTree {

	public CheckBoxTree(DefaultTreeModel model) {

		super(model);

		addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {

				// getPathForLocation returns null when the click hits no row, so clicks on empty
				// space do nothing.
				TreePath p = getPathForLocation(e.getX(), e.getY());

				if (p != null && p.getLastPathComponent() != null) {

					// Every node in the model must be a SelectableNode, or this throws
					// ClassCastException; clicks on nodes that are not selectable are ignored.
					SelectableNode node = (SelectableNode) p.getLastPathComponent();

					if (!node.isSelectable())
						return;

					// Flipping the flag alone repaints nothing; the nodeChanged call below makes
					// the model fire an event so the row is redrawn with the new box state.
					node.setSelected(!node.isSelected());

					((DefaultTreeModel) getModel()).nodeChanged((TreeNode) p.getLastPathComponent());

				}
			}
		});
	}

	private static class CheckBoxRenderDecorator implements TreeCellRenderer {

		private final TreeCellRenderer renderer;

		/**
		 * One checkbox and panel are shared by every row: the component a renderer returns is used
		 * for painting right away, so each call can reconfigure it.
		 */
		private JCheckBox box = new JCheckBox();
		private JPanel panel = new JPanel();

		public CheckBoxRenderDecorator(TreeCellRenderer parentRenderer) {

			renderer = parentRenderer;

			box.setText("");
			box.setOpaque(false);

			panel.setLayout(new BorderLayout());
			panel.setOpaque(false);
		}

		public Component getTreeCellRendererComponent(
												 JTree tree,
												 Object value,
												 boolean selected,
												 boolean expanded,
												 boolean leaf,
												 int row,
												 boolean hasFocus) {

			Component c = renderer.getTreeCellRendererComponent(
														 tree,
														 value,
														 selected,
														 expanded,
														 leaf,
														 row,
														 hasFocus);

			if (value instanceof SelectableNode && ((SelectableNode) value).isSelectable()) {

				box.setSelected(((SelectableNode) value).isSelected());

				// The panel still holds the previous row's components, so it is emptied before the
				// checkbox and this row's component are added.
				panel.removeAll();
				panel.add(box, BorderLayout.WEST);
				panel.add(c, BorderLayout.EAST);

				c = panel;
			}

			return c;
		}
	}

	/**
	 * Every renderer installed through this method is decorated, so callers pass the plain
	 * renderer and get checkbox drawing added.
	 */
	public void setCellRenderer(TreeCellRenderer r) {

		super.setCellRenderer(new CheckBoxRenderDecorator(r));
	}
}
