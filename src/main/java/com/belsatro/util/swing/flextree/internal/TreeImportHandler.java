package com.belsatro.util.swing.flextree.internal;

import com.belsatro.util.swing.flextree.TreeModule;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.tree.TreePath;

/**
 * Module that accepts drops; handlers are asked in registration order, and the first whose
 * canImport method returns true performs the import.
 */
public interface TreeImportHandler extends TreeModule
{
  /**
   * Decide whether this handler can import sensible data between the two nodes.
   * 
   * @param before The previous path or <code>null</code> if there is no node before the insertion point.
   * @param after The next path or <code>null</code> if there is no node after the insertion point.
   * @param flavors The flavors available
   * @param action The action taken
   * 
   * @return <code>true</code> if the handler can handle this kind of operation.
   * @see #importBetween(Transferable, TreePath, TreePath, DataFlavor[], int)
   */
  boolean canImportBetween(TreePath before, TreePath after, DataFlavor[] flavors, int action);

  /**
   * Import data from the given flavors between two nodes.
   * 
   * @param data The data to import
   * @param before The previous path or <code>null</code> if there is no node before the insertion point.
   * @param after The next path or <code>null</code> if there is no node after the insertion point.
   * @param flavors The flavors available
   * @param action The action taken
   * 
   * @throws IOException if data cannot be read
   * @throws UnsupportedFlavorException if one of the flavors is not supported by the handler.
   */
  void importBetween(Transferable data, TreePath before, TreePath after, DataFlavor[] flavors, int action) throws IOException,
      UnsupportedFlavorException;

  /**
   * Decide whether this handler can import its data to a particular parent node.
   * 
   * @param parent the parent node.
   * @param flavors The flavors available
   * @param action The action taken
   * 
   * @return <code>true</code> if the handler can handle this kind of operation.
   * 
   * @see #importInto(Transferable, TreePath, DataFlavor[], int)
   */
  boolean canImportInto(TreePath parent, DataFlavor[] flavors, int action);

  /**
   * Import data from the given flavors into a particular parent node.
   * 
   * @param data The data to import
   * @param parent the parent node.
   * @param flavors The flavors available
   * @param action The action taken
   * 
   * @throws IOException if data cannot be read
   * @throws UnsupportedFlavorException if one of the flavors is not supported by the handler.
   */
  void importInto(Transferable data, TreePath parent, DataFlavor[] flavors, int action) throws IOException,
      UnsupportedFlavorException;
}
