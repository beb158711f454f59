/*
 * Paints borders into off-screen images and reads back pixels to check where each border draws.
 * paint sizes and lays out a component, then paints it whole. borderOnly paints just the border of
 * a component that was never laid out. painted scans a row or column for border paint. All Swing
 * work goes through onEdt. tearDown closes every window, so the DropShadowBorder tuner frame does
 * not carry over into the next test.
 */
package com.belsatro.util.swing;

import static com.belsatro.util.swing.messaging.SwingTestSupport.awaitWindow;
import static com.belsatro.util.swing.messaging.SwingTestSupport.findAll;
import static com.belsatro.util.swing.messaging.SwingTestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belsatro.util.swing.messaging.SwingTestSupport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.border.Border;

import org.junit.After;
import org.junit.Test;

public class BordersTest {

  /**
   * Background of the content panels; painted counts any opaque pixel of another ARGB value as
   * border paint.
   */
  static final int YELLOW = Color.YELLOW.getRGB();

  @After
  public void tearDown() throws Exception {
    SwingTestSupport.disposeAllWindows();
  }

  /**
   * The size is set before doLayout so the BorderLayout fits the content inside the border insets;
   * the image is made and returned on the EDT.
   */
  static BufferedImage paint(JComponent c, int w, int h) throws Exception {
    return onEdt(() -> {
      c.setSize(w, h);
      c.doLayout();
      BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = img.createGraphics();
      c.paint(g);
      g.dispose();
      return img;
    });
  }

  /** Whether a pixel of the line from (x0, y0) to (x1, y1) is painted by something else than the content. */
  static boolean painted(BufferedImage img, int x0, int y0, int x1, int y1) {
    // Both ends are inclusive, and alpha 0 (the top byte) means nothing was drawn there. With an
    // inset of 0 the range is empty (for example 0 to -1), so the result is false, which is what
    // the assertions expect for that side.
    for (int x = x0; x <= x1; x++)
      for (int y = y0; y <= y1; y++)
        if ((img.getRGB(x, y) >>> 24) != 0 && img.getRGB(x, y) != YELLOW)
          return true;
    return false;
  }

  /**
   * An opaque red 16 by 16 image used as a title image; its colour differs from the yellow
   * content.
   */
  static BufferedImage titleImage() {
    BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = img.createGraphics();
    g.setColor(Color.RED);
    g.fillRect(0, 0, 16, 16);
    g.dispose();
    return img;
  }

  /** Each border paints in the band of its insets around content that fills the rest. */
  @Test
  public void borders() throws Exception {
    Border[] borders = onEdt(() -> new Border[] {
        new DropShadowBorder(120, 4), new RolloutBorder(5, 2, 3, 100, 4, Color.BLUE),
        new RoundedBorder(6, Color.BLUE), new ImageTitledBorder("Title", titleImage()),
        BelsatroBorderFactory.createImageTitledBorder("Factory", titleImage()),
        BelsatroBorderFactory.createProdInfoBorder(), new SlickBevelBorder(0) });
    // The content sits in BorderLayout's centre, so it fills everything inside the insets.
    int w = 120, h = 90;
    for (Border b : borders) {
      JPanel content = new JPanel();
      content.setBackground(Color.YELLOW);
      // p is made non-opaque so the pixels outside the content stay transparent unless the border
      // paints them.
      JPanel p = onEdt(() -> new JPanel(new BorderLayout()));
      p.setOpaque(false);
      p.setBorder(b);
      p.add(content);
      BufferedImage img = paint(p, w, h);
      Insets i = onEdt(() -> b.getBorderInsets(p));
      String name = b.getClass().getSimpleName();
      // The first and last pixels inside the insets must still be yellow, so the border keeps out
      // of the content area.
      assertEquals(name, YELLOW, img.getRGB(i.left, i.top));
      assertEquals(name, YELLOW, img.getRGB(w - i.right - 1, h - i.bottom - 1));
      // Each check scans from an outer edge to just inside its inset; for i.top = 4 it reads rows
      // 0 to 3 in column 60.
      assertEquals(name, i.top > 0, painted(img, w / 2, 0, w / 2, i.top - 1));
      assertEquals(name, i.left > 0, painted(img, 0, h / 2, i.left - 1, h / 2));
      assertEquals(name, i.bottom > 0, painted(img, w / 2, h - i.bottom, w / 2, h - 1));
      assertEquals(name, i.right > 0, painted(img, w - i.right, h / 2, w - 1, h / 2));
    }
    // The product-info border adds no insets to a plain label.
    assertEquals(new Insets(0, 0, 0, 0), BelsatroBorderFactory.createProdInfoBorder().getBorderInsets(new JLabel()));

    // SlickBevelBorder on buttons: AUTO_ROLLOVER shows only while rolled over, AUTO_SELECT lowers it
    JToggleButton button = onEdt(() -> new JToggleButton());
    button.setBackground(Color.GRAY);
    button.setBorder(new SlickBevelBorder(SlickBevelBorder.AUTO_ROLLOVER));
    // borderOnly paints into a 30 by 20 image, so columns 0 to 29 of row 0 are its top edge; with
    // AUTO_ROLLOVER that edge stays empty until the model reports rollover.
    assertFalse(painted(borderOnly(button), 0, 0, 29, 0));
    button.getModel().setRollover(true);
    assertTrue(painted(borderOnly(button), 0, 0, 29, 0));
    button.setBorder(new SlickBevelBorder(SlickBevelBorder.AUTO_SELECT));
    BufferedImage raised = borderOnly(button);
    button.setSelected(true);
    BufferedImage lowered = borderOnly(button);
    // Selecting the button swaps the colours of the top row (0) and the bottom row (19).
    assertEquals(raised.getRGB(10, 0), lowered.getRGB(10, 19));
    assertEquals(raised.getRGB(10, 19), lowered.getRGB(10, 0));
    // When raised, the top edge has a larger red channel than the bottom edge.
    assertTrue(new Color(raised.getRGB(10, 0)).getRed() > new Color(raised.getRGB(10, 19)).getRed());

    // the tuner of DropShadowBorder.main shows its sliders and a sample with the border
    onEdt(() -> DropShadowBorder.main(new String[0]));
    // Waits up to 5000 ms for the tuner frame to appear.
    JFrame tuner = awaitWindow(JFrame.class, 5000);
    assertEquals(8, onEdt(() -> findAll(tuner, JSlider.class)).size());
    assertTrue(onEdt(() -> findAll(tuner, JPanel.class)).stream().anyMatch(c -> c.getBorder() instanceof DropShadowBorder));
  }

  /**
   * Calls only paintBorder, at (0, 0) with size 30 by 20, so neither the component's size nor its
   * content affects the image.
   */
  private static BufferedImage borderOnly(JComponent c) throws Exception {
    return onEdt(() -> {
      BufferedImage img = new BufferedImage(30, 20, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = img.createGraphics();
      c.getBorder().paintBorder(c, g, 0, 0, 30, 20);
      g.dispose();
      return img;
    });
  }

  /** Fault: ImageTitledBorder and ImageTitledComponent measured themselves through getGraphics(). */
  @Test
  public void imageTitlesMeasureBeforeTheyAreShown() throws Exception {
    JPanel bordered = onEdt(() -> new JPanel());
    bordered.setBorder(new ImageTitledBorder("Title", new BufferedImage(10, 24, BufferedImage.TYPE_INT_ARGB)));
    Dimension size = onEdt(() -> bordered.getPreferredSize());
    // The border adds the 24-pixel image height plus 2 to a plain panel's preferred height,
    // measured before any window is shown.
    assertEquals(24 + 2, size.height - onEdt(() -> new JPanel().getPreferredSize()).height);

    JLabel label = onEdt(() -> new JLabel("content"));
    ImageTitledComponent titled = onEdt(() -> new ImageTitledComponent(label, "Title",
        new BufferedImage(10, 40, BufferedImage.TYPE_INT_ARGB)));
    // The titled component's height is the label's height plus the 40-pixel image plus 2.
    assertEquals(40 + 2 + label.getPreferredSize().height, (int) onEdt(() -> titled.getPreferredSize()).height);
  }

  /** Fault: ImageTitledBorder put its frame at the top whatever y it was given and cleared x more title area. */
  @Test
  public void imageTitledBorderPaintsWhereItIsGiven() throws Exception {
    Border b = new ImageTitledBorder("T", titleImage());
    // The images are 150 by 120 so that a 120 by 90 border drawn at offset 30 still fits.
    BufferedImage[] img = { new BufferedImage(150, 120, BufferedImage.TYPE_INT_ARGB),
        new BufferedImage(150, 120, BufferedImage.TYPE_INT_ARGB) };
    onEdt(() -> {
      JLabel c = new JLabel();
      for (int i = 0; i < 2; i++) {
        Graphics2D g = img[i].createGraphics();
        b.paintBorder(c, g, 30 * i, 30 * i, 120, 90);
        g.dispose();
      }
    });
    // Every pixel of the border painted at (0, 0) must equal the pixel 30 right and 30 down in the
    // copy painted at (30, 30), so the drawing depends only on the given origin.
    for (int x = 0; x < 120; x++)
      for (int y = 0; y < 90; y++)
        assertEquals(x + "," + y, img[0].getRGB(x, y), img[1].getRGB(x + 30, y + 30));
  }
}
