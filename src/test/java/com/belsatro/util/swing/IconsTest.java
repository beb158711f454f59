package com.belsatro.util.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.junit.Test;

public class IconsTest {

  /** A 7 by 3 red bar with a blue top-left pixel. */
  static final Icon BAR = new Icon() {
    public void paintIcon(Component c, Graphics g, int x, int y) {
      g.setColor(Color.RED);
      g.fillRect(x, y, 7, 3);
      g.setColor(Color.BLUE);
      g.fillRect(x, y, 1, 1);
    }

    public int getIconWidth() {
      return 7;
    }

    public int getIconHeight() {
      return 3;
    }
  };

  static BufferedImage paint(Icon icon, int x, int y) {
    BufferedImage img = new BufferedImage(60, 60, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = img.createGraphics();
    JLabel c = new JLabel();
    c.setForeground(Color.BLACK);
    icon.paintIcon(c, g, x, y);
    g.dispose();
    return img;
  }

  static int count(BufferedImage img, int x0, int y0, int x1, int y1) {
    int n = 0;
    for (int x = x0; x <= x1; x++)
      for (int y = y0; y <= y1; y++)
        if ((img.getRGB(x, y) >>> 24) != 0)
          n++;
    return n;
  }

  /**
   * Arrows point their way. Fault: NORTH, WEST, NORTH_EAST and NORTH_WEST painted past the
   * box they report.
   */
  @Test
  public void icons() {
    // SwingConstants numbers NORTH through NORTH_WEST consecutively, 1 to 8, so this covers all
    // eight directions.
    for (int d = SwingConstants.NORTH; d <= SwingConstants.NORTH_WEST; d++) {
      ArrowIcon arrow = new ArrowIcon(9, d);
      BufferedImage img = paint(arrow, 5, 5);
      // The box starts inverted and shrinks to the painted pixels.
      int x0 = 60, y0 = 60, x1 = 0, y1 = 0;
      for (int x = 0; x < 60; x++)
        for (int y = 0; y < 60; y++)
          if (count(img, x, y, x, y) == 1) {
            x0 = Math.min(x0, x); y0 = Math.min(y0, y); x1 = Math.max(x1, x); y1 = Math.max(y1, y);
          }
      String dir = "direction " + d;
      // The arrow, painted at (5, 5), must stay inside the box it reports.
      assertTrue(dir, x0 >= 5 && y0 >= 5 && x1 < 5 + arrow.getIconWidth() && y1 < 5 + arrow.getIconHeight());
      switch (d) {
      // The row at the tip has fewer painted pixels than the base row opposite.
      case SwingConstants.NORTH: assertTrue(dir, count(img, x0, y0, x1, y0) < count(img, x0, y1, x1, y1)); break;
      case SwingConstants.SOUTH: assertTrue(dir, count(img, x0, y1, x1, y1) < count(img, x0, y0, x1, y0)); break;
      case SwingConstants.EAST: assertTrue(dir, count(img, x1, y0, x1, y1) < count(img, x0, y0, x0, y1)); break;
      case SwingConstants.WEST: assertTrue(dir, count(img, x0, y0, x0, y1) < count(img, x1, y0, x1, y1)); break;
      default: // a diagonal arrow fills the corner it points to and leaves the opposite one empty
        int cx = d == SwingConstants.NORTH_EAST || d == SwingConstants.SOUTH_EAST ? x1 : x0;
        int cy = d == SwingConstants.SOUTH_EAST || d == SwingConstants.SOUTH_WEST ? y1 : y0;
        assertEquals(dir, 1, count(img, cx, cy, cx, cy));
        // x0 + x1 - cx and y0 + y1 - cy mirror the corner to the opposite one.
        assertEquals(dir, 0, count(img, x0 + x1 - cx, y0 + y1 - cy, x0 + x1 - cx, y0 + y1 - cy));
      }
    }
  }

  /**
   * Rotated icons turn clockwise by a quarter, half and three quarters. Faults: RotatedIcon swapped
   * width and height the wrong way, clipped to the unturned box, and turned an icon of odd size about
   * a point half a pixel off its centre.
   */
  @Test
  public void rotatedIconTakesTheTurnedBox() {
    for (RotatedIcon.Rotation r : RotatedIcon.Rotation.values()) {
      RotatedIcon icon = new RotatedIcon(BAR, r);
      // A quarter turn makes the 7 by 3 bar 3 by 7, a half turn keeps 7 by 3; the two sides always
      // sum to 10.
      int w = r == RotatedIcon.Rotation.ROT_180 ? 7 : 3;
      int h = 10 - w;
      assertEquals(r.name(), w, icon.getIconWidth());
      assertEquals(r.name(), h, icon.getIconHeight());
      BufferedImage img = paint(icon, 3, 4);
      // All 21 pixels fall inside the turned box, and the whole-image count shows none fall
      // outside.
      assertEquals(r.name(), w * h, count(img, 3, 4, 3 + w - 1, 4 + h - 1));
      assertEquals(r.name(), w * h, count(img, 0, 0, 59, 59));
      // the blue corner goes to the top-right, the bottom-right and the bottom-left
      assertEquals(r.name(), Color.BLUE.getRGB(), img.getRGB(r == RotatedIcon.Rotation.ROT_270 ? 3 : 3 + w - 1,
          r == RotatedIcon.Rotation.ROT_90 ? 4 : 4 + h - 1));
    }
  }
}
