package com.belsatro.util.swing;

import java.awt.Component;
import java.awt.Graphics;

/**
 * A simple interface to unify a couple of Icons
 */
public interface BelsatroIcon
{
  /** @see javax.swing.Icon#paintIcon(Component, Graphics, int, int) */
  public void paintIcon(java.awt.Component c, java.awt.Graphics g, int x, int y);

  /** @see javax.swing.Icon#getIconWidth() */
  public int getIconWidth();

  /** @see javax.swing.Icon#getIconHeight() */
  public int getIconHeight();
}
