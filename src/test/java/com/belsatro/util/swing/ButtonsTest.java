/*
 * Drives the button classes with synthetic mouse events and doClick, then checks whether popups
 * show, which action a button holds and how often each Counting action ran. Button work runs
 * inside onEdt in a packed, visible frame, so components have sizes and popups can be shown. The
 * JButtonGroup checks run on plain toggle buttons that are never shown, and a change listener
 * records what the group reports. click sends press, release and click events in the order a real
 * mouse gesture produces them.
 */
package com.belsatro.util.swing;

import static com.belsatro.util.swing.messaging.SwingTestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belsatro.util.swing.action.NonUglyActionJToggleButton;
import com.belsatro.util.swing.messaging.SwingTestSupport;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;

import org.junit.After;
import org.junit.Test;

public class ButtonsTest {

  @After
  public void tearDown() throws Exception {
    SwingTestSupport.disposeAllWindows();
  }

  /**
   * An action with a blank 8 by 8 icon, so that icon-taking buttons have a SMALL_ICON to compare;
   * performed counts the calls to actionPerformed.
   */
  static class Counting extends AbstractAction {
    int performed;

    Counting(String name) {
      super(name, new ImageIcon(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_ARGB)));
    }

    public void actionPerformed(ActionEvent e) {
      performed++;
    }
  }

  /**
   * Popups open, DropDownToggleButton picks an action and runs it on double-click, the
   * NonUgly buttons follow their action, JButtonGroup clears and reports.
   */
  @Test
  public void buttons() throws Exception {
    Counting action = new Counting("Run");
    Counting toggleAction = new Counting("Toggle");
    Counting first = new Counting("First"), second = new Counting("Second");
    onEdt(() -> {
      DropDownToggleButton dropDown = new DropDownToggleButton();
      dropDown.addMenuItemAction(first);
      JMenuItem secondItem = dropDown.addMenuItemAction(second);
      SplitButton split = new SplitButton("Split");
      split.getPopupMenu().add("split item");
      PopupButton popup = new PopupButton("Popup");
      popup.getPopupMenu().add("popup item");
      NonUglyActionButton nonUgly = new NonUglyActionButton(action);
      NonUglyActionJToggleButton toggle = new NonUglyActionJToggleButton(toggleAction);
      JFrame f = new JFrame();
      f.setLayout(new FlowLayout());
      f.add(split);
      f.add(popup);
      f.add(nonUgly);
      f.add(toggle);
      f.add(dropDown);
      f.pack();
      f.setVisible(true);

      // A press at x = 5, at the left of the button, does not open the popup.
      split.dispatchEvent(new MouseEvent(split, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
      assertFalse(split.getPopupMenu().isVisible());
      // A press 2 pixels from the right edge opens the popup; it is hidden again so it does not
      // cover later checks.
      split.dispatchEvent(new MouseEvent(split, MouseEvent.MOUSE_PRESSED, 0, 0, split.getWidth() - 2, 5, 1, false,
          MouseEvent.BUTTON1));
      assertTrue(split.getPopupMenu().isVisible());
      split.getPopupMenu().setVisible(false);

      // The first action added to the drop-down becomes its current action.
      assertSame(first, dropDown.getAction());
      // A press opens the menu, so its item is showing and can be clicked to make second the
      // current action.
      dropDown.dispatchEvent(new MouseEvent(dropDown, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
      assertTrue(secondItem.isShowing());
      secondItem.doClick(0);
      assertSame(second, dropDown.getAction());
      // Choosing the item and then sending one MOUSE_CLICKED event with clickCount 2 run second
      // twice in total; first never runs.
      dropDown.dispatchEvent(new MouseEvent(dropDown, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
      assertEquals(0, first.performed);
      assertEquals(2, second.performed);

      // doClick on the PopupButton opens its popup.
      popup.doClick(0);
      assertTrue(popup.getPopupMenu().isVisible());
      popup.getPopupMenu().setVisible(false);

      // NonUglyActionButton takes its icon from the action and shows no text.
      assertSame(action.getValue(Action.SMALL_ICON), nonUgly.getIcon());
      assertEquals("", nonUgly.getText());
      nonUgly.doClick(0);
      assertEquals(1, action.performed);
      // Disabling the action disables the button that holds it.
      action.setEnabled(false);
      assertFalse(nonUgly.isEnabled());

      assertSame(toggleAction.getValue(Action.SMALL_ICON), toggle.getIcon());
      // The click runs the action once, but selection does not change with it; it follows the
      // action's SELECTED_KEY, as the next two lines show.
      toggle.doClick(0);
      assertEquals(1, toggleAction.performed);
      assertFalse(toggle.isSelected());
      toggleAction.putValue(Action.SELECTED_KEY, Boolean.TRUE);
      assertTrue(toggle.isSelected());
      toggleAction.setEnabled(false);
      assertFalse(toggle.isEnabled());
    });

    // The buttons are never shown, so the group is used off the EDT.
    JToggleButton a = new JToggleButton("a"), b = new JToggleButton("b");
    JButtonGroup group = new JButtonGroup(new JToggleButton[] { a, b });
    List<Object> changes = new ArrayList<Object>();
    group.addChangeListener(e -> changes.add(e.getSource()));
    group.setSelected(b, true);
    assertTrue(b.isSelected());
    assertSame(b, group.getSelected());
    group.setSelected(a, true);
    assertFalse(b.isSelected());
    assertEquals(2, group.getButtonCount());
    int reported = changes.size();
    // Two selections produce at least two change events; the exact number is not fixed.
    assertTrue(reported >= 2);
    group.clearSelection();
    assertFalse(a.isSelected());
    assertNull(group.getSelected());
    // After clearSelection both the selected button and the selected model are null, and listeners
    // have been told again.
    assertNull(group.getSelection());
    assertTrue(changes.size() > reported);
  }

  /** Faults: SplitButton(Action) threw a NullPointerException; JButtonGroups shared one dummy button. */
  @Test
  public void splitButtonFromActionAndSeparateGroups() throws Exception {
    Counting action = new Counting("Act");
    action.setEnabled(false);
    // The button takes its text and enabled state from the action given to it.
    SplitButton split = onEdt(() -> new SplitButton(action));
    assertEquals("Act", split.getText());
    assertFalse(split.isEnabled());

    // An empty group is cleared first, so that a second group with a button already selected must
    // still report that button.
    new JButtonGroup().clearSelection();
    JRadioButton selected = new JRadioButton("on", true);
    JButtonGroup other = new JButtonGroup(new JRadioButton[] { selected });
    assertTrue(selected.isSelected());
    assertSame(selected, other.getSelected());
  }

  /**
   * Faults: JButtonGroup's listeners heard of clearSelection while the group still reported the old
   * button; setSelected(button, false) left the selected button selected.
   */
  @Test
  public void buttonGroupClearsAndDeselects() throws Exception {
    JToggleButton a = new JToggleButton("a"), b = new JToggleButton("b");
    JButtonGroup group = new JButtonGroup(new JToggleButton[] { a, b });
    group.setSelected(a, true);
    List<Object> seen = new ArrayList<Object>();
    // The listener stores what the group reports at the moment of each event; every stored value
    // must be null, so the selection is cleared before listeners are told.
    group.addChangeListener(e -> seen.add(group.getSelected()));
    group.clearSelection();
    assertFalse(seen.isEmpty());
    assertTrue(seen.stream().allMatch(selected -> selected == null));
    group.setSelected(b, true);
    // Deselecting the selected button through the group leaves no button selected.
    group.setSelected(b, false);
    assertFalse(b.isSelected());
    assertNull(group.getSelected());
  }

  /**
   * Faults: a press on SplitButton's arrow also ran its action on release; DropDownToggleButton ran
   * its action on a single click, and three times on a double click; the release of its single
   * click closed the menu that the press had opened.
   */
  @Test
  public void pressesThatOpenTheMenuRunNoAction() throws Exception {
    Counting splitAction = new Counting("Split"), dropAction = new Counting("Drop");
    onEdt(() -> {
      SplitButton split = new SplitButton(splitAction);
      DropDownToggleButton dropDown = new DropDownToggleButton();
      JMenuItem dropItem = dropDown.addMenuItemAction(dropAction);
      JFrame f = new JFrame();
      f.setLayout(new FlowLayout());
      f.add(split);
      f.add(dropDown);
      f.pack();
      f.setVisible(true);
      // A full click on the arrow area, 2 pixels from the right edge, opens the menu and must not
      // run the split action.
      click(split, split.getWidth() - 2, 1);
      split.getPopupMenu().setVisible(false);
      // A single full click opens the drop-down menu without running the action; the following
      // double click runs it once.
      click(dropDown, 5, 1);
      assertTrue(dropItem.isShowing());
      click(dropDown, 5, 2);
    });
    assertEquals(0, splitAction.performed);
    assertEquals(1, dropAction.performed);
  }

  /** Presses, releases and clicks the left button at (x, 5) as the count-th click in a row. */
  static void click(Component c, int x, int count) {
    // All three events carry the same position (x, 5) and the same click count.
    for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
      c.dispatchEvent(new MouseEvent(c, id, 0, 0, x, 5, count, false, MouseEvent.BUTTON1));
  }
}
