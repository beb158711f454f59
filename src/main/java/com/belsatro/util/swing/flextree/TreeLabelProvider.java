package com.belsatro.util.swing.flextree;

import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;
import javax.swing.tree.TreePath;

/**
 * A {@link TreeModule} that provides the labels of the tree.
 * 
 */
public interface TreeLabelProvider extends TreeModule
{

	/**
	 * Updates the label.
	 */
	public void updateLabel(final TreePath p, final StyledDocument doc) throws BadLocationException;
}
