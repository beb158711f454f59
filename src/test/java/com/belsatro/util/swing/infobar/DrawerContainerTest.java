/*
 * Checks that DrawerContainer lays out a center component between a top and a bottom drawer. A
 * disabled drawer collapses and the center takes its space. Replacing all components, center
 * included, lays out the new ones. Every check polls the layout on the event dispatch thread, so a
 * gradual change has time to finish.
 */
package com.belsatro.util.swing.infobar;

import static com.belsatro.util.swing.infobar.RollingMessagePanelTest.await;
import static com.belsatro.util.swing.messaging.SwingTestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belsatro.util.swing.messaging.SwingTestSupport;

import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.After;
import org.junit.Test;

/**
 * A center component with drawers above and below it that open and collapse.
 */
public class DrawerContainerTest {

  @After
  public void tearDown() throws Exception {
    SwingTestSupport.disposeAllWindows();
  }

  @Test
  public void drawerContainerOpensAndCollapsesDrawers() throws Exception {
    JLabel center = new JLabel("center");
    JLabel top = new JLabel("top");
    JLabel bottom = new JLabel("bottom");
    DrawerContainer drawers = onEdt(() -> {
      DrawerContainer d = new DrawerContainer(center);
      d.add(top, DrawerContainer.Position.TOP);
      d.add(bottom, DrawerContainer.Position.BOTTOM);
      JFrame frame = new JFrame("drawers");
      frame.add(d);
      frame.setSize(300, 200);
      frame.setVisible(true);
      return d;
    });
    // The center lies below the whole top drawer and above the whole bottom drawer.
    await(() -> center.getY() >= top.getPreferredSize().height
        && center.getY() + center.getHeight() <= drawers.getHeight() - bottom.getPreferredSize().height);

    // Disabling the top drawer collapses it, so the center moves to the top edge.
    onEdt(() -> top.setEnabled(false));
    await(() -> center.getY() == 0);
    onEdt(() -> bottom.setEnabled(false));
    // With both drawers disabled, the center fills the whole height.
    await(() -> center.getHeight() == drawers.getHeight());
    onEdt(() -> top.setEnabled(true));
    await(() -> center.getY() >= top.getPreferredSize().height);

    JLabel center2 = new JLabel("center 2");
    JLabel top2 = new JLabel("top 2");
    onEdt(() -> {
      drawers.removeAll();
      // After removeAll the new center has to be added again, with the CENTER position.
      drawers.add(center2, DrawerContainer.Position.CENTER);
      drawers.add(top2, DrawerContainer.Position.TOP);
      drawers.revalidate();
    });
    await(() -> top2.isShowing() && center2.getY() >= top2.getPreferredSize().height);
    assertTrue(onEdt(() -> !center.isShowing() && !top.isShowing() && !bottom.isShowing()));
    // There is no bottom drawer any more, so the new center reaches the bottom edge.
    assertEquals(drawers.getHeight(), (int) onEdt(() -> center2.getY() + center2.getHeight()));
  }
}
