/*
 * Forwards selection changes of a FlexibleTree to each TreeSelectionHandler module the tree
 * returns, turning every added or removed path of an event into a pathSelected or pathDeselected
 * call. The constructor creates the listener and registers it at once. The instance returned by
 * install must be kept, because uninstall removes that same listener object.
 */
package com.belsatro.util.swing.flextree;

import java.util.List;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * This feature wires up the {@link TreeSelectionListener}s with the {@link TreeSelectionHandler} of a {@link FlexibleTree}.
 */
public class SelectionHandlerFeature
{
	private final FlexibleTree flextree;
	private final TreeSelectionListener selectionListener;

	/**
	 * Install the feature into an existing tree.
	 */
	public static SelectionHandlerFeature install(FlexibleTree flextree)
	{
		return new SelectionHandlerFeature(flextree);
	}

	/**
	 * Creates a new instance.
	 */
	private SelectionHandlerFeature(final FlexibleTree flextree)
	{
		this.flextree = flextree;
		this.selectionListener = new TreeSelectionListener()
		{
			@Override
			public void valueChanged(TreeSelectionEvent e)
			{
				// Handlers are looked up again on every event, so modules added or removed later
				// take part in the next selection change.
				List<TreeSelectionHandler> selectionHandler = flextree.getTreeModules(TreeSelectionHandler.class);
				TreePath[] paths = e.getPaths();
				TreePath oldLSP = e.getOldLeadSelectionPath();
				TreePath newLSP = e.getNewLeadSelectionPath();
				
				for (int i = 0; i < paths.length; ++i)
				{
					TreePath path = paths[i];
					// Null entries in the event's path array are skipped, so handlers never
					// receive a null path.
					if (null == path) continue;
					if (e.isAddedPath(i))
					{
						for (TreeSelectionHandler handler : selectionHandler)
						{
							// The lead flag uses reference identity, not equals. It is true only
							// if this array entry is the very object the event reports as the new
							// lead path.
							handler.pathSelected(path, flextree, path == newLSP);
						}
					} else
					{
						for (TreeSelectionHandler handler : selectionHandler)
						{
							// For removed paths the same identity check is made against the old
							// lead path. This tells a handler that the path was the lead before
							// this change.
							handler.pathDeselected(path, flextree, path == oldLSP);
						}
					}
				}
			}
		};

		flextree.addTreeSelectionListener(selectionListener);
	}

	/**
	 * Uninstall the feature.
	 */
	public void uninstall()
	{
		flextree.removeTreeSelectionListener(selectionListener);
	}
}
