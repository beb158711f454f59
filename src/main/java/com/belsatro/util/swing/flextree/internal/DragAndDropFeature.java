/*
 * Turns on drag and drop for a FlexibleTree's backing JTree with a FlexTreeTransferHandler built
 * from the tree's internal model. uninstall disables dragging and removes the handler.
 */
package com.belsatro.util.swing.flextree.internal;

import com.belsatro.util.swing.flextree.FlexibleTree;

import javax.swing.DropMode;

public class DragAndDropFeature
{
	private FlexTreeInternal fti;

	public static DragAndDropFeature install(FlexibleTree tree)
	{
		return new DragAndDropFeature(tree);
	}

	public DragAndDropFeature(FlexibleTree tree)
	{
		fti = FlexTreeInternal.get(tree);
		fti.backingTree.setTransferHandler(new FlexTreeTransferHandler(fti.model, fti.backingTree, tree));
		fti.backingTree.setDragEnabled(true);
		// ON_OR_INSERT lets a drop target either a node itself or a position between nodes.
		fti.backingTree.setDropMode(DropMode.ON_OR_INSERT);
	}

	public void uninstall()
	{
		fti.backingTree.setDragEnabled(false);
		fti.backingTree.setTransferHandler(null);
	}

}
