package com.belsatro.util.swing.overflow;

import static com.belsatro.util.swing.messaging.SwingTestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belsatro.util.swing.messaging.SwingTestSupport;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.After;
import org.junit.Test;

public class OverflowJPopupMenuTest {

  @After
  public void tearDown() throws Exception {
    SwingTestSupport.disposeAllWindows();
  }

  /** The "Mehr..." submenu of the popup, or null. */
  static OverflowJMenu more(JPopupMenu popup) {
    // Only direct children are searched. Each nested "Mehr..." has to be found in its own popup.
    for (Component c : popup.getComponents())
      if (c instanceof OverflowJMenu)
        return (OverflowJMenu) c;
    return null;
  }

  /**
   * Items that run past the screen go into "Mehr...", whose own popup overflows again.
   * Faults: the popup stayed where JPopupMenu had moved the full menu to fit, not where it was shown,
   * and the items it kept left no room for its insets.
   */
  @Test
  public void overflowPopup() throws Exception {
    onEdt(() -> {
      JFrame f = new JFrame();
      f.setBounds(0, 0, 200, 200);
      f.setVisible(true);
      OverflowJPopupMenu popup = new OverflowJPopupMenu();
      for (int i = 0; i < 300; i++)
        popup.add(new JMenuItem("Item " + i));
      int screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().height;
      // This puts the top of the popup 30 item heights above the bottom of the screen, so of the
      // 300 items only about 30 fit before the menu overflows.
      int top = screen - 30 * new JMenuItem("Item 0").getPreferredSize().height;
      // show takes coordinates relative to f, so the frame's screen offset is taken off.
      popup.show(f, 10, top - f.getLocationOnScreen().y);
      // The popup has to stay where it was shown and not move up to fit.
      assertEquals(top, popup.getLocationOnScreen().y);

      OverflowJMenu more = more(popup);
      assertEquals("Mehr...", more.getText());
      assertTrue(popup.getPreferredSize().height <= screen);
      JPopupMenu second = more.getPopupMenu();
      assertTrue(second instanceof OverflowJPopupMenu);
      // The minus 1 leaves out the "Mehr..." entry itself.
      assertEquals(300, popup.getComponentCount() - 1 + second.getComponentCount());
      // The popup holds items 0 to count-2 plus "Mehr...", so the second popup continues at item
      // count-1.
      assertEquals("Item " + (popup.getComponentCount() - 1), ((JMenuItem) second.getComponent(0)).getText());

      more.setPopupMenuVisible(true);
      assertTrue(more.isPopupMenuVisible());
      OverflowJMenu further = more(second);
      assertEquals("Mehr...", further.getText());
      assertTrue(second.getPreferredSize().height <= screen);
      // The minus 2 leaves out the two "Mehr..." entries.
      assertEquals(300, popup.getComponentCount() + second.getComponentCount() - 2
          + further.getPopupMenu().getComponentCount());

      popup.setVisible(false);
      // Hiding the top popup also closes the open submenu.
      assertFalse(second.isVisible());
    });
  }
}
