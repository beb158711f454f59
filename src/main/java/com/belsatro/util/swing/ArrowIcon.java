/*
 * Paints a small filled arrow pointing in one of the SwingConstants compass directions by drawing
 * one line per row or column. The constructor derives the drawn extent and the icon's width and
 * height from the requested size. paintIcon shifts the graphics origin and picks a colour, then
 * calls paintArrow and undoes both changes.
 */
package com.belsatro.util.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.SwingConstants;

public class ArrowIcon implements Icon {
  private final Color enabledColor;
  private final Color disabledColor;
  private final int direction;
  
  private final int size;
  private final int arrowHeight;
  private final int width, height;
  
  private boolean enabled;
  
  public ArrowIcon(int height, int direction) {
    this(height, direction, null, null);
  }
  
  public ArrowIcon(int size, int direction, Color enabledColor, Color disabledColor) {
    this.enabled = true;
    this.direction = direction;
    switch (this.direction) {
    case SwingConstants.NORTH_EAST:
    case SwingConstants.SOUTH_EAST:
    case SwingConstants.SOUTH_WEST:
    case SwingConstants.NORTH_WEST:
      // Diagonal arrows are right triangles filling a square, with the drawn extent at least 1.
      this.size = Math.max(size, 1);
      this.arrowHeight = 0;
      this.height = size;
      this.width = size;
      break;
    case SwingConstants.EAST:
    case SwingConstants.WEST:
      this.size = Math.max((size & 1) != 0 ? size - 1 : size - 2, 1);
      this.arrowHeight = this.size / 2 + 1;
      this.height = size;
      // Horizontal arrows swap the roles, so the icon is only arrowHeight wide but the full
      // requested size tall.
      this.width = this.arrowHeight;
      break;
    case SwingConstants.NORTH:
    case SwingConstants.SOUTH:
    case SwingConstants.CENTER:
    default:
      // A line from i to size-i covers size-i*2+1 pixels, and an even this.size makes that count
      // odd, so the arrow narrows two pixels per row down to a one-pixel tip. For a size of 9 or
      // 10, this.size is 8 and arrowHeight is 5, giving rows of 9, 7, 5, 3 and 1 pixels.
      this.size = Math.max((size & 1) != 0 ? size - 1 : size - 2, 1);
      this.arrowHeight = this.size / 2 + 1;
      this.width = size;
      this.height = this.arrowHeight;
      break;
    }
    
    this.enabledColor = enabledColor;
    this.disabledColor = disabledColor;
  }
  
  public void paintIcon(Component c, Graphics g, int x, int y) {
    // save static state
    final Color saveColor = g.getColor();
    
    // setup translation and color
    g.translate(x, y);
    // Unless both colours are given, the component's foreground is used and the enabled flag has
    // no effect.
    if ((null == this.enabledColor) || (null == this.disabledColor))
      g.setColor(c.getForeground());
    else
      g.setColor(this.enabled ? this.enabledColor : this.disabledColor);
    
    paintArrow(g);
    
    // restore static state
    g.translate(-x, -y);
    g.setColor(saveColor);
  }
  
  private void paintArrow(Graphics g) {
    @SuppressWarnings("hiding")
    final int size = this.size;
    @SuppressWarnings("hiding")
    final int arrowHeight = this.arrowHeight;
    switch (this.direction) {
    case SwingConstants.NORTH:
      for (int i = 0; i < arrowHeight; i++)
         g.drawLine(i, arrowHeight - 1 - i, size - i, arrowHeight - 1 - i);
      break;
    case SwingConstants.NORTH_WEST:
      for (int i = 0; i < size; i++)
        g.drawLine(0, i, size - 1 - i, i);
      break;
    case SwingConstants.EAST:
      for (int i = 0; i < arrowHeight; i++)
         g.drawLine(i, i, i, size - i);
      break;
    case SwingConstants.SOUTH_EAST:
      for (int i = 0; i < size; i++)
        g.drawLine(size-i-1, i, size-1, i);
      break;
    case SwingConstants.SOUTH:
      for (int i = 0; i < arrowHeight; i++)
         g.drawLine(i, i, size - i, i);
      break;
    case SwingConstants.SOUTH_WEST:
      for (int i = 0; i < size; i++)
        g.drawLine(0, i, i, i);
      break;
    case SwingConstants.WEST:
      // West arrows start at the right edge, since width-1 equals arrowHeight-1, and step
      // leftwards toward the tip.
      for (int i = 0; i < arrowHeight; i++)
         g.drawLine(width-1-i, i, width-1-i, size - i);
      break;
    case SwingConstants.NORTH_EAST:
      for (int i = 0; i < size; i++)
        g.drawLine(i, i, size-1, i);
      break;
    // CENTER and unknown directions paint nothing, though the icon still reports a width and
    // height.
    case SwingConstants.CENTER:
    default:
      break;
    }
  }

  public int getIconWidth() {
    return this.width;
  }

  public int getIconHeight() {
    return this.height;
  }
  
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}
