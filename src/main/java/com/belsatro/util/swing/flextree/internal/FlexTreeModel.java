package com.belsatro.util.swing.flextree.internal;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;
import com.belsatro.util.swing.TGASwingUtil;
import com.belsatro.util.swing.flextree.TreeModule;
import com.belsatro.util.swing.internal.glazedlists.SwingThreadProxyEventList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A TreeModel for a FlexibleTree.
 * 
 */
public final class FlexTreeModel implements TreeModel
{
  /**
   * All tree modules.
   */
  private final EventList<TreeModule> treeModules;

  /**
   * All tree modules sorted by implemented interfaces.
   */
  private final Map<Class<? extends TreeModule>, List<TreeModule>> modulesByInterface;

  /**
   * The root node.
   */
  private FlexTreeNode root;

  /**
   * The list of change listeners.
   */
  private final EventListenerList listenerList = new EventListenerList();

  /**
   * Creates an empty model without input.
   */
  public FlexTreeModel()
  {
    this.treeModules = new SwingThreadProxyEventList<TreeModule>(
        new BasicEventList<TreeModule>());
    this.modulesByInterface = new HashMap<Class<? extends TreeModule>, List<TreeModule>>();

    // Start tracking the tree modules.
    this.treeModules.addListEventListener(new ListEventListener<TreeModule>()
    {
      // The index is rebuilt before the root hears about module changes, so the nodes and
      // renderings made during root.moduleListChanged already see the new modules.
      public void listChanged(ListEvent<TreeModule> listChanges)
      {
        updateModuleIndex();

        if (null != root)
        {
          root.moduleListChanged(listChanges);
          // every built row is measured again, also when the module only labels or decorates
          root.refreshDescendants(null, true, null);
          root.refreshNode();
        }
      }

      /**
       * Update the module index.
       */
      protected void updateModuleIndex()
      {
        // The index is rebuilt from scratch on every change.
        modulesByInterface.clear();

        for (final TreeModule module : treeModules)
        {
          index(module, module.getClass());
        }
      }

      /**
       * Index from the given node.
       * 
       * @param module
       * @param moduleClass
       */
      protected void index(TreeModule module, Class<?> moduleClass)
      {
        // Recurses over the class, its interfaces and its superclass. A module is listed under
        // every type on that walk that extends TreeModule, except TreeModule itself. The walk
        // stops at null, at TreeModule, and at types outside the TreeModule hierarchy such as
        // Object.
        if (null == moduleClass)
        {
          return;
        }

        if (moduleClass == TreeModule.class
            || !TreeModule.class.isAssignableFrom(moduleClass))
        {
          return;
        }

        List<TreeModule> list = modulesByInterface.get(moduleClass);

        if (null == list)
        {
          list = new ArrayList<TreeModule>(2);
          modulesByInterface.put(
              (Class<? extends TreeModule>) moduleClass, list);
        }

        // The same interface can be reached along several paths, so a module is added to a list
        // only once.
        if (!list.contains(module))
        {
          list.add(module);
        }

        for (final Class<?> clazz : moduleClass.getInterfaces())
        {
          index(module, clazz);
        }

        index(module, moduleClass.getSuperclass());
      }
    });
  }

  /**
   * Removes a tree model listener.
   */
  @Override
  public void removeTreeModelListener(TreeModelListener listener)
  {
    listenerList.remove(TreeModelListener.class, listener);
  }

  /**
   * @return all tree modules for this tree.
   */
  public EventList<TreeModule> getTreeModules()
  {
    return this.treeModules;
  }

  /**
   * @return all tree modules for this tree.
   * @param clazz
   */
  public <T extends TreeModule> List<T> getTreeModules(
      Class<T> clazz)
  {
    // SuppressWarnings is ok here as we only put items which apply for
    // the given class in the list.
    @SuppressWarnings("unchecked")
    final List<T> result = (List<T>) this.modulesByInterface
        .get(clazz);

    // Unknown types yield an empty list. The returned list is the index's own, so callers must not
    // modify it, and a later module change builds new lists rather than updating this one.
    return null != result ? result : Collections.<T> emptyList();
  }

  @Override
  public boolean isLeaf(Object node)
  {
    final FlexTreeNode treeNode = (FlexTreeNode) node;
    return treeNode.isLeaf();
  }

  /**
   * Returns the root node of the tree
   * 
   * @return The root.
   */
  @Override
  public FlexTreeNode getRoot()
  {
    return root;
  }

  @Override
  public int getIndexOfChild(Object parent, Object child)
  {
    final FlexTreeNode node = (FlexTreeNode) parent;
    return node.getIndex((TreeNode) child);
  }

  @Override
  public int getChildCount(Object parent)
  {
    final FlexTreeNode node = (FlexTreeNode) parent;
    return node.getChildCount();
  }

  @Override
  public FlexTreeNode getChild(Object parent, int index)
  {
    final FlexTreeNode parentNode = (FlexTreeNode) parent;
    return parentNode.getChildAt(index);
  }

  /**
   * @see javax.swing.tree.TreeModel#addTreeModelListener(javax.swing.event.TreeModelListener)
   */
  public void addTreeModelListener(TreeModelListener listener)
  {
    listenerList.add(TreeModelListener.class, listener);
  }

  /**
   * @see java.lang.Object#finalize()
   */
  protected void finalize() throws Throwable
  {
    // On collection, a root that is still set is disposed.
    if (this.root != null)
    {
      this.root.dispose();
      this.root = null;
    }

    super.finalize();
  }

  /**
   * Sets the objects which the tree represents.
   * 
   * @param object
   */
  public void setInput(Object object)
  {
    // Must run on the event dispatch thread. The old root is disposed before the new one is built.
    // Null input leaves no root and fires with a null path.
    TGASwingUtil.ensureEventDispatchThread();

    if (this.root != null)
    {
      this.root.dispose();
      this.root = null;
    }

    if (object != null)
    {
      this.root = new FlexTreeNode(this, null, object);
      this.root.init();
    }
    else
    {
      this.root = null;
    }

    fireStructureChanged(this.root != null ? this.root.getInternalPath()
        : null);
  }

  /**
   * @return the currently set object.
   */
  public Object getInput()
  {
    return null != root ? root.getContent() : null;
  }

  public void addTreeModule(final TreeModule module)
  {
    // The list is only mutated under its write lock.
    this.treeModules.getReadWriteLock().writeLock().lock();
    try
    {
      this.treeModules.add(module);
    }
    finally
    {
      this.treeModules.getReadWriteLock().writeLock().unlock();
    }
  }

  /**
   * The tree structure changed. All listeners will be informed.
   * <p>
   * Note that the method can only be called on the event dispatch thread.
   * </p>
   * 
   * @param path
   *          Path to the root of the updated tree.
   */
  public void fireStructureChanged(final TreePath path)
  {
    TGASwingUtil.ensureEventDispatchThread();

    // The listener array is a snapshot, so listeners added or removed during dispatch do not
    // affect this round.
    final TreeModelListener[] listeners = listenerList
        .getListeners(TreeModelListener.class);

    // The event path is always just the root, or null when there is no root.
    final TreeModelEvent event = new TreeModelEvent(this,
        null != this.root ? new TreePath(this.root) : null);

    for (final TreeModelListener treeModelListener : listeners)
    {
      treeModelListener.treeStructureChanged(event);
    }
  }

  public void fireTreeNodesInserted(final TreePath path,
      final int[] childIndices, final Object[] children)
  {
    TGASwingUtil.ensureEventDispatchThread();

    final TreeModelListener[] listeners = listenerList
        .getListeners(TreeModelListener.class);

    final TreeModelEvent event = new TreeModelEvent(this, path,
        childIndices, children);

    for (final TreeModelListener treeModelListener : listeners)
    {
      treeModelListener.treeNodesInserted(event);
    }
  }

  public void fireTreeNodesChanged(TreePath path,
      final int[] childIndices, final Object[] children)
  {
    TGASwingUtil.ensureEventDispatchThread();

    final TreeModelListener[] listeners = listenerList
        .getListeners(TreeModelListener.class);

    final TreeModelEvent event = new TreeModelEvent(this, path,
        childIndices, children);

    for (final TreeModelListener treeModelListener : listeners)
    {
      treeModelListener.treeNodesChanged(event);
    }
  }

  public void fireTreeNodesRemoved(final TreePath path,
      final int[] childIndices, final Object[] children)
  {
    TGASwingUtil.ensureEventDispatchThread();

    final TreeModelListener[] listeners = listenerList
        .getListeners(TreeModelListener.class);

    final TreeModelEvent event = new TreeModelEvent(this, path,
        childIndices, children);

    for (final TreeModelListener treeModelListener : listeners)
    {
      treeModelListener.treeNodesRemoved(event);
    }
  }

  /**
   * @see com.belsatro.util.swing.flextree.FlexibleTree#removeModule(com.belsatro.util.swing.flextree.TreeModule)
   */
  public void removeTreeModule(TreeModule module)
  {
    this.treeModules.getReadWriteLock().writeLock().lock();
    try
    {
      this.treeModules.remove(module);
    }
    finally
    {
      this.treeModules.getReadWriteLock().writeLock().unlock();
    }
  }

  /**
   * Tells whether the node at the given path is editable.
   * 
   * @param internalTreePath
   *          The internal tree path.
   * @return whether the node is editable.
   */
  public boolean isPathEditable(final TreePath internalTreePath)
  {
    // Expects the path's last component to be a node of this model.
    return ((FlexTreeNode) internalTreePath.getLastPathComponent())
        .isEditable();
  }

  /**
   * Forwards a tree path changed event.
   * 
   * @param internalTreePath
   *          The changed tree path.
   * @param newValue
   *          The new value.
   */
  public void valueForPathChanged(final TreePath internalTreePath,
      final Object newValue)
  {
    ((FlexTreeNode) internalTreePath.getLastPathComponent())
        .valueForPathChanged(newValue);
  }

  /**
   * @param internalTreePath
   *          Internal path.
   * @return External path.
   */
  public TreePath toExternal(final TreePath internalTreePath)
  {
    // A null path maps to null.
    return null != internalTreePath ? ((FlexTreeNode) internalTreePath
        .getLastPathComponent()).getExternalPath() : null;
  }

  /**
   * @param internalTreePaths
   *          Internal paths.
   * @return External paths.
   */
  public TreePath[] toExternal(final TreePath[] internalTreePaths)
  {
    // Works on a copy, so the caller's array is left unchanged, and null entries stay null.
    final TreePath[] path = internalTreePaths.clone();

    for (int i = 0; i < path.length; i++)
    {
      path[i] = toExternal(path[i]);
    }

    return path;
  }

  /**
   * @param treePath
   *          External paths.
   * @return Internal paths.
   */
  public TreePath toInternal(final TreePath treePath)
  {
    // Maps a path of contents to the matching node path. A null path gives null.
    if (null == treePath)
    {
      return null;
    }

    if (treePath.getPathCount() == 0)
    {
      return treePath;
    }

    FlexTreeNode node = getRoot();

    // Without input there is no node to map to.
    if (null == node)
    {
      return null;
    }

    final Object[] external = treePath.getPath();
    final Object[] inner = new Object[external.length];

    // Contents are matched by identity, not equals. A path not starting with the root's content
    // cannot be mapped.
    if (node.getContent() != external[0])
    {
      // No chance for a complete map.
      return null;
    }

    inner[0] = node;

    for (int i = 1; i < external.length; i++)
    {
      // The first child whose content is the same object wins. If no child matches, the whole
      // mapping fails with null. For example, [r, a, b] maps only if r is the root content, a is a
      // child content of r, and b is a child content of a.
      for (int j = 0; j < node.getChildCount(); j++)
      {
        final FlexTreeNode child = node.getChildAt(j);

        if (child.getContent() == external[i])
        {
          node = child;
          inner[i] = node;
          break;
        }
      }

      if (inner[i] == null)
      {
        return null;
      }
    }

    return new TreePath(inner);
  }

  /**
   * @param treePaths
   *          External paths.
   * @return Internal paths.
   */
  public TreePath[] toInternal(final TreePath[] treePaths)
  {
    // The result has the same length as the input, and entries that cannot be mapped become null.
    final TreePath[] path = treePaths.clone();

    for (int i = 0; i < path.length; i++)
    {
      path[i] = toInternal(path[i]);
    }

    return path;
  }
}
