package com.belsatro.util.swing.flextree;

import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.text.Document;
import javax.swing.text.View;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;
import javax.swing.tree.TreePath;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;

import com.belsatro.util.swing.flextree.internal.FlexTreeInternal;
import com.belsatro.util.swing.messaging.SwingTestSupport;

/** A node of the test domain and a module that shows such nodes, as a caller of FlexibleTree writes them. */
public final class TestTree {

  /** A domain object with a name and a list of children. */
  public static final class Item {
    public String name;
    /**
     * An EventList, so a tree showing an Item follows changes to its kids.
     */
    public final EventList<Item> kids = new BasicEventList<Item>();

    public Item(String name, Item... kids) {
      this.name = name;
      for (Item k : kids) {
        this.kids.add(k);
      }
    }

    @Override
    public String toString() {
      return name;
    }
  }

  /** Shows the children of Items, labels them with their name and gives them an icon and an accessible name. */
  public static class ItemModule implements TreeContentProvider, TreeLabelProvider, TreeIconProvider,
      TreeAccessibleNameProvider {
    @Override
    public EventList<?> getChildren(TreePath p) {
      return ((Item) p.getLastPathComponent()).kids;
    }

    @Override
    public boolean hasChildren(TreePath p) {
      // An Item with no kids is reported childless, although getChildren would still return its
      // empty list.
      return !((Item) p.getLastPathComponent()).kids.isEmpty();
    }

    @Override
    public void updateLabel(TreePath p, StyledDocument doc) throws BadLocationException {
      // Appends, so text that other label providers write stays in the same document.
      doc.insertString(doc.getLength(), ((Item) p.getLastPathComponent()).name, null);
    }

    @Override
    public Icon getIcon(TreePath p) {
      return ICON;
    }

    @Override
    public String getAccessibleName(TreePath p) {
      return "item " + p.getLastPathComponent();
    }
  }

  /**
   * A filled 8 by 8 square, so every row has an icon of known size.
   */
  static final Icon ICON = new Icon() {
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
      g.fillRect(x, y, 8, 8);
    }

    @Override
    public int getIconWidth() {
      return 8;
    }

    @Override
    public int getIconHeight() {
      return 8;
    }
  };

  /** What code posted to the event queue threw last. */
  private static final AtomicReference<Throwable> THROWN = new AtomicReference<Throwable>();

  static {
    // Sets the handler for the whole JVM as soon as this class loads. Exceptions that reach it are
    // kept in THROWN for flush.
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
      THROWN.set(e);
      e.printStackTrace();
    });
  }

  private TestTree() {
  }

  /** Waits until the event queue has run what was posted so far and rethrows what it threw. */
  public static void flush() throws Exception {
    // Cleared first, so only exceptions from work still pending count.
    THROWN.set(null);
    SwingTestSupport.onEdt(() -> null);
    // A second round trip also waits for events that the work run by the first one posted in turn.
    SwingTestSupport.onEdt(() -> null);
    if (THROWN.get() != null) {
      throw new AssertionError("the event queue threw", THROWN.get());
    }
  }

  /** The text the renderer paints for the row. */
  public static String label(FlexibleTree tree, int row) throws Exception {
    JTree t = backing(tree);
    JLabel l = (JLabel) t.getCellRenderer().getTreeCellRendererComponent(t,
        t.getPathForRow(row).getLastPathComponent(), t.isRowSelected(row), false, false, row, false);
    // Relies on the renderer label keeping its HTML view in the "html" client property. Without it
    // this line throws.
    Document d = ((View) l.getClientProperty("html")).getDocument();
    // trim drops the whitespace the HTML document keeps around the text.
    return d.getText(0, d.getLength()).trim();
  }

  /** A tree with one ItemModule that shows the root expanded. */
  public static FlexibleTree tree(Item root) {
    FlexibleTree tree = new FlexibleTree();
    tree.addModule(new ItemModule());
    tree.setInput(root);
    // Expands every node, so rows lists the whole tree.
    tree.expandAll();
    return tree;
  }

  public static JTree backing(FlexibleTree tree) {
    return FlexTreeInternal.get(tree).backingTree;
  }

  /** The names of the rows the tree shows, from top to bottom. */
  public static List<String> rows(FlexibleTree tree) {
    JTree t = backing(tree);
    List<String> rows = new ArrayList<String>();
    for (int i = 0; i < t.getRowCount(); i++) {
      // toExternal turns the internal path back into domain objects, so each row is named by its
      // Item's toString.
      rows.add(String.valueOf(tree.getModel().toExternal(t.getPathForRow(i)).getLastPathComponent()));
    }
    return rows;
  }

  public static TreePath path(Object... items) {
    return new TreePath(items);
  }
}
