/*
 * Connects Swing drag and drop on a flexible tree to pluggable modules registered on the
 * FlexTreeModel. For export, getSourceActions and createTransferable ask every TreeExportHandler
 * about the current selection, and exportDone reports back only the selected paths the model left
 * untouched. For import, a drop location becomes either an insert between a previous and a next
 * node or an insert into one node, and the first TreeImportHandler that accepts performs it. A
 * TreeChangeCapturer listens to the model during a transfer, so inserted, changed and removed
 * paths can drive the new selection and filter exportDone.
 */
package com.belsatro.util.swing.flextree.internal;

import com.belsatro.util.log.Logger;
import com.belsatro.util.log.LoggerFactory;
import com.belsatro.util.swing.flextree.FlexibleTree;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Transfer handler for our flexible tree.
 * <p>
 * This transfer handler decouples the backing tree from the flexible tree by breaking drop events into imports
 * between two nodes or into a node. Each drop triggers a scan of all registered import handlers; the first handler
 * that accepts the operation performs the import.
 * </p>
 */
public class FlexTreeTransferHandler extends TransferHandler
{
  private static final long serialVersionUID = 1L;

  private final static Logger LOGGER = LoggerFactory.getLogger(FlexTreeTransferHandler.class);

  private final FlexTreeModel model;

  private final FlexibleTree flexibleTree;

  private final JTree backingTree;

  /**
   * Transferable of the drag in progress; createTransferable replaces it and exportDone clears it,
   * disposing it each time so its capturer's model listener is removed.
   */
  private FlexTreeTransferable currentTransferable;

  /**
   * Create a new FlexTreeTransferHandler.
   * 
   * @param model The model to use for the tree.
   * @param backingTree The backing tree.
   * @param flexibleTree The flexible tree.
   */
  public FlexTreeTransferHandler(FlexTreeModel model, JTree backingTree, FlexibleTree flexibleTree)
  {
    this.model = model;
    this.backingTree = backingTree;
    this.flexibleTree = flexibleTree;
  }

  /**
   * Returns NONE when the flexible tree has no selection; otherwise ORs the handlers' masks, so an
   * action is offered if any single handler supports it, e.g. COPY from one and MOVE from another
   * gives COPY_OR_MOVE.
   */
  @Override
  public int getSourceActions(JComponent c)
  {
    int actions = NONE;
    TreePath[] paths = flexibleTree.getSelectionPaths();
    if (null != paths) {
      for (Iterator iterator = model.getTreeModules(TreeExportHandler.class).iterator(); iterator.hasNext();) {
        TreeExportHandler handler = (TreeExportHandler) iterator.next();
        actions |= handler.getSourceActions(paths);
      }
    }
    return actions;
  }

  @Override
  protected Transferable createTransferable(JComponent c)
  {
    // A leftover transferable is disposed first so its capturer stops listening before the new one
    // registers.
    if (null != currentTransferable) currentTransferable.dispose();

    currentTransferable = new FlexTreeTransferable();
    return currentTransferable;
  }

  @Override
  protected void exportDone(JComponent c, Transferable data, int action)
  {
    if (data instanceof FlexTreeTransferable) {
      FlexTreeTransferable transferable = (FlexTreeTransferable) data;
      transferable.exportDone(c, action);
    } else
      LOGGER.error("Illegal state: exportDone() called without a prior createTransferable()");

    // Disposal follows the forwarded exportDone, which still reads the capturer's recorded paths,
    // and the field is cleared for the next drag.
    currentTransferable.dispose();
    currentTransferable = null;
  }

  @Override
  public boolean canImport(TransferSupport support)
  {
    DataFlavor[] flavors = support.getDataFlavors();
    int sourceActions = support.getSourceDropActions();
    JTree.DropLocation dropLocation = (JTree.DropLocation) support.getDropLocation();

    // A drop outside any row has no path and is refused.
    if (null == dropLocation.getPath()) return false;

    FlexTreeNode node = (FlexTreeNode) dropLocation.getPath().getLastPathComponent();

    // A child index of 0 or more means a drop between the node's children; -1 means a drop onto
    // the node itself.
    if (dropLocation.getChildIndex() >= 0) {
      FlexTreeNode previous;
      FlexTreeNode next;

      // An index equal to the child count means after the last child, e.g. index 2 on a node with
      // 2 children; then previous is the node's last descendant and next is null.
      boolean hasChildAtIndex = dropLocation.getChildIndex() < node.getChildCount();
      if (hasChildAtIndex) {
        next = node.getChildAt(dropLocation.getChildIndex());
        previous = next.previous(null);
      } else {
        previous = node.lastDescendant();
        next = null;
      }

      if (canImportChild(previous, next, flavors, sourceActions, dropLocation.getChildIndex(), hasChildAtIndex))
        return true;
    } else {
      if (canImportInto(node, flavors, sourceActions)) return true;
    }

    return false;
  }

  /**
   * Answers true as soon as any import handler accepts; neighbours are passed as external paths,
   * with null standing for a missing one.
   */
  private boolean canImportChild(FlexTreeNode previous, FlexTreeNode next, DataFlavor[] flavors, int sourceActions, int index,
                                 boolean hasChildAtIndex)
  {
    for (Iterator iterator = model.getTreeModules(TreeImportHandler.class).iterator(); iterator.hasNext();) {
      TreeImportHandler handler = (TreeImportHandler) iterator.next();
      if (handler.canImportBetween(null != previous ? previous.getExternalPath() : null,
          null != next ? next.getExternalPath() : null, flavors, sourceActions)) return true;
    }
    return false;
  }

  /**
   * Same first-acceptor scan as canImportChild, but for a drop onto the node itself.
   */
  private boolean canImportInto(FlexTreeNode node, DataFlavor[] flavors, int sourceActions)
  {
    for (Iterator iterator = model.getTreeModules(TreeImportHandler.class).iterator(); iterator.hasNext();) {
      TreeImportHandler handler = (TreeImportHandler) iterator.next();
      if (handler.canImportInto(node.getExternalPath(), flavors, sourceActions)) return true;
    }
    return false;
  }

  /**
   * Resolves the drop exactly as canImport does, but checks handlers against the actual drop
   * action rather than the source actions.
   */
  @Override
  public boolean importData(TransferSupport support)
  {
    DataFlavor[] flavors = support.getDataFlavors();
    JTree.DropLocation dropLocation = (JTree.DropLocation) support.getDropLocation();

    if (null == dropLocation.getPath()) return false;

    // Created before the import so it records every node the chosen handler inserts into the
    // model.
    TreeChangeCapturer changeCapturer = new TreeChangeCapturer(model);

    try {
      FlexTreeNode node = (FlexTreeNode) dropLocation.getPath().getLastPathComponent();

      if (dropLocation.getChildIndex() >= 0) {
        FlexTreeNode previous;
        FlexTreeNode next;

        boolean hasChildAtIndex = dropLocation.getChildIndex() < node.getChildCount();
        if (hasChildAtIndex) {
          next = node.getChildAt(dropLocation.getChildIndex());
          previous = next.previous(null);
        } else {
          previous = node.lastDescendant();
          next = null;
        }

        if (!importChild(support.getTransferable(), previous, next, flavors, support.getDropAction(),
            dropLocation.getChildIndex(), hasChildAtIndex)) return false;
      } else {
        if (!importInto(support.getTransferable(), node, flavors, support.getDropAction())) return false;
      }
    } catch (Exception e) {
      LOGGER.error("Can't import", e);
      return false;
    } finally {
      // Runs after success, refusal or an exception alike, so nodes inserted by a partly finished
      // import are still selected in the backing tree.
      List insertedPaths = changeCapturer.getInsertedPaths();
      // A drop that inserted nothing keeps the user's selection.
      if (!insertedPaths.isEmpty())
        backingTree.setSelectionPaths((TreePath[]) insertedPaths.toArray(new TreePath[insertedPaths.size()]));
      // Unregisters the capturer's model listener.
      changeCapturer.dispose();
    }
    return true;
  }

  /**
   * Scans handlers in module order; only the first one whose canImportBetween accepts imports, and
   * its IOException or UnsupportedFlavorException reaches importData, which logs it and returns
   * false.
   */
  private boolean importChild(Transferable transferable, FlexTreeNode previous, FlexTreeNode next, DataFlavor[] flavors,
                              int action, int index, boolean hasChildAtIndex) throws IOException, UnsupportedFlavorException
  {
    for (Iterator iterator = model.getTreeModules(TreeImportHandler.class).iterator(); iterator.hasNext();) {
      TreeImportHandler handler = (TreeImportHandler) iterator.next();
      if (handler.canImportBetween(null != previous ? previous.getExternalPath() : null, null != next ? next.getExternalPath()
          : null, flavors, action)) {
        handler.importBetween(transferable, null != previous ? previous.getExternalPath() : null,
            null != next ? next.getExternalPath() : null, flavors, action);
        return true;
      }
    }
    return false;
  }

  /**
   * Counterpart of importChild for a drop onto a node, using canImportInto and importInto.
   */
  private boolean importInto(Transferable transferable, FlexTreeNode node, DataFlavor[] flavors, int action) throws IOException,
      UnsupportedFlavorException
  {
    for (Iterator iterator = model.getTreeModules(TreeImportHandler.class).iterator(); iterator.hasNext();) {
      TreeImportHandler handler = (TreeImportHandler) iterator.next();
      if (handler.canImportInto(node.getExternalPath(), flavors, action)) {
        handler.importInto(transferable, node.getExternalPath(), flavors, action);
        return true;
      }
    }
    return false;
  }

  /**
   * Snapshot of the selection taken when a drag starts; flavors and data come from the export
   * handlers, and a capturer tracks model changes until disposed.
   */
  private class FlexTreeTransferable implements Transferable
  {
    private LinkedHashSet<DataFlavor> supportedFlavors = new LinkedHashSet<DataFlavor>();

    private TreePath[] selectionPaths;

    private TreePath[] nodeSelectionPaths;
    
    private TreeChangeCapturer capturer;

    public FlexTreeTransferable()
    {
      // Flexible-tree paths are what export handlers are queried with; backing-tree paths are what
      // exportDone later filters and reports.
      selectionPaths = flexibleTree.getSelectionPaths();
      
      nodeSelectionPaths = backingTree.getSelectionPaths();
      if (null != nodeSelectionPaths) {
        for (TreePath treePath : nodeSelectionPaths) {
          FlexTreeNode node = (FlexTreeNode) treePath.getLastPathComponent();
          // The LinkedHashSet keeps first-seen order and drops the duplicate flavors reported on
          // each pass.
          supportedFlavors.addAll(getDataFlavors(node));
        }
      }
      // Starts recording model changes at drag start, so exportDone can tell which selected nodes
      // were touched during the transfer.
      capturer = new TreeChangeCapturer(model);
    }

    @Override
    public DataFlavor[] getTransferDataFlavors()
    {
      return supportedFlavors.toArray(new DataFlavor[supportedFlavors.size()]);
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
      return supportedFlavors.contains(flavor);
    }

    /**
     * Returns the first non-null result from the export handlers in module order, or null when
     * there is no selection or no handler supplies data; a handler's UnsupportedFlavorException
     * propagates.
     */
    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
    {
      if (null != selectionPaths)
        for (Iterator iterator = model.getTreeModules(TreeExportHandler.class).iterator(); iterator.hasNext();) {
          TreeExportHandler handler = (TreeExportHandler) iterator.next();
          Object transferData = handler.getTransferData(flavor, selectionPaths);
          if (null != transferData) return transferData;
        }
      return null;
    }

    /**
     * Collects the flavors every export handler reports for the whole flexible-tree selection,
     * skipping handlers that return null; the result may hold duplicates.
     */
    Collection<DataFlavor> getDataFlavors(FlexTreeNode node)
    {
      Collection<DataFlavor> dataFlavors = new ArrayList<DataFlavor>();
      if (null != selectionPaths)
        for (Iterator iterator = model.getTreeModules(TreeExportHandler.class).iterator(); iterator.hasNext();) {
          TreeExportHandler handler = (TreeExportHandler) iterator.next();
          Collection<? extends DataFlavor> flavors = handler.getDataFlavors(selectionPaths);
          if (null != flavors) dataFlavors.addAll(flavors);
        }
      return dataFlavors;
    }

    public void exportDone(JComponent c, int action)
    {
      // only report paths that were not touched by the tree model during the transfer
      List<TreePath> pathsToExport = new ArrayList<TreePath>();
      // Paths are removed by TreePath equality; e.g. with A and B selected and B removed during
      // the drop, only A is reported.
      pathsToExport.addAll(Arrays.asList(nodeSelectionPaths));
      pathsToExport.removeAll(capturer.getRemovedPaths());
      pathsToExport.removeAll(capturer.getChangedPaths());
      pathsToExport.removeAll(capturer.getInsertedPaths());
      
      if(!pathsToExport.isEmpty()) 
        for (TreeExportHandler handler : model.getTreeModules(TreeExportHandler.class)) {
          TreePath[] paths = pathsToExport.toArray(new TreePath[pathsToExport.size()]);
          // Every handler receives the same remaining paths, converted to external paths by the
          // model.
          handler.exportDone(model.toExternal(paths), action);
        }

    }

    public void dispose()
    {
      capturer.dispose();
    }

  }

  /**
   * Registers itself on the model when constructed and must be disposed to unregister; its lists
   * only grow and are never cleared.
   */
  private static class TreeChangeCapturer implements TreeModelListener
  {
    private final TreeModel model;

    private final List<TreePath> insertedPaths = new ArrayList<TreePath>();

    private final List<TreePath> changedPaths = new ArrayList<TreePath>();

    private final List<TreePath> removedPaths = new ArrayList<TreePath>();

    public TreeChangeCapturer(TreeModel model)
    {
      this.model = model;
      this.model.addTreeModelListener(this);
    }

    @Override
    public void treeNodesChanged(TreeModelEvent e)
    {
      final Object[] children = e.getChildren();

      if (children != null) {
        for (Object c : children) {
          // Each affected child's path is built by appending it to the event's parent path.
          changedPaths.add(e.getTreePath().pathByAddingChild(c));
        }
      }
    }

    @Override
    public void treeNodesInserted(TreeModelEvent e)
    {
      final Object[] children = e.getChildren();

      if (children != null) {
        for (Object c : children) {
          insertedPaths.add(e.getTreePath().pathByAddingChild(c));
        }
      }
    }

    @Override
    public void treeNodesRemoved(TreeModelEvent e)
    {
      final Object[] children = e.getChildren();

      if (children != null) {
        for (Object c : children) {
          removedPaths.add(e.getTreePath().pathByAddingChild(c));
        }
      }
    }

    @Override
    public void treeStructureChanged(TreeModelEvent e)
    {
      // A structure change records only the path of the changed subtree's root, not its
      // descendants.
      changedPaths.add(e.getTreePath());
    }

    public List<TreePath> getInsertedPaths()
    {
      return insertedPaths;
    }

    public List<TreePath> getChangedPaths()
    {
      return changedPaths;
    }

    public List<TreePath> getRemovedPaths()
    {
      return removedPaths;
    }

    public void dispose()
    {
      this.model.removeTreeModelListener(this);
    }
  }
}
