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

import javax.swing.JLabel;

import org.junit.Test;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.GlazedLists;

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
      assertEquals(Arrays.asList("root", "a", "a1", "b"), rows(tree));
      assertEquals("a", label(tree, 1));
      JLabel cell = (JLabel) backing(tree).getCellRenderer().getTreeCellRendererComponent(backing(tree),
          backing(tree).getPathForRow(1).getLastPathComponent(), false, false, false, 1, false);
      assertEquals("AN: item a", cell.getAccessibleContext().getAccessibleName());
      assertNotNull(cell.getIcon());

      a.kids.add(new Item("a2"));
      a.kids.remove(a1);
      assertEquals(Arrays.asList("root", "a", "a2", "b"), rows(tree));

      Item x = new Item("x");
      TreeContentProvider extra = new TreeContentProvider() {
        public ca.odell.glazedlists.EventList<?> getChildren(javax.swing.tree.TreePath p) {
          return p.getPathCount() == 1 ? GlazedLists.eventListOf(x) : null;
        }

        public boolean hasChildren(javax.swing.tree.TreePath p) {
          return p.getPathCount() == 1;
        }
      };
      tree.addModule(extra);
      assertEquals(Arrays.asList("root", "a", "a2", "b", "x"), rows(tree));
      tree.removeModule(extra);
      assertEquals(Arrays.asList("root", "a", "a2", "b"), rows(tree));

      tree.collapsePath(path(root, a));
      assertEquals(Arrays.asList("root", "a", "b"), rows(tree));
      tree.collapseRoot();
      assertEquals(Arrays.asList("root"), rows(tree));
      tree.expandRoot();
      tree.expandPath(path(root, a));
      assertEquals(Arrays.asList("root", "a", "a2", "b"), rows(tree));

      tree.setSize(100, 100);
      tree.doLayout();
      tree.paint(new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB).getGraphics());
      return null;
    });
  }

  /** Shows the notes of the Items in notes, and keeps the callback of every node it is asked for. */
  static class NoteModule implements TreeContentProvider, DynamicTreeModule {
    final Map<Object, EventList<Item>> notes = new HashMap<Object, EventList<Item>>();
    final Map<Object, TreeCallback> callbacks = new HashMap<Object, TreeCallback>();
    final List<Object> disposed = new ArrayList<Object>();

    public EventList<?> getChildren(TreePath p) {
      return notes.get(p.getLastPathComponent());
    }

    public boolean hasChildren(TreePath p) {
      return notes.containsKey(p.getLastPathComponent());
    }

    public com.belsatro.util.base.Disposable registerTreeCallback(TreePath p, TreeCallback callback) {
      callbacks.put(p.getLastPathComponent(), callback);
      return () -> disposed.add(p.getLastPathComponent());
    }
  }

  @Test
  public void dynamicTreeModuleRefreshesThroughItsCallback() throws Exception {
    Item a = new Item("a");
    Item root = new Item("root", a);
    NoteModule notes = new NoteModule();
    FlexibleTree tree = onEdt(() -> {
      FlexibleTree t = new FlexibleTree();
      t.addModule(new ItemModule());
      t.addModule(notes);
      t.setInput(root);
      t.expandRoot();
      return t;
    });
    // the root gained notes: a full refresh shows them
    Item n1 = new Item("n1");
    Item n2 = new Item("n2");
    notes.notes.put(root, new BasicEventList<Item>());
    notes.notes.get(root).add(n1);
    notes.notes.put(n1, GlazedLists.eventListOf(n2));
    notes.callbacks.get(root).fullRefreshRequired();
    flush();
    assertEquals(Arrays.asList("root", "a", "n1"), onEdt(() -> rows(tree)));
    onEdt(() -> tree.expandAll());

    a.name = "A";
    notes.callbacks.get(a).nodeRefreshRequired();
    flush();
    assertEquals("A", onEdt(() -> label(tree, 1)));
    n1.name = "N1";
    notes.callbacks.get(root).childrenRefreshRequired();
    flush();
    assertEquals("N1", onEdt(() -> label(tree, 2)));
    n2.name = "N2";
    notes.callbacks.get(root).subtreeRefreshRequired();
    flush();
    assertEquals("N2", onEdt(() -> label(tree, 3)));

    onEdt(() -> notes.notes.get(root).remove(n1));
    assertEquals(Arrays.asList("root", "A"), onEdt(() -> rows(tree)));
    assertTrue(notes.disposed.containsAll(Arrays.asList(n1, n2)));
  }
}
