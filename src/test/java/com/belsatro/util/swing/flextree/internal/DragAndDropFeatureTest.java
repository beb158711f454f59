/*
 * Checks DragAndDropFeature without a real drag session. dragTo selects a row, asks the tree's
 * FlexTreeTransferHandler for the transferable, and feeds hand-made drag-enter and drop events to
 * the tree's DropTarget. It then calls exportDone the way a drag source would. MoveModule serves
 * both ends: it exports the element of the dragged row and imports it into the row under the point
 * or in front of the next row.
 */
package com.belsatro.util.swing.flextree.internal;

import static com.belsatro.util.swing.flextree.TestTree.*;
import static com.belsatro.util.swing.messaging.SwingTestSupport.onEdt;
import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import org.junit.Test;

import com.belsatro.util.swing.flextree.FlexibleTree;

public class DragAndDropFeatureTest {

  /**
   * A flavor whose representation class is Item, used for both export and import.
   */
  static final DataFlavor ITEM = new DataFlavor(Item.class, "item");

  /** Moves an Item into another Item or in front of the Item after the drop point. */
  static class MoveModule implements TreeExportHandler, TreeImportHandler {
    public Collection<? extends DataFlavor> getDataFlavors(TreePath[] paths) {
      return Collections.singleton(ITEM);
    }

    public Object getTransferData(DataFlavor flavor, TreePath[] paths) {
      // Only the first selected path's element is transferred.
      return paths[0].getLastPathComponent();
    }

    public int getSourceActions(TreePath[] paths) {
      return TransferHandler.MOVE;
    }

    public void exportDone(TreePath[] paths, int action) {
      // Runs after the drop, so the moved Item is removed from its old parent only once it has
      // been added to its new one.
      for (TreePath p : paths) {
        ((Item) p.getParentPath().getLastPathComponent()).kids.remove(p.getLastPathComponent());
      }
    }

    public boolean canImportBetween(TreePath before, TreePath after, DataFlavor[] flavors, int action) {
      // A drop between rows is accepted only when a row follows the drop point, since
      // importBetween inserts in front of that row.
      return after != null;
    }

    public void importBetween(Transferable data, TreePath before, TreePath after, DataFlavor[] flavors, int action)
        throws java.awt.datatransfer.UnsupportedFlavorException, java.io.IOException {
      Item parent = (Item) after.getParentPath().getLastPathComponent();
      // Inserting at the index of after puts the dropped Item directly in front of it.
      parent.kids.add(parent.kids.indexOf(after.getLastPathComponent()), (Item) data.getTransferData(ITEM));
    }

    public boolean canImportInto(TreePath parent, DataFlavor[] flavors, int action) {
      return true;
    }

    public void importInto(Transferable data, TreePath parent, DataFlavor[] flavors, int action)
        throws java.awt.datatransfer.UnsupportedFlavorException, java.io.IOException {
      ((Item) parent.getLastPathComponent()).kids.add((Item) data.getTransferData(ITEM));
    }
  }

  /** Drags the selected row of the tree and drops it at the point, as the drag and drop system does. */
  static void dragTo(FlexibleTree tree, int row, int x, int y) {
    JTree t = backing(tree);
    // The row is selected first because the transferable is created from the selection.
    t.setSelectionRow(row);
    FlexTreeTransferHandler handler = (FlexTreeTransferHandler) t.getTransferHandler();
    Transferable data = handler.createTransferable(t);
    DropTarget target = t.getDropTarget();
    Point p = new Point(x, y);
    int move = DnDConstants.ACTION_MOVE;
    // The events are subclassed so that they hand out the local transferable, which a real drag
    // session would otherwise supply.
    target.dragEnter(new DropTargetDragEvent(target.getDropTargetContext(), p, move, move) {
      public DataFlavor[] getCurrentDataFlavors() {
        return data.getTransferDataFlavors();
      }

      public Transferable getTransferable() {
        return data;
      }
    });
    target.drop(new DropTargetDropEvent(target.getDropTargetContext(), p, move, move) {
      public DataFlavor[] getCurrentDataFlavors() {
        return data.getTransferDataFlavors();
      }

      public boolean isDataFlavorSupported(DataFlavor f) {
        return data.isDataFlavorSupported(f);
      }

      public Transferable getTransferable() {
        return data;
      }
    });
    // Called by hand after the drop, as the drag source would, so the source side removes what was
    // moved.
    handler.exportDone(t, data, move);
  }

  @Test
  public void dragAndDropMovesNodesIntoAndBetweenNodes() throws Exception {
    onEdt(() -> {
      Item a = new Item("a", new Item("a1"), new Item("a2"));
      Item c = new Item("c");
      Item root = new Item("root", a, new Item("b"), c);
      FlexibleTree tree = tree(root);
      tree.addModule(new MoveModule());
      DragAndDropFeature.install(tree);
      JTree t = backing(tree);
      // Gives the rows real bounds, so the drop target can map points to rows.
      t.setSize(t.getPreferredSize());
      assertEquals(Arrays.asList("root", "a", "a1", "a2", "b", "c"), rows(tree));
      Rectangle onA = t.getRowBounds(1);
      // Dropping row 4, b, on the middle of a's row imports b into a as its last child.
      dragTo(tree, 4, onA.x + 5, onA.y + onA.height / 2);
      assertEquals("[a1, a2, b]", a.kids.toString());
      assertEquals("[a, c]", root.kids.toString());
      Rectangle betweenA1A2 = t.getRowBounds(3);
      // After the first move, row 3 is a2 and row 5 is c. A point just inside a2's top edge counts
      // as between a1 and a2, so c is inserted in front of a2.
      dragTo(tree, 5, betweenA1A2.x + 5, betweenA1A2.y + 1);
      assertEquals("[a1, c, a2, b]", a.kids.toString());
      assertEquals("[a]", root.kids.toString());
      // The moved element is selected at its new path.
      assertEquals(path(root, a, c), tree.getSelectionPath());
      return null;
    });
  }
}
