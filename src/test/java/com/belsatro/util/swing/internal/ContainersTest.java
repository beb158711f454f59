/*
 * Checks that Containers searches a whole component tree, nested panels included, for children of
 * one type: all of them in tree order, only those a predicate accepts, or just the first match.
 */
package com.belsatro.util.swing.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.Test;

public class ContainersTest {

  @Test
  public void findsChildrenOfATypeMatchingAMatcher() {
    JPanel root = new JPanel();
    JPanel inner = new JPanel();
    JButton ok = new JButton("OK");
    JButton cancel = new JButton("Cancel");
    JLabel label = new JLabel("Cancel");
    root.add(ok);
    root.add(inner);
    inner.add(label);
    inner.add(cancel);

    assertEquals(Arrays.asList(ok, cancel), Containers.getChildrenOfType(root, JButton.class));
    // The label also reads "Cancel", so only the type test keeps it out of this result.
    assertEquals(Arrays.asList(cancel), Containers.getChildrenOfType(root, JButton.class, b -> "Cancel".equals(b.getText())));
    assertSame(label, Containers.getFirstChildOfType(root, JLabel.class));
    // The OK button comes first in tree order but fails the predicate, so the search must go on
    // into the inner panel.
    assertSame(cancel, Containers.getFirstChildOfType(root, JButton.class, b -> b.getText().startsWith("C")));
  }
}
