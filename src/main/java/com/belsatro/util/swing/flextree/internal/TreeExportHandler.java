package com.belsatro.util.swing.flextree.internal;

import com.belsatro.util.swing.flextree.TreeModule;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Collection;

import javax.swing.tree.TreePath;

/**
 * Module that supplies drag data for the selected paths; FlexTreeTransferHandler asks every
 * registered handler and combines or takes the first result.
 */
public interface TreeExportHandler extends TreeModule
{
  /**
   * Return all flavors that this handler can export.
   * 
   * @param paths the paths to export
   * @return a collection of all supported data flavors
   */
  Collection<? extends DataFlavor> getDataFlavors(TreePath[] paths);
  
  /**
   * Get the data for the drop operation and the given flavor.
   * 
   * @param flavor The flavor to export
   * @param paths the paths to export
   * 
   * @return the data to export
   * 
   * @throws UnsupportedFlavorException if the flavor is not supported by the handler 
   */
  Object getTransferData(DataFlavor flavor, TreePath[] paths) throws UnsupportedFlavorException;
  
  /**
   * Get all supported drop actions.
   * 
   * @param paths the paths to export
   * @return a bitmask of all supported drop actions 
   */
  int getSourceActions(TreePath[] paths);
  
  /**
   * Post drop processing.
   *
   * @param paths the exported paths
   * @param action the drop action
   */
  void exportDone(TreePath[] paths, int action);
}
