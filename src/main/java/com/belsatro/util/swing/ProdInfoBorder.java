package com.belsatro.util.swing;

import javax.swing.border.AbstractBorder;

/**
 * The border of a product info area: it paints nothing and takes no room.
 */
public class ProdInfoBorder extends AbstractBorder
{
  /**
   * Keeps AbstractBorder's defaults: paintBorder draws nothing and the insets are zero.
   */
  private static final long serialVersionUID = 1L;
}
