/*
 * Shows an EffectContainer in a frame with a base panel and FadeBox or RolloutBox effects placed
 * by EffectLayout constraints, then checks how the boxes fade, roll in and out, and lay out.
 * Because the effects animate over time, await polls a condition on the event dispatch thread
 * until it holds or 5 seconds pass. alphaInTheMiddle paints a component into an image to read how
 * opaque it is. show sets the base and container fields that the tests then read, and tearDown
 * disposes the frames.
 */
package com.belsatro.util.swing.effect;

import static com.belsatro.util.swing.messaging.SwingTestSupport.onEdt;
import static org.junit.Assert.assertEquals;

import com.belsatro.util.swing.messaging.SwingTestSupport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.After;
import org.junit.Test;

/**
 * Fade and rollout boxes over a base component in an effect container.
 */
public class EffectContainerTest {

  private JPanel base;
  private EffectContainer container;

  @After
  public void tearDown() throws Exception {
    SwingTestSupport.disposeAllWindows();
  }

  static void await(Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 5000;
    // Geometry is read on the event dispatch thread, with a 20 ms pause between tries; a condition
    // still false after 5 seconds fails the test.
    while (!onEdt(condition)) {
      if (System.currentTimeMillis() > end)
        throw new AssertionError("condition not met in time");
      Thread.sleep(20);
    }
  }

  static JLabel label(String text) {
    JLabel label = new JLabel(text);
    // Opaque red, so a fully shown label paints its middle pixel with alpha 255.
    label.setOpaque(true);
    label.setBackground(Color.RED);
    return label;
  }

  /** Opens a frame with an effect container around a base panel, with the box added. */
  private void show(JComponent box, EffectLayout.Constraints constraints) throws Exception {
    onEdt(() -> {
      base = new JPanel();
      base.setPreferredSize(new Dimension(300, 200));
      container = new EffectContainer(base);
      container.add(box, constraints);
      JFrame frame = new JFrame("effects");
      frame.add(container);
      frame.pack();
      frame.setVisible(true);
    });
  }

  /** The opacity with which the component paints its middle pixel. */
  static int alphaInTheMiddle(JComponent c) throws Exception {
    return onEdt(() -> {
      // The component must already have a size, since BufferedImage rejects a zero width or
      // height; the image starts transparent, so an unpainted pixel reads 0.
      BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = image.createGraphics();
      c.paint(g);
      g.dispose();
      // An unsigned shift of the ARGB value right by 24 keeps just the alpha byte, from 0 to 255.
      return image.getRGB(c.getWidth() / 2, c.getHeight() / 2) >>> 24;
    });
  }

  private void dispatch(Component target, int id, int x, int y) throws Exception {
    onEdt(() -> target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(), 0, x, y, 1, false,
        MouseEvent.BUTTON1)));
  }

  @Test
  public void effectContainerFadesAndRollsBoxes() throws Exception {
    JLabel faded = label("fade");
    JLabel rolled = label("roll");
    FadeBox fade = onEdt(() -> new FadeBox(faded));
    RolloutBox rollout = onEdt(() -> new RolloutBox(rolled, EffectLayout.Edge.BOTTOM));
    show(fade, EffectLayout.Constraints.relative(EffectLayout.Edge.TOP, 0, false, false));
    onEdt(() -> container.add(rollout, EffectLayout.Constraints.fill(EffectLayout.Edge.BOTTOM, false, false)));
    int height = onEdt(() -> rolled.getPreferredSize().height);
    // The rolled-out box at the bottom edge is as tall as its label and starts at the container
    // height minus that height.
    await(() -> rollout.getHeight() == height && rollout.getY() == container.getHeight() - height);
    assertEquals(255, alphaInTheMiddle(fade));

    onEdt(() -> {
      faded.setEnabled(false);
      rolled.setEnabled(false);
    });
    // Disabling the content makes the rollout box roll in to height 0 and the fade box paint
    // nothing.
    await(() -> rollout.getHeight() == 0);
    assertEquals(0, alphaInTheMiddle(fade));

    onEdt(() -> {
      faded.setEnabled(true);
      rollout.setEnabled(true);
    });
    await(() -> rollout.getHeight() == height);
    assertEquals(255, alphaInTheMiddle(fade));

    List<Integer> events = new ArrayList<Integer>();
    container.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        events.add(e.getID());
      }

      @Override
      public void mouseExited(MouseEvent e) {
        events.add(e.getID());
      }
    });
    dispatch(base, MouseEvent.MOUSE_PRESSED, 150, 100);
    dispatch(base, MouseEvent.MOUSE_EXITED, -10, -10);
    // The pointer leaving a button beside the container does not leave the container.
    JButton beside = onEdt(() -> {
      JButton button = new JButton("beside");
      // The frame's content pane uses BorderLayout, so the button goes below the container,
      // outside it.
      container.getParent().add(button, BorderLayout.SOUTH);
      container.getParent().validate();
      return button;
    });
    dispatch(beside, MouseEvent.MOUSE_EXITED, 5, 5);
    // Only the press and the exit dispatched on the base reach the container's listener.
    assertEquals(List.of(MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_EXITED), events);
  }

  @Test
  public void rolloutBoxFollowsReplacedContent() throws Exception {
    RolloutBox rollout = onEdt(() -> new RolloutBox(label("old"), EffectLayout.Edge.TOP));
    show(rollout, EffectLayout.Constraints.fill(EffectLayout.Edge.TOP, false, false));
    JLabel replaced = label("new");
    // The box must track the new content: its height follows the new label, and disabling that
    // label rolls the box in.
    onEdt(() -> rollout.setContentPane(replaced));
    await(() -> rollout.getHeight() == replaced.getPreferredSize().height);
    onEdt(() -> replaced.setEnabled(false));
    await(() -> rollout.getHeight() == 0);
  }

  @Test
  public void removedBaseGivesWayToANewOne() throws Exception {
    onEdt(() -> {
      JPanel removed = new JPanel();
      EffectContainer c = new EffectContainer(removed);
      c.setSize(100, 80);
      // The base is removed in three ways in turn: by removeAll, by index and by component.
      c.removeAll();
      c.add(new JPanel(), EffectLayout.BASE_CONSTRAINT);
      c.remove(0);
      JPanel last = new JPanel();
      c.add(last, EffectLayout.BASE_CONSTRAINT);
      c.remove(last);
      // a removed base is no longer laid out
      last.setBounds(1, 2, 3, 4);
      c.doLayout();
      // The bounds set by hand survive doLayout, so the container no longer positions the removed
      // component.
      assertEquals(new Rectangle(1, 2, 3, 4), last.getBounds());
    });
  }

  @Test
  public void centeredEffectSitsInTheMiddleOfTheInsets() throws Exception {
    Rectangle bounds = onEdt(() -> {
      EffectContainer c = new EffectContainer(new JPanel());
      c.setBorder(BorderFactory.createEmptyBorder(40, 60, 0, 0));
      JLabel centered = label("center");
      centered.setPreferredSize(new Dimension(40, 20));
      c.add(centered, EffectLayout.Constraints.center());
      c.setSize(260, 140);
      c.doLayout();
      return centered.getBounds();
    });
    // (260 - 60 - 40) / 2 = 80 right of the left inset, (140 - 40 - 20) / 2 = 40 below the top one
    assertEquals(new Rectangle(140, 80, 40, 20), bounds);
  }
}
