package com.belsatro.util.swing.flextree;

import ca.odell.glazedlists.EventList;
import com.belsatro.util.swing.action.Context;
import com.belsatro.util.swing.flextree.internal.FlexTreeCellRenderer;
import com.belsatro.util.swing.flextree.internal.FlexTreeInternal;
import com.belsatro.util.swing.flextree.internal.FlexTreeModel;
import com.belsatro.util.swing.flextree.internal.FlexTreeNode;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * 
 * Instances of {@link TreeContentProvider} and related or contributing interfaces can be used to populate this kind of
 * tree. To populate the tree, you have to {@link #setInput(Object) set some domain-specific input data} for the tree.
 * The tree then resolves this input data into top-level nodes and asks for children, text and icons for the data
 * objects.
 * <p>
 * Note that implementation of this class is not thread-safe. Even the preconfigured {@link TreeContentProvider} may not
 * handle obejcts from other threads properly.
 * 
 */
public class FlexibleTree extends JComponent implements Accessible, Scrollable
{
    private static final long serialVersionUID = 1L;

    private final JTree backingTree;
    private final List<TreeSelectionListener> selectionListeners;
    private final FlexTreeModel backingModel;
    private final Context context;

    public boolean stopEditing()
    {
        return backingTree.stopEditing();
    }

    public void startEditingAtPath(final TreePath path)
    {
        // Every public path method translates between external paths of domain objects and the
        // internal FlexTreeNode paths of the backing tree.
        backingTree.startEditingAtPath(backingModel.toInternal(path));
    }

    /**
     * Creates a new, empty tree. Content and label provisioning is delegated to the modules added later on. For
     * further information, check {@link #addModule(TreeModule)}.
     */
    public FlexibleTree()
    {
        this.setLayout(new BorderLayout());
        this.listenerList = new EventListenerList();
        backingModel = new FlexTreeModel();
        backingTree = new JTree(backingModel)
        {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean isPathEditable(final TreePath path)
            {
                return backingModel.isPathEditable(path);
            }

            @Override
            public String convertValueToText(final Object value, final boolean selected, final boolean expanded, final boolean leaf, final int row, final boolean hasFocus)
            {
                // The backing model is a FlexTreeModel, so every value passed here is a
                // FlexTreeNode. The fixed text is used only when the node supplies no editor
                // value.
                final String string = ((FlexTreeNode)value).getValueForEditor();
                if (null != string)
                    return string;

                return "A FlexTreeNode";
            }
        };
        final FlexTreeCellRenderer cellRenderer = new FlexTreeCellRenderer(backingModel);
        backingTree.setCellRenderer(cellRenderer);
        // The tree is editable as a whole, but isPathEditable above leaves the decision for each
        // path to the model.
        backingTree.setEditable(true);
        // When editing is interrupted, for example by a selection change, the edit is committed
        // instead of discarded.
        backingTree.setInvokesStopCellEditing(true);

        context = Context.install(this, Context.Children.NONE, Context.Ancestors.NONE);
        selectionListeners = new ArrayList<TreeSelectionListener>(5);
        backingTree.addTreeSelectionListener(new TreeSelectionListener()
        {
            public void valueChanged(final TreeSelectionEvent e)
            {
                // Paths without an external counterpart are skipped. Both the path and its last
                // element go into the context, so lookups by either one succeed.
                for (TreePath internalPath : e.getPaths())
                {
                    TreePath externalPath = backingModel.toExternal(internalPath);
                    if (null != externalPath)
                    {
                        if (e.isAddedPath(internalPath))
                        {
                            context.add(externalPath);
                            if (externalPath.getPathCount() > 0)
                                context.add(externalPath.getLastPathComponent());
                        }
                        else
                        {
                            context.remove(externalPath);
                            if (externalPath.getPathCount() > 0)
                                context.remove(externalPath.getLastPathComponent());
                        }
                    }
                }

                // The event is re-fired with external paths, so listeners of this tree never
                // receive internal nodes. The source stays the backing JTree.
                TreePath[] paths = e.getPaths();
                boolean[] isNew = new boolean[paths.length];
                for (int index = 0; index < paths.length; ++index)
                    isNew[index] = e.isAddedPath(index);
                TreeSelectionEvent event = new TreeSelectionEvent(e.getSource(),
                        backingModel.toExternal(paths),
                        isNew,
                        backingModel.toExternal(e.getOldLeadSelectionPath()),
                        backingModel.toExternal(e.getNewLeadSelectionPath()));

                // Listeners run in registration order, after the context above has been updated.
                for (TreeSelectionListener tsl : selectionListeners)
                {
                    tsl.valueChanged(event);
                }
            }
        });

        this.add(backingTree, BorderLayout.CENTER);

        // The registration lets FlexTreeInternal.get(tree), used for example by FlexTreeNavigator,
        // reach the model of this tree.
        FlexTreeInternal.register(this, backingModel, backingTree);
    }

    /**
     * Sets whether the root is visible.
     * 
     * @param rootVisible
     *            the rootVisible
     */
    public void setRootVisible(final boolean rootVisible)
    {
        backingTree.setRootVisible(rootVisible);
    }

    /**
     * Returns true if the root is visible.
     * 
     * @return the true if root is visible
     */
    public boolean isRootVisible()
    {
        return backingTree.isRootVisible();
    }

    public void setShowRootHandles(final boolean show)
    {
        backingTree.setShowsRootHandles(show);
    }

    public boolean isShowRootHandles()
    {
        return backingTree.getShowsRootHandles();
    }

    /**
     * Removes the given module from this tree.
     * 
     * @param module
     *            the module to be removed
     */
    public void removeModule(final TreeModule module)
    {
        backingModel.removeTreeModule(module);
    }

    /**
     * Adds the given module to this tree. The module will begin to resolve children for nodes that are exhibited by this
     * three. Due to different purposes for different modules the order of invocation of modules is equally to the order
     * they have been added to this tree.
     * 
     * @param module
     *            the module to be added
     * @exception IllegalArgumentException
     *                if null is provided as module
     */
    public void addModule(final TreeModule module)
    {
        if (module == null)
        {
            throw new IllegalArgumentException("module must not be null");
        }
        // Modules are invoked in the order they were added, so the order of calls matters.
        backingModel.addTreeModule(module);
    }

    /**
     * Returns the current input object for this tree
     * 
     * @return the input object, may be null
     */
    public Object getInput()
    {
        return backingModel.getInput();
    }

    /**
     * Sets the input object for this tree. Modules added to this tree will resolve the given input object into valid tree
     * nodes that it will display.
     * 
     * @param input
     *            the input object to display, may be null to cause the tree to remove all entries
     */
    public void setInput(final Object input)
    {
        // This is an identity comparison: setting the same instance again does not refresh, while
        // an equal but distinct instance rebuilds the tree.
        if (input == this.getInput())
            return;

        // Clearing first fires the deselection events while the old input is still in the model.
        this.clearSelection();
        backingModel.setInput(input);
    }

    /**
     * Adds the tree's path to its selection.
     * 
     * @param paths
     *            the paths to be selected
     */
    public void addSelectionPath(final TreePath paths)
    {
        backingTree.addSelectionPath(backingModel.toInternal(paths));
    }

    public void addSelectionPaths(final TreePath[] paths)
    {
        backingTree.addSelectionPaths(backingModel.toInternal(paths));
    }

    /**
     * Selects the tree's paths
     * 
     * @param paths
     *            the paths to be selected.
     */
    public void setSelectionPath(final TreePath paths)
    {
        backingTree.setSelectionPath(backingModel.toInternal(paths));
    }

    /**
     * Returns the tree's path that is natually the lead object for multi- selection.
     * 
     * @return the {@link TreePath} of the lead object, may be null if nothing is selected
     */
    public TreePath getLeadSelectionPath()
    {
        return backingModel.toExternal(backingTree.getLeadSelectionPath());
    }

    /**
     * Returns a single selected element only. This will return null if nothing is selected and if multiple items are
     * currently selected the first selected item will be returned.
     * 
     * @return the current selection path
     */
    public TreePath getSelectionPath()
    {
        return backingModel.toExternal(backingTree.getSelectionPath());
    }

    /**
     * Returns all of the currently selected items. This can be null if nothing is selected.
     * 
     * @return all of the currently selected
     */
    public TreePath[] getSelectionPaths()
    {
        // JTree returns null for an empty selection, and that null is passed on rather than an
        // empty array.
        final TreePath[] paths = backingTree.getSelectionPaths();
        if (paths != null)
        {
            return backingModel.toExternal(paths);
        }
        else
        {
            return null;
        }
    }

    /**
     * Removes the selection paths.
     * 
     * @param paths
     *            the selection path to be removed
     */
    public void removeSelectionPath(final TreePath paths)
    {
        backingTree.removeSelectionPath(backingModel.toInternal(paths));
    }

    public void removeSelectionPaths(final TreePath[] paths)
    {
        backingTree.removeSelectionPaths(backingModel.toInternal(paths));
    }

    /**
     * Scrolls the item identified so it is visible. The tree will attempt to scroll it until it is on the available view
     * port. If the parent path of the given item is collapsed the item can only be made visible by expanding its parent.
     * 
     * @param path
     *            the path to the item that should be scrolled to
     */
    public void scrollPathToVisible(final TreePath path)
    {
        backingTree.scrollPathToVisible(backingModel.toInternal(path));
    }

    @Override
    public void addKeyListener(final KeyListener l)
    {
        // Key listeners and focus requests are redirected to the backing tree because it is the
        // component that actually receives input.
        backingTree.addKeyListener(l);
    }

    @Override
    public synchronized void removeKeyListener(final KeyListener l)
    {
        backingTree.removeKeyListener(l);
    }

    /**
     * Adds a tree selection listener fired if a selection changes in this tree.
     * 
     * @param listener
     *            a tree selection listener
     */
    public void addTreeSelectionListener(final TreeSelectionListener listener)
    {
        selectionListeners.add(listener);
    }

    /**
     * Removes the given selection listener from this tree.
     * 
     * @param listener
     *            the listener to be removed
     */
    public void removeTreeSelectionListener(final TreeSelectionListener listener)
    {
        selectionListeners.remove(listener);
    }

    /**
     * Get the tree modules added to the tree, this may be empty but never null
     * 
     * @return an Unmodifiable list containing the tree modules
     */
    public EventList<TreeModule> getTreeModules()
    {
        return backingModel.getTreeModules();
    }

    @Override
    protected void processKeyEvent(final KeyEvent e)
    {
        super.processKeyEvent(e);
    };

    @Override
    public void requestFocus()
    {
        backingTree.requestFocus();
    }

    @Override
    public void grabFocus()
    {
        backingTree.grabFocus();
    }

    @Override
    public boolean requestFocusInWindow()
    {
        return backingTree.requestFocusInWindow();
    }

    /**
     * Returns all tree modules currently registered with this tree that are
     * possibly of the given subclass.
     * 
     * @param <T>
     *            the sub class of {@link TreeModule}
     * @param moduleClazz
     *            a sub class of {@link TreeModule}
     * @return the list of currently registered modules of this type
     */
    public <T extends TreeModule> List<T> getTreeModules(Class<T> moduleClazz)
    {
        return backingModel.getTreeModules(moduleClazz);
    }

    @Override
    public AccessibleContext getAccessibleContext()
    {
        // The accessible context is created lazily on first request and reused afterwards.
        if (accessibleContext == null)
        {
            accessibleContext = new AccessilbeFlexibleTree();
        }
        return accessibleContext;
    }

    public void expandPath(final TreePath path)
    {
        backingTree.expandPath(backingModel.toInternal(path));
    }

    public void collapsePath(final TreePath path)
    {
        backingTree.collapsePath(backingModel.toInternal(path));
    }

    public void expandRoot()
    {
        if (backingModel.getRoot() != null)
            backingTree.expandPath(backingModel.getRoot().getInternalPath());
    }

    public void collapseRoot()
    {
        if (backingModel.getRoot() != null)
            backingTree.collapsePath(backingModel.getRoot().getInternalPath());
    }

    public void expandAll()
    {
        // getRowCount is read again on each pass, so rows made visible by an expansion are
        // expanded later in the same loop.
        for (int i = 0; i < backingTree.getRowCount(); i++)
        {
            backingTree.expandRow(i);
        }
    }

    public void collapseAll()
    {
        // The loop runs backwards so that collapsing a row does not shift the indexes of rows not
        // yet visited; row 0 is collapsed last.
        for (int i = backingTree.getRowCount() - 1; i >= 0; i--)
        {
            backingTree.collapseRow(i);
        }
    }

    public void expandLevel(final int level)
    {
        // With a hidden root, row 0 is the first visible child, so only that subtree is processed.
        TreePath rootPath = backingTree.getPathForRow(0);
        if (rootPath != null)
        {
            expandLevel(level, rootPath);
        }
    }

    private void expandLevel(final int level, final TreePath path)
    {
        // Nodes whose path count is at most level are expanded. Level 2 expands the root and its
        // children, showing grandchildren; level 0 expands nothing.
        if (path.getPathCount() > level)
            return;
        // Nodes that are not TreeNodes are neither descended into nor expanded.
        if (path.getLastPathComponent() instanceof TreeNode)
        {
            TreeNode node = (TreeNode) path.getLastPathComponent();
            for (int i = 0; i < node.getChildCount(); i++)
            {
                expandLevel(level, path.pathByAddingChild(node.getChildAt(i)));
            }
            // Children are expanded before their parent.
            getBackingTree().expandPath(path);
        }
    }

    protected class AccessilbeFlexibleTree extends AccessibleJComponent
    {
        private static final long serialVersionUID = 1L;

        @Override
        public AccessibleRole getAccessibleRole()
        {
            return AccessibleRole.UNKNOWN;
        }
    }

    public void clearSelection()
    {
        this.backingTree.clearSelection();
    }

    /**
     * Locates the tree path to the displayed coordinate of the given x/y positon. The position of the tree is computed
     * by a pure distance approximation from one of the tree's exhibited leafs
     * 
     * @param x
     *            the x position within the requested path
     * @param y
     *            the y position within the requested path
     * @return the path of null if not found
     */
    public TreePath getPathForLocation(final int x, final int y)
    {
        // JTree returns the closest row even for points below the last row, so the result is null
        // only when the tree has no rows.
        return backingModel.toExternal(backingTree.getClosestPathForLocation(x, y));
    }

    /**
     * Checks if the given path is currently in selection
     * 
     * @param path
     *            the path
     * @return true if the given path is in the selection
     */
    public boolean isPathSelected(TreePath path)
    {
        return backingTree.isPathSelected(backingModel.toInternal(path));
    }

    /**
     * Returns the boundaries occupied by the given path in tree coordinates. If the path is not currently exhibited in
     * this tree null is returned
     * 
     * @param path
     *            the tree path which boundaries to be returned
     * @return the boundaries occupied by the path or null
     */
    public Rectangle getPathBounds(TreePath path)
    {
        return backingTree.getPathBounds(backingModel.toInternal(path));
    }

    /**
     * Returns the tree used internally for rendering the three.
     * 
     * @return the tree
     */
    protected JTree getBackingTree()
    {
        return backingTree;
    }

    FlexTreeModel getModel()
    {
        return backingModel;
    }

    /**
     * The root path of this tree, its last element is the same output that {@code getInput()} would return right now
     * 
     * @return the root path, null while the tree has no input
     */
    public TreePath getRootPath()
    {
        return null != getInput() ? new TreePath(getInput()) : null;
    }

    /**
     * Convenience method for selecting a list of paths in one step
     * 
     * @param paths the paths selected
     */
    public void setSelectionPaths(TreePath[] paths)
    {
        backingTree.setSelectionPaths(backingModel.toInternal(paths));
    }

    @Override
    public Dimension getPreferredScrollableViewportSize()
    {
        return backingTree.getPreferredScrollableViewportSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        return backingTree.getScrollableUnitIncrement(visibleRect, orientation, direction);
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        return backingTree.getScrollableBlockIncrement(visibleRect, orientation, direction);
    }

    @Override
    public boolean getScrollableTracksViewportWidth()
    {
        Container parent = this.getParent();
        if (null != parent && parent instanceof JViewport)
        {
            // The tree stretches to fill a wider viewport but keeps its preferred size, and
            // scrolls, when the viewport is narrower.
            return parent.getWidth() > this.getPreferredSize().width;
        }

        return false;
    }

    @Override
    public boolean getScrollableTracksViewportHeight()
    {
        Container parent = this.getParent();
        if (null != parent && parent instanceof JViewport)
        {
            return parent.getHeight() > this.getPreferredSize().height;
        }

        return false;
    }
}
