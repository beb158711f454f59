package com.belsatro.util.swing.flextree;

import ca.odell.glazedlists.impl.matchers.TrueMatcher;
import com.belsatro.util.swing.flextree.internal.FlexTreeInternal;
import com.belsatro.util.swing.flextree.internal.FlexTreeModel;
import com.belsatro.util.swing.flextree.internal.FlexTreeNode;

import javax.swing.tree.TreePath;

public class FlexTreeNavigator implements TreeNavigator
{

    private final FlexTreeModel model;
    private boolean wrapEnabled;

    /**
     * Creates a navigator on top of the given tree.
     * @param tree a {@code non-null} tree
     */
    public FlexTreeNavigator(final FlexibleTree tree)
    {
        model = FlexTreeInternal.get(tree).model;
    }

    /**
     * {@inheritDoc}
     *
     * @see com.belsatro.util.swing.flextree.TreeNavigator#next(javax.swing.tree.TreePath)
     */
    public TreePath next(final TreePath current)
    {
        final TreePath internal = model.toInternal(current);
        // A path the model cannot map yields null, even when wrapping is enabled.
        if (null == internal)
        {
            return null;
        }

        // TrueMatcher accepts every node, so the traversal visits every node rather than a
        // filtered subset.
        final FlexTreeNode internalNext = ((FlexTreeNode)internal.getLastPathComponent()).next(TrueMatcher.getInstance());
        if (null != internalNext)
        {
            return internalNext.getExternalPath();
        }
        else if (wrapEnabled && internal.getLastPathComponent() != model.getRoot())
        {
            // With wrapping, the search restarts from the root, so the result is the node
            // following the root, not the root itself; a root alone has none.
            return next(model.getRoot().getExternalPath());
        }
        return null;
    }

    /**
     * {@inheritDoc}
     *
     * @see com.belsatro.util.swing.flextree.TreeNavigator#previous(javax.swing.tree.TreePath)
     */
    public TreePath previous(final TreePath current)
    {
        final TreePath internal = model.toInternal(current);
        if (null == internal)
        {
            return null;
        }

        final FlexTreeNode internalPrevious = ((FlexTreeNode)internal.getLastPathComponent()).previous(TrueMatcher.<FlexTreeNode> getInstance());
        if (null != internalPrevious)
        {
            return internalPrevious.getExternalPath();
        }
        else if (wrapEnabled)
        {
            // The mirror of forward wrapping: the last node, the root's last descendant.
            return model.getRoot().lastDescendant().getExternalPath();
        }
        return null;
    }

    public boolean isWrapEnabled()
    {
        return wrapEnabled;
    }

    public void setWrapEnabled(boolean wrapEnabled)
    {
        this.wrapEnabled = wrapEnabled;
    }

}
