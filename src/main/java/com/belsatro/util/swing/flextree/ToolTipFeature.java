/*
 * Shows tooltips on the FlexibleTree's backing JTree by collecting what every TreeTipProvider
 * module returns for the node under the mouse. A mouse-motion handler tracks the path under the
 * cursor and recomputes the text only when that path changes. One result is set as it is; several
 * are joined as rows of an HTML table. Over empty space a tree-wide text is shown, set through
 * setTreeTooltip. install, setTreeTooltip and uninstall each check that they run on the event
 * dispatch thread.
 */
package com.belsatro.util.swing.flextree;

import com.belsatro.util.swing.TGASwingUtil;
import com.belsatro.util.swing.edt.CallOnEDT;
import com.belsatro.util.swing.flextree.internal.FlexTreeModel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.TreePath;

/**
 * This feature manages (multiple) tooltips for a tree. More than one {@link TreeTipProvider} may add its tooltip. If more than
 * one is applicable the tooltip contents will be merged using HTML.
 */
public class ToolTipFeature
{

	/**
	 * Example: the tips "A" and "B" become TABLE_HEAD + "A" + ROW_HEAD + "B" + TABLE_TAIL.
	 */
	private static final String TOOLTIP_TABLE_HEAD = "<html><table><tr><td>";
	private static final String TOOLTIP_ROW_HEAD = "</tr></td><tr><td>";
	private static final String TOOLTIP_TABLE_TAIL = "</tr></td></table></html>";

	private final FlexibleTree flextree;
	private final FlexTreeTooltipMouseHandler mouseHandler;

	private static final class FlexTreeTooltipMouseHandler extends MouseAdapter
	{
		private final FlexTreeModel backingModel;
		private final JTree backingTree;

		/**
		 * Starts as null, so the first move over empty space does not trigger a recomputation.
		 */
		private TreePath lastPath;

		/**
		 * Stays null until setTreeTooltip is called, which gives no tooltip over empty space.
		 */
		private String treeTooltipText;

		private FlexTreeTooltipMouseHandler(final FlexibleTree flextree)
		{
			this.backingModel = flextree.getModel();
			this.backingTree = flextree.getBackingTree();
		}

		void setTreeTooltip(final String treeTooltipText)
		{
			this.treeTooltipText = treeTooltipText;
		}

		@Override
		public void mouseMoved(final MouseEvent e)
		{
			final TreePath p = backingTree.getPathForLocation(e.getX(), e.getY());
			// Compared by reference. A new path object for the same node still triggers a
			// recomputation.
			if (p != lastPath)
			{
				lastPath = p;
				setToolTipForPath(p);
			}
		}

		/**
		 * Used in {@link #mouseMoved(MouseEvent)}.
		 */
		private void setToolTipForPath(TreePath p)
		{
			if (null == p)
			{
				backingTree.setToolTipText(treeTooltipText);
				return;
			}

			// Providers receive the path converted by the model's toExternal, not the backing
			// tree's own path.
			p = backingModel.toExternal(p);

			// firstToolTip holds the first non-null result. tmp is created only when a second one
			// arrives. Example: providers return "A", null, "B"; tmp becomes head+"A"+row+"B".
			// With only "A", plain "A" is set without HTML.
			String firstToolTip = null;
			StringBuilder tmp = null;
			for (TreeTipProvider provider : backingModel.getTreeModules(TreeTipProvider.class))
			{
				final String c = provider.getTooltip(p);
				if (null != c)
				{
					if (null != tmp)
						tmp.append(TOOLTIP_ROW_HEAD).append(c);
					else if (null != firstToolTip)
						tmp = new StringBuilder(TOOLTIP_TABLE_HEAD).append(firstToolTip).append(TOOLTIP_ROW_HEAD).append(c);
					else
						firstToolTip = c;
				}
			}
			if (null != tmp)
			{
				tmp.append(TOOLTIP_TABLE_TAIL);
				backingTree.setToolTipText(tmp.toString());
			} else
				backingTree.setToolTipText(firstToolTip);
		}

	}

	@CallOnEDT
	public static ToolTipFeature install(final FlexibleTree flextree)
	{
		TGASwingUtil.ensureEventDispatchThread();
		return new ToolTipFeature(flextree);
	}

	private ToolTipFeature(final FlexibleTree flextree)
	{
		this.flextree = flextree;
		mouseHandler = new FlexTreeTooltipMouseHandler(flextree);
		// Registering with the shared ToolTipManager makes the tree ask for and show the tooltip
		// text.
		flextree.getBackingTree().addMouseMotionListener(mouseHandler);
		ToolTipManager.sharedInstance().registerComponent(flextree.getBackingTree());
	}

	@CallOnEDT
	public void setTreeTooltip(final String treeTooltipText)
	{
		TGASwingUtil.ensureEventDispatchThread();
		mouseHandler.setTreeTooltip(treeTooltipText);
	}

	@CallOnEDT
	public void uninstall()
	{
		TGASwingUtil.ensureEventDispatchThread();
		flextree.getBackingTree().removeMouseMotionListener(mouseHandler);
		// Undoes both registrations made in the constructor.
		ToolTipManager.sharedInstance().unregisterComponent(flextree.getBackingTree());
	}
}
