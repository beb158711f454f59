package com.belsatro.util.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.border.AbstractBorder;

/**
 * A thin bevel border of one pixel. With {@link #AUTO_ROLLOVER} the bevel shows only while the
 * button is rolled over, with {@link #AUTO_SELECT} it is lowered while the button is pressed or
 * selected; with neither flag it always shows raised.
 */
public class SlickBevelBorder extends AbstractBorder {

  private static final long serialVersionUID = 1L;

  /** Lowers the bevel while the button is pressed or selected. */
  public static final int AUTO_SELECT = 1;

  /** Shows the bevel only while the button is rolled over. */
  public static final int AUTO_ROLLOVER = 2;

  private final int flags;

  /**
   * The flags combine by bitwise or, e.g. AUTO_SELECT | AUTO_ROLLOVER is 3.
   */
  public SlickBevelBorder(int flags) {
    this.flags = flags;
  }

  @Override
  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
    boolean lowered = false;
    // Components other than buttons always get the raised bevel.
    if (c instanceof AbstractButton) {
      ButtonModel model = ((AbstractButton) c).getModel();
      lowered = (flags & AUTO_SELECT) != 0 && (model.isPressed() || model.isSelected());
      // A lowered button keeps its bevel without rollover, so a selected button stays visibly
      // down.
      if ((flags & AUTO_ROLLOVER) != 0 && !model.isRollover() && !lowered)
        return;
    }
    // A light gray stands in when the component has no background.
    Color background = c.getBackground() == null ? Color.lightGray : c.getBackground();
    Color light = background.brighter();
    Color dark = background.darker();
    // The light edge is top and left when raised; the edges swap when lowered.
    g.setColor(lowered ? dark : light);
    // The last pixel of a width w is at x + w - 1.
    g.drawLine(x, y, x + width - 1, y);
    g.drawLine(x, y, x, y + height - 1);
    g.setColor(lowered ? light : dark);
    g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
    g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
  }

  @Override
  public Insets getBorderInsets(Component c, Insets insets) {
    // Fills the given Insets instead of allocating; one pixel matches the drawn lines.
    insets.set(1, 1, 1, 1);
    return insets;
  }
}
