package com.belsatro.util.swing.internal.image;

import java.awt.image.RGBImageFilter;

/**
 * This class adds support for 'individual' transfer functions for red, 
 * green, blue and alpha to RGBImageFilters. Each channel's transfer 
 * behavior is represented by a lookup table built from a simple one 
 * argument transfer function. Derivates must implement the transferFunction 
 * method in order to become functional.
 * <br>
 * The transfer function gets each pixel value from 0 to 255 and must return the
 * value for the accordingly transferred value. 
 */
public abstract class TransferFilter extends RGBImageFilter
{
  protected boolean initialized = false;
  protected int[] aTable;
  protected int[] rTable;
  protected int[] gTable;
  protected int[] bTable;
  /**
   * This table is shared by all instances. Subclasses assign it to their tables and must not
   * change its entries.
   */
  protected static int[] identityTable = new int[256];
  static
  {
    for (int i = 0; i < identityTable.length; i++)
      identityTable[i] = i;
  }
  
  public TransferFilter()
  {
    // The result depends only on the pixel value, not its position. This lets RGBImageFilter
    // filter an IndexColorModel's palette instead of each pixel.
    canFilterIndexColorModel = true;
  }
  
  public int filterRGB(int x, int y, int rgbin)
  {
    // The tables are built on the first pixel rather than in the constructor. By then a subclass's
    // fields, assigned after this constructor runs, are in place for transferFunction.
    if (!initialized)
    {
      initialize();
      initialized = true;
    }

    // Each table needs 256 entries with values in 0..255. Larger values would spill into the
    // neighboring channel's bits.
    return aTable[(rgbin >> 24) & 0xff] << 24
         | rTable[(rgbin >> 16) & 0xff] << 16
         | gTable[(rgbin >>  8) & 0xff] <<  8
         | bTable[(rgbin      ) & 0xff] <<  0;
  }

  public void setDimensions(int width, int height)
  {
    // This forces the tables to be rebuilt for the next image delivered through this filter.
    initialized = false;
    super.setDimensions(width, height);
  }
  
  /**
   * By default leave the alpha channel untouched and perform the same
   * transfer function for red, green and blue. 
   */
  protected void initialize()
  {
    aTable = identityTable;
    rTable = gTable = bTable = makeTable();
  }

  /**
   * Calculates the transfer function for all integer values in the
   * range [0,255]
   * @return the accordingly filled lookup table.
   */
  protected int[] makeTable()
  {
    // There is one entry per 8-bit channel value.
    int[] table = new int[256];
    for (int i = 0; i < table.length; i++)
      table[i] = transferFunction(i);
    return table;
  }

  /**
   * Calculates the transfer function for the pixel value.
   * @param value the pixel value in the normal range [0, 255]
   * @return the value of the transfer function for the
   * given pixel value.
   */
  protected abstract int transferFunction(int value);
}
