/*
 * Puts ten buttons into an EllipseJToolBar in a frame 250 pixels wide. It checks that the "..."
 * label fits inside the bar, that every shown button ends before it, and that the rest lie beyond
 * the bar. Pressing the label must open a popup holding exactly the hidden buttons, and closing it
 * must return all of them to the bar.
 */
package com.belsatro.util.swing.toolbar;

import static com.belsatro.util.swing.messaging.SwingTestSupport.find;
import static com.belsatro.util.swing.messaging.SwingTestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belsatro.util.swing.messaging.SwingTestSupport;

import java.awt.BorderLayout;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

import org.junit.After;
import org.junit.Test;

public class EllipseJToolBarTest {

  @After
  public void tearDown() throws Exception {
    SwingTestSupport.disposeAllWindows();
  }

  /** The buttons that do not fit hide behind "...", which shows them in a menu and takes them back. */
  @Test
  public void ellipseToolBar() throws Exception {
    EllipseJToolBar bar = onEdt(() -> new EllipseJToolBar());
    JButton[] buttons = new JButton[10];
    onEdt(() -> {
      for (int i = 0; i < buttons.length; i++)
        bar.add(buttons[i] = new JButton("Button " + i));
      JFrame f = new JFrame();
      f.add(bar, BorderLayout.NORTH);
      f.setSize(250, 100);
      f.setVisible(true);
      f.validate();
    });
    JLabel ellipse = find(bar, JLabel.class, l -> "...".equals(l.getText()));
    // A button counts as hidden when it starts beyond the bar's right edge; every other button
    // must end left of the ellipse.
    int hidden = onEdt(() -> {
      assertTrue(ellipse.getX() + ellipse.getWidth() <= bar.getWidth());
      int n = 0;
      for (JButton b : buttons)
        if (b.getX() > bar.getWidth())
          n++;
        else
          assertTrue(b.getX() + b.getWidth() <= ellipse.getX());
      return n;
    });
    // At least one button is hidden and one is shown, so the 250-pixel width really does cause an
    // overflow.
    assertTrue(hidden > 0 && hidden < buttons.length);

    onEdt(() -> {
      ellipse.dispatchEvent(new MouseEvent(ellipse, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 2, 2, 1,
          false, MouseEvent.BUTTON1));
      // Button 9 is the last one and lies among the hidden ones, so while the menu is open its
      // parent is that popup.
      JPopupMenu menu = (JPopupMenu) buttons[9].getParent();
      assertTrue(menu.isVisible());
      assertEquals(hidden, menu.getComponentCount());
      // Closing the popup has to give every button back to the toolbar.
      menu.setVisible(false);
      for (JButton b : buttons)
        assertSame(bar, b.getParent());
    });
  }
}
