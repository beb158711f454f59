/*
 * Drives FlexibleTree through its modules on the event dispatch thread. Content providers add
 * rows, label providers write the row text, and dynamic modules get callbacks that refresh single
 * nodes, children, subtrees or the whole tree. Several checks read the private backing JTree
 * through TestTree to inspect rows, renderer output and bounds. Refreshes posted through callbacks
 * from the test thread are followed by flush, so the posted work and any exception it threw are
 * seen before asserting. Selection, tooltips, popup menus, editing, listener release and a tree
 * without input are covered too.
 */
package com.belsatro.util.swing.flextree;

import static com.belsatro.util.swing.flextree.TestTree.*;
import static com.belsatro.util.swing.messaging.SwingTestSupport.onEdt;
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

import org.junit.Test;

import ca.odell.glazedlists.AbstractEventList;
import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.event.ListEventAssembler;

import com.belsatro.util.swing.action.Context;
import com.belsatro.util.swing.flextree.internal.TreeElementEditor;
import com.belsatro.util.swing.messaging.SwingTestSupport;

import javax.swing.tree.TreePath;

public class FlexibleTreeTest {

  @Test
  public void flexibleTreeShowsModulesAndFollowsChanges() throws Exception {
    onEdt(() -> {
      Item a1 = new Item("a1");
      Item a = new Item("a", a1);
      Item b = new Item("b");
      Item root = new Item("root", a, b);
      FlexibleTree tree = tree(root);
      // tree() expands all rows, so every Item appears in depth-first order.
      assertEquals(Arrays.asList("root", "a", "a1", "b"), rows(tree));
      assertEquals("a", label(tree, 1));
      // Asks the renderer for the component of row 1 as the JTree would when painting it.
      JLabel cell = (JLabel) backing(tree).getCellRenderer().getTreeCellRendererComponent(backing(tree),
          backing(tree).getPathForRow(1).getLastPathComponent(), false, false, false, 1, false);
      // The renderer puts "AN: " in front of the accessible name that ItemModule gives, which is
      // "item a".
      assertEquals("AN: item a", cell.getAccessibleContext().getAccessibleName());
      assertNotNull(cell.getIcon());

      // The kids EventList is the list ItemModule returns, so editing it changes the shown rows
      // without any refresh call.
      a.kids.add(new Item("a2"));
      a.kids.remove(a1);
      assertEquals(Arrays.asList("root", "a", "a2", "b"), rows(tree));

      Item x = new Item("x");
      // Gives x as the only child of the root, the path with one element, and appends " (extra)"
      // only to x's label.
      class Extra implements TreeContentProvider, TreeLabelProvider {
        public ca.odell.glazedlists.EventList<?> getChildren(javax.swing.tree.TreePath p) {
          return p.getPathCount() == 1 ? GlazedLists.eventListOf(x) : null;
        }

        public boolean hasChildren(javax.swing.tree.TreePath p) {
          return p.getPathCount() == 1;
        }

        public void updateLabel(TreePath p, StyledDocument doc) throws BadLocationException {
          doc.insertString(doc.getLength(), p.getLastPathComponent() == x ? " (extra)" : "", null);
        }
      }
      TreeContentProvider extra = new Extra();
      tree.addModule(extra);
      // The added module's children come after those of the ItemModule, so x is shown after b.
      assertEquals(Arrays.asList("root", "a", "a2", "b", "x"), rows(tree));
      assertEquals("x (extra)", label(tree, 4));
      // Removing the module drops its rows again.
      tree.removeModule(extra);
      assertEquals(Arrays.asList("root", "a", "a2", "b"), rows(tree));
      // a module that only labels: the shown rows are measured again at once
      int width = backing(tree).getRowBounds(1).width;
      tree.addModule((TreeLabelProvider) (p, doc) -> doc.insertString(doc.getLength(), " [tagged]", null));
      assertEquals("a [tagged]", label(tree, 1));
      // The appended text makes row 1 wider than the width taken before the module was added.
      assertTrue(backing(tree).getRowBounds(1).width > width);

      tree.collapsePath(path(root, a));
      assertEquals(Arrays.asList("root", "a", "b"), rows(tree));
      // Collapsing the root hides every row below it.
      tree.collapseRoot();
      assertEquals(Arrays.asList("root"), rows(tree));
      // The root is expanded again first, so that the expanded a can show its child a2.
      tree.expandRoot();
      tree.expandPath(path(root, a));
      assertEquals(Arrays.asList("root", "a", "a2", "b"), rows(tree));
      return null;
    });
  }

  @Test
  public void firstPaintedRowShowsItsLabel() throws Exception {
    // The frame is disposed in finally, so a failing assertion does not leave a window open for
    // later tests.
    try {
      onEdt(() -> {
        // the label UI drops the renderer's view when a shown tree paints again; two rows of the
        // same label must still paint alike
        FlexibleTree tree = tree(new Item("same", new Item("same")));
        JFrame frame = new JFrame();
        frame.add(tree);
        frame.setSize(200, 100);
        frame.setVisible(true);
        BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        // Painting twice makes the second paint run after the label UI has dropped the renderer's
        // view.
        tree.paint(image.getGraphics());
        tree.paint(image.getGraphics());
        java.awt.Rectangle r0 = backing(tree).getRowBounds(0);
        java.awt.Rectangle r1 = backing(tree).getRowBounds(1);
        // Same width is checked first, so the pixel loop below compares rows of equal size.
        assertEquals(r0.width, r1.width);
        for (int x = 0; x < r0.width; x++) {
          for (int y = 0; y < r0.height; y++) {
            assertEquals(image.getRGB(r1.x + x, r1.y + y), image.getRGB(r0.x + x, r0.y + y));
          }
        }
      });
    } finally {
      SwingTestSupport.disposeAllWindows();
    }
  }

  /** Shows the notes of the Items in notes, and keeps the callback of every node it is asked for. */
  static class NoteModule implements TreeContentProvider, DynamicTreeModule {
    /**
     * Maps a node to the list of its notes; a node without an entry has no children from this
     * module.
     */
    final Map<Object, EventList<Item>> notes = new HashMap<Object, EventList<Item>>();
    /**
     * Keyed by the node's last path element, so a later registration for the same node replaces
     * the earlier callback.
     */
    final Map<Object, TreeCallback> callbacks = new HashMap<Object, TreeCallback>();
    /**
     * Records the node of each registration that was disposed, in the order they were disposed.
     */
    final List<Object> disposed = new ArrayList<Object>();

    public EventList<?> getChildren(TreePath p) {
      return notes.get(p.getLastPathComponent());
    }

    public boolean hasChildren(TreePath p) {
      return notes.containsKey(p.getLastPathComponent());
    }

    public com.belsatro.util.base.Disposable registerTreeCallback(TreePath p, TreeCallback callback) {
      callbacks.put(p.getLastPathComponent(), callback);
      // Disposing the returned handle is how the tests see that the tree let go of a node's
      // callback.
      return () -> disposed.add(p.getLastPathComponent());
    }
  }

  /** A tree of items and their notes, on the given root, with the root expanded. */
  static FlexibleTree notesTree(Item root, NoteModule notes) {
    FlexibleTree t = new FlexibleTree();
    // The ItemModule is added before the notes, so an item's own children are shown before its
    // notes.
    t.addModule(new ItemModule());
    t.addModule(notes);
    t.setInput(root);
    // Only the root is expanded, so deeper notes stay hidden until something expands them.
    t.expandRoot();
    return t;
  }

  @Test
  public void dynamicTreeModuleRefreshesThroughItsCallback() throws Exception {
    Item a = new Item("a");
    Item root = new Item("root", a);
    NoteModule notes = new NoteModule();
    // The tree is built on the event dispatch thread, while the maps below are changed on the test
    // thread, so the tree learns of those changes only through the callbacks.
    FlexibleTree tree = onEdt(() -> notesTree(root, notes));
    // the root gained notes: a full refresh shows them
    Item n1 = new Item("n1");
    Item n2 = new Item("n2");
    notes.notes.put(root, new BasicEventList<Item>());
    notes.notes.get(root).add(n1);
    notes.notes.put(n1, GlazedLists.eventListOf(n2));
    // After the full refresh n1 appears after a; its own note n2 stays hidden because n1 is not
    // expanded.
    notes.callbacks.get(root).fullRefreshRequired();
    flush();
    assertEquals(Arrays.asList("root", "a", "n1"), onEdt(() -> rows(tree)));
    // Expanding all shows n2 and makes the tree register callbacks for the new nodes, among them
    // n1.
    onEdt(() -> tree.expandAll());

    a.name = "A";
    // A node refresh of a relabels only that row, showing the new name.
    notes.callbacks.get(a).nodeRefreshRequired();
    flush();
    assertEquals("A", onEdt(() -> label(tree, 1)));
    // the module now returns another list: the rebuilt children show it, and the old nodes'
    // callbacks are disposed
    n1.name = "N1";
    notes.notes.put(root, GlazedLists.eventListOf(n1, new Item("n3")));
    // Rebuilds the root's children from the new list. n1 comes back collapsed, so n2 is not shown,
    // and the callbacks of the old n1 and n2 nodes are disposed.
    notes.callbacks.get(root).childrenRefreshRequired();
    flush();
    assertEquals(Arrays.asList("root", "A", "N1", "n3"), onEdt(() -> rows(tree)));
    assertTrue(notes.disposed.containsAll(Arrays.asList(n1, n2)));
    // Cleared so the check at the end counts only disposals caused by the later removal.
    notes.disposed.clear();
    onEdt(() -> tree.expandAll());
    assertEquals("root", onEdt(() -> label(tree, 0)));
    root.name = "ROOT";
    n2.name = "N2";
    // A subtree refresh relabels the root and its descendants; after expandAll the rows are ROOT,
    // A, N1, N2, n3, so row 3 is N2.
    notes.callbacks.get(root).subtreeRefreshRequired();
    flush();
    assertEquals(Arrays.asList("ROOT", "N2"), onEdt(() -> Arrays.asList(label(tree, 0), label(tree, 3))));
    root.name = "Root";
    // This subtree refresh receives a list of elements, here only the root, and relabels the root
    // row.
    notes.callbacks.get(root).subtreeRefreshRequired(Arrays.asList(root));
    flush();
    assertEquals("Root", onEdt(() -> label(tree, 0)));

    // Removing n1 from the module's list drops its row with no callback, and disposes the
    // callbacks of n1 and of its child n2.
    onEdt(() -> notes.notes.get(root).remove(n1));
    assertEquals(Arrays.asList("Root", "A", "n3"), onEdt(() -> rows(tree)));
    assertTrue(notes.disposed.containsAll(Arrays.asList(n1, n2)));
  }

  /** How many listeners the list has. */
  static int listeners(EventList<?> list) throws Exception {
    // Reads the private updates field of the Glazed Lists AbstractEventList by reflection, so this
    // depends on that library's internals.
    java.lang.reflect.Field updates = AbstractEventList.class.getDeclaredField("updates");
    updates.setAccessible(true);
    return ((ListEventAssembler<?>) updates.get(list)).getListEventListeners().size();
  }

  @Test
  public void rebuiltAndDisposedChildListsLetGoOfTheModulesList() throws Exception {
    Item root = new Item("root", new Item("a"));
    NoteModule notes = new NoteModule();
    EventList<Item> rootNotes = new BasicEventList<Item>();
    rootNotes.add(new Item("n1"));
    notes.notes.put(root, rootNotes);
    FlexibleTree tree = onEdt(() -> notesTree(root, notes));
    // The tree holds one listener on the list it got for the root's notes.
    assertEquals(1, listeners(rootNotes));
    notes.callbacks.get(root).fullRefreshRequired();
    // Two refreshes rebuild the root's children. The count staying at 1 shows that each replaced
    // child list removed its listener.
    notes.callbacks.get(root).childrenRefreshRequired();
    flush();
    assertEquals(Arrays.asList("root", "a", "n1"), onEdt(() -> rows(tree)));
    assertEquals(1, listeners(rootNotes));
    onEdt(() -> tree.setInput(null));
    // Clearing the input disposes the nodes, and with them their listeners on the module's list.
    assertEquals(0, listeners(rootNotes));
  }

  @Test
  public void dynamicModuleAddedAgainShowsChildrenItGetsLater() throws Exception {
    Item root = new Item("root", new Item("a"));
    NoteModule notes = new NoteModule();
    FlexibleTree tree = onEdt(() -> {
      FlexibleTree t = notesTree(root, notes);
      // the notes are switched off and on again while the root has none
      t.removeModule(notes);
      t.addModule(notes);
      return t;
    });
    notes.notes.put(root, GlazedLists.eventListOf(new Item("n1")));
    // The re-added module's registration overwrote the map entry, so this is the callback from the
    // second add.
    notes.callbacks.get(root).fullRefreshRequired();
    flush();
    assertEquals(Arrays.asList("root", "a", "n1"), onEdt(() -> rows(tree)));
  }

  @Test
  public void treeWithoutInputMapsNoPath() throws Exception {
    onEdt(() -> {
      FlexibleTree tree = new FlexibleTree();
      tree.addModule(new ItemModule());
      TreePath elsewhere = path(new Item("x"));
      // With no input there is no root path, and every lookup on a foreign path below gives null
      // or false.
      assertNull(tree.getRootPath());
      assertFalse(tree.isPathSelected(elsewhere));
      assertNull(new FlexTreeNavigator(tree).next(elsewhere));
      tree.setInput(new Item("root"));
      // The input is set and then cleared to check that clearing gives the same answers as never
      // having an input.
      tree.setInput(null);
      assertNull(tree.getRootPath());
      assertNull(tree.getPathBounds(elsewhere));
      return null;
    });
  }

  @Test
  public void fullRefreshOfNeverExpandedNodeDoesNotThrow() throws Exception {
    Item root = new Item("root", new Item("a"));
    NoteModule notes = new NoteModule();
    onEdt(() -> {
      FlexibleTree t = new FlexibleTree();
      // The notes module is the only module and nothing is expanded, yet setInput already
      // registers the root's callback.
      t.addModule(notes);
      t.setInput(root);
    });
    notes.callbacks.get(root).fullRefreshRequired();
    // flush rethrows what the event queue threw, so a failing refresh of the unexpanded node fails
    // the test here.
    flush();
  }

  @Test
  public void selectionReachesListenersContextAndHandlers() throws Exception {
    onEdt(() -> {
      Item a = new Item("a");
      Item b = new Item("b");
      Item root = new Item("root", a, b);
      FlexibleTree tree = tree(root);
      List<String> seen = new ArrayList<String>();
      tree.addModule(new TreeSelectionHandler() {
        public void pathSelected(TreePath path, FlexibleTree t, boolean lead) {
          // Records "+" or "-", the element and the lead flag, so "+atrue" means a was selected as
          // lead.
          seen.add("+" + path.getLastPathComponent() + lead);
        }

        public void pathDeselected(TreePath path, FlexibleTree t, boolean wasLead) {
          seen.add("-" + path.getLastPathComponent() + wasLead);
        }
      });
      SelectionHandlerFeature.install(tree);
      List<TreePath> heard = new ArrayList<TreePath>();
      // The assertion below compares with path(root, a), so listeners receive paths of the
      // caller's Items, not internal nodes.
      tree.addTreeSelectionListener(e -> heard.addAll(Arrays.asList(e.getPaths())));

      tree.setSelectionPath(path(root, a));
      assertEquals(Arrays.asList(path(root, a)), heard);
      assertEquals(path(root, a), tree.getSelectionPath());
      Context context = Context.get(tree);
      // The tree's Context holds both the selected element and its path.
      assertTrue(context.contains(a) && context.contains(path(root, a)));
      tree.setSelectionPath(path(root, b));
      assertTrue(context.contains(b) && !context.contains(a));
      // Selecting b reports a as deselected with its lead flag set, then b as the new lead.
      assertTrue(seen.containsAll(Arrays.asList("+atrue", "-atrue", "+btrue")));
      return null;
    });
  }

  @Test
  public void toolTipFeatureMergesTipsOfProviders() throws Exception {
    onEdt(() -> {
      Item a = new Item("a");
      FlexibleTree tree = tree(new Item("root", a));
      // Two tip providers; their tips are merged into one HTML table, one row each, in the order
      // the providers were added.
      tree.addModule((TreeTipProvider) p -> "one " + p.getLastPathComponent());
      tree.addModule((TreeTipProvider) p -> "two " + p.getLastPathComponent());
      ToolTipFeature.install(tree).setTreeTooltip("tree");
      JTree t = backing(tree);
      // Sizing the backing tree gives rows real bounds, so the mouse event below lands on row 1.
      t.setSize(t.getPreferredSize());
      java.awt.Rectangle r = t.getRowBounds(1);
      t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_MOVED, 0, 0, r.x + 5, r.y + 5, 0, false));
      assertEquals("<html><table><tr><td>one a</tr></td><tr><td>two a</tr></td></table></html>", t.getToolTipText());
      // A point 500 pixels below row 1 lies on no row, so the tip set on the whole tree is shown.
      t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_MOVED, 0, 0, r.x + 5, r.y + 500, 0, false));
      assertEquals("tree", t.getToolTipText());
      return null;
    });
  }

  @Test
  public void popupMenuFeatureShowsMenuOfContributors() throws Exception {
    Item b = new Item("b");
    Item root = new Item("root", new Item("a"), b);
    FlexibleTree tree = onEdt(() -> {
      FlexibleTree t = tree(root);
      // Adds one action whose name is "Open " and the element of the row that was clicked.
      t.addModule((TreeContextMenuContributor) (ctx, menu) -> menu.installAction(new AbstractAction("Open "
          + ctx.getTargetPath().getLastPathComponent()) {
        public void actionPerformed(java.awt.event.ActionEvent e) {
        }
      }));
      PopupMenuFeature.install(t);
      JFrame frame = new JFrame();
      frame.add(t);
      frame.pack();
      frame.setVisible(true);
      return t;
    });
    try {
      onEdt(() -> {
        JTree t = backing(tree);
        java.awt.Rectangle r = t.getRowBounds(2);
        // A right button press on row 2, b, with the popup trigger flag set.
        t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, 0, java.awt.event.InputEvent.BUTTON3_DOWN_MASK,
            r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
      });
      // Lets the event queue run the work that shows the popup before it is looked up.
      flush();
      // While a popup is open, the first element of the menu selection path is that popup.
      JPopupMenu popup = onEdt(() -> (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0]);
      assertEquals("Open b", ((JMenuItem) popup.getComponent(0)).getText());
      // Pressing on a row also selects that row.
      assertEquals(path(root, b), tree.getSelectionPath());
      onEdt(() -> popup.setVisible(false));
    } finally {
      SwingTestSupport.disposeAllWindows();
    }
  }

  @Test
  public void treeElementEditorEditsNodeLabel() throws Exception {
    onEdt(() -> {
      Item a = new Item("a");
      Item root = new Item("root", a);
      FlexibleTree tree = tree(root);
      // Only a is editable; the editor writes the new name straight into the Item.
      tree.addModule(new TreeElementEditor() {
        public boolean isEditable(TreePath path) {
          return path.getLastPathComponent() == a;
        }

        public void valueForPathChanged(TreePath path, Object newValue) {
          ((Item) path.getLastPathComponent()).name = (String) newValue;
        }

        public String getValueForEditor(TreePath path) {
          return ((Item) path.getLastPathComponent()).name;
        }
      });
      tree.startEditingAtPath(path(root, a));
      JTree t = backing(tree);
      JTextField field = SwingTestSupport.findAll(t, JTextField.class).get(0);
      assertEquals("a", field.getText());
      field.setText("renamed");
      // Stopping the edit passes the field's text to valueForPathChanged, and the row label is
      // rebuilt from the new name.
      assertTrue(tree.stopEditing());
      assertEquals("renamed", a.name);
      assertEquals("renamed", label(tree, 1));
      return null;
    });
  }
}
