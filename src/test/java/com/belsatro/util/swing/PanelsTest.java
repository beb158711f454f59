/*
 * Builds titled panels, an image-titled component, separators, a line-painting component, a tool
 * bar, an image menu bar and a multi-line tool tip in one shown frame. It then checks their layout
 * positions and pixels sampled from off-screen paints. paint draws a component at its current
 * size, so it needs a component that has been laid out with a nonzero size. The gradient test sets
 * two UIManager colours and removes them in finally so other tests see the defaults.
 */
package com.belsatro.util.swing;

import static com.belsatro.util.swing.messaging.SwingTestSupport.findAll;
import static com.belsatro.util.swing.messaging.SwingTestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belsatro.util.swing.messaging.SwingTestSupport;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JRootPane;
import javax.swing.JToolBar;
import javax.swing.JToolTip;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Test;

public class PanelsTest {

  /**
   * ARGB ints, so they compare directly with getRGB results.
   */
  static final int RED = Color.RED.getRGB(), BLUE = Color.BLUE.getRGB();

  @After
  public void tearDown() throws Exception {
    SwingTestSupport.disposeAllWindows();
  }

  /**
   * BufferedImage rejects a width or height of 0, so the component must already be laid out.
   */
  static BufferedImage paint(Component c) {
    BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = img.createGraphics();
    c.paint(g);
    g.dispose();
    return img;
  }

  /** The panels, bars, separators and tool tips lay themselves out and paint. */
  @Test
  public void panels() throws Exception {
    // A solid red 16 by 24 image; its height of 24 is what the inner label's y and the menu bar's
    // height of 26 are checked against.
    BufferedImage red = new BufferedImage(16, 24, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = red.createGraphics();
    g.setColor(Color.RED);
    g.fillRect(0, 0, 16, 24);
    g.dispose();
    onEdt(() -> {
      JLabel content = new JLabel("content");
      content.setName("Content");
      TitledPanel titled = new TitledPanel(content);
      JLabel inner = new JLabel("inner");
      ImageTitledComponent imageTitled = new ImageTitledComponent(inner, "Image title", red);
      PaintLineComponent lines = new PaintLineComponent(true, true, true, true, 0, Color.RED, Color.BLUE);
      lines.setPreferredSize(new java.awt.Dimension(100, 20));
      JComponent separator = BelsatroSeparators.createDoubleLineSeparator(0, BelsatroSeparators.HORIZONTAL);
      JToolBar bar = new JToolBar();
      JComponent barSeparator = BelsatroSeparators.createSingleLineSeparator();
      bar.add(new JLabel("tool"));
      bar.add(barSeparator);
      Box box = Box.createVerticalBox();
      for (JComponent c : new JComponent[] { titled, imageTitled, separator, lines, bar })
        box.add(c);
      ImageMenuBar menuBar = new ImageMenuBar(red, true);
      menuBar.add(new JMenu("File"));
      JFrame f = new JFrame();
      f.setJMenuBar(menuBar);
      f.add(box);
      f.pack();
      f.setVisible(true);

      // The title bar's label shows the content's component name and follows it when the name
      // changes.
      PanelTitleBar titleBar = findAll(titled, PanelTitleBar.class).get(0);
      assertEquals("Content", findAll(titleBar, JLabel.class).get(0).getText());
      content.setName("Renamed");
      assertEquals("Renamed", findAll(titleBar, JLabel.class).get(0).getText());
      // The title bar ends at or above the top of the content.
      assertTrue(titleBar.getY() + titleBar.getHeight() <= content.getY());
      BufferedImage img = paint(titled);
      assertTrue(img.getRGB(titleBar.getWidth() - 2, titleBar.getHeight() / 2) >>> 24 != 0);

      // The inner component starts right below the 24-pixel title image.
      assertEquals(24, inner.getY());
      img = paint(imageTitled);
      assertEquals(RED, img.getRGB(12, 0));
      assertEquals(RED, img.getRGB(27, 23));

      // The menu bar is as high as its image plus 2 pixels; the sampled pixels show the image
      // drawn near its right end and black near its bottom edge.
      assertEquals(24 + 2, menuBar.getHeight());
      img = paint(menuBar);
      assertEquals(RED, img.getRGB(menuBar.getWidth() - 10, 12));
      assertEquals(Color.BLACK.getRGB(), img.getRGB(5, menuBar.getHeight() - 2));

      // The double-line separator stretches to the content pane's width, is 5 pixels high, and its
      // top row uses the darker background colour.
      assertEquals(f.getContentPane().getWidth(), separator.getWidth());
      assertEquals(5, separator.getHeight());
      img = paint(separator);
      assertEquals(separator.getBackground().darker().getRGB(), img.getRGB(10, 0));
      paint(barSeparator);
      // The tool bar separator is at most 2 pixels wide.
      assertEquals(2, barSeparator.getMaximumSize().width);

      img = paint(lines);
      // In the 100 by 20 line component, row 1 is red, row 2 is blue and row 19 is red.
      assertEquals(RED, img.getRGB(50, 1));
      assertEquals(BLUE, img.getRGB(50, 2));
      assertEquals(RED, img.getRGB(50, 19));
      // The check passes only when column 1 is red and column 2 is blue; if column 1 is any other
      // colour, BLUE is compared with 0 and fails.
      assertEquals(BLUE, img.getRGB(1, 10) == RED ? img.getRGB(2, 10) : 0);

      JToolTip tip = new MultiLineToolTip(content);
      tip.setTipText("one\ntwo\nthree");
      tip.setSize(tip.getPreferredSize());
      int lineHeight = tip.getFontMetrics(tip.getFont()).getHeight();
      // Three lines of text give a height of three line heights plus 6.
      assertEquals(3 * lineHeight + 6, tip.getHeight());
      img = paint(tip);
      boolean text = false;
      // Scans the row 3 pixels above the bottom of the third line for any pixel that differs from
      // the corner background, which shows the third line was painted.
      for (int x = 3; x < tip.getWidth() - 3; x++)
        text |= img.getRGB(x, 3 * lineHeight - 3) != img.getRGB(0, 0);
      assertTrue(text);
    });
  }

  /** Fault: PanelTitleBar's gradient used 256 of its 320 colours and stopped short of the right one. */
  @Test
  public void titleBarGradientEndsInItsRightColour() throws Exception {
    // The gradient runs from blue to red over 320 pixels, so the last column, 319, must be exactly
    // red.
    UIManager.put("InternalFrame.activeTitleBackground", Color.BLUE);
    UIManager.put("InternalFrame.activeTitleGradient", Color.RED);
    try {
      BufferedImage img = onEdt(() -> {
        PanelTitleBar bar = new PanelTitleBar("");
        // The bar is put into a root pane's content pane before it is painted.
        new JRootPane().getContentPane().add(bar);
        bar.setSize(320, 20);
        return paint(bar);
      });
      assertEquals(RED, img.getRGB(319, 10));
    } finally {
      UIManager.put("InternalFrame.activeTitleBackground", null);
      UIManager.put("InternalFrame.activeTitleGradient", null);
    }
  }
}
