/*
 * Checks, on the event dispatch thread, how FlexTreeNavigator steps through the rows of a fully
 * expanded tree. It steps in depth-first order and returns null past either end unless wrapping is
 * on. PredicateNavigator skips rows its test rejects and returns null when no row matches, even
 * with wrapping. After the tree checks, FlexTreeUtils is checked against two plain TreePaths for
 * the typed elements it reads from them.
 */
package com.belsatro.util.swing.flextree;

import static com.belsatro.util.swing.flextree.TestTree.*;
import static com.belsatro.util.swing.messaging.SwingTestSupport.onEdt;
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.swing.tree.TreePath;

import org.junit.Test;

public class FlexTreeNavigatorTest {

  @Test
  public void navigatorsWalkTheTreeAndUtilsReadPaths() throws Exception {
    onEdt(() -> {
      Item a1 = new Item("a1");
      Item a2 = new Item("a2");
      Item a = new Item("a", a1, a2);
      Item b = new Item("b");
      Item root = new Item("root", a, b);
      FlexTreeNavigator nav = new FlexTreeNavigator(tree(root));
      // tree() expands everything, so the row order is root, a, a1, a2, b: next of a goes down to
      // a1, and next of a2 climbs back up to b.
      assertEquals(path(root, a, a1), nav.next(path(root, a)));
      assertEquals(path(root, b), nav.next(path(root, a, a2)));
      assertNull(nav.next(path(root, b)));
      assertEquals(path(root, a, a2), nav.previous(path(root, b)));
      assertEquals(path(root, a), nav.previous(path(root, a, a1)));
      // The root is the first row, so without wrapping it has no previous row.
      assertNull(nav.previous(path(root)));
      nav.setWrapEnabled(true);
      // With wrapping, next from the last row b returns a rather than the root, while previous
      // from the root returns the last row b.
      assertEquals(path(root, a), nav.next(path(root, b)));
      assertEquals(path(root, b), nav.previous(path(root)));
      Item lone = new Item("lone");
      FlexTreeNavigator wrapping = new FlexTreeNavigator(tree(lone));
      wrapping.setWrapEnabled(true);
      // A tree with a single row has no other row to wrap to, so next stays null even with
      // wrapping on.
      assertNull(wrapping.next(path(lone)));

      nav.setWrapEnabled(false);
      // Accepts only rows whose last element's text ends in "2"; in this tree that is a2 alone.
      PredicateNavigator only2 = new PredicateNavigator(nav, p -> p.getLastPathComponent().toString().endsWith("2"));
      assertEquals(path(root, a, a2), only2.next(path(root)));
      assertNull(only2.next(path(root, a, a2)));
      assertEquals(path(root, a, a2), only2.previous(path(root, b)));
      // with wrapping and no match the walk ends where it began
      nav.setWrapEnabled(true);
      int[] asked = { 0 };
      PredicateNavigator none = new PredicateNavigator(nav, p -> {
        // Fails the test on the 50th call, so a walk that never stops fails instead of hanging.
        assertTrue("the walk goes round and round", ++asked[0] < 50);
        return false;
      });
      assertNull(none.next(path(root)));
      assertNull(none.previous(path(root, b)));
      return null;
    });

    // Both paths share "r" and the Integer 1, but their leaves differ in type: the String "x" and
    // the Character 'c'.
    TreePath[] paths = { new TreePath(new Object[] { "r", 1, "x" }), new TreePath(new Object[] { "r", 1, 'c' }) };
    // The last element of type Integer in r, 1, x is 1.
    assertEquals(Integer.valueOf(1), FlexTreeUtils.locateLast(paths[0], Integer.class));
    // The deepest element shared by both paths that is an Integer is again 1.
    assertEquals(Integer.valueOf(1), FlexTreeUtils.locateCommonParent(paths, Integer.class));
    // One leaf is a String and the other is not, so some leaves match but not all.
    assertTrue(FlexTreeUtils.someLeafsMatch(paths, String.class));
    assertFalse(FlexTreeUtils.allLeafsMatch(paths, String.class));
    assertEquals(Arrays.asList('c'), FlexTreeUtils.getMatchingLeafs(paths, Character.class));
    // Only the first path ends in a String, so it is the only path returned.
    assertEquals(Arrays.asList(paths[0]), FlexTreeUtils.getMatchingPaths(paths, String.class));
  }
}
