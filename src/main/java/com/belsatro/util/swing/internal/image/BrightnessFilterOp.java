package com.belsatro.util.swing.internal.image;

/**
 * This filter de/increases the relative brightness of an image by a certain percentage. 
 */
public class BrightnessFilterOp extends AbstractPointBufferedImageOp
{
  // if true brighten colors otherwise darken
  private boolean brighter = false;

  // change by how much percent
  private int     percent = 0;

  public BrightnessFilterOp(boolean brighter, int percent)
  {
    this.brighter = brighter;
    this.percent = percent;
  }

  protected int transferFunction(int value)
  {
    // Brightening scales the distance to 255, and darkening scales the value towards 0. For
    // example, 100 at 20% becomes 131 when brighter and 80 when darker.
    return brighter ? (255 - (((255 - value) * (100 - percent)) / 100)) : ((value * (100 - percent)) / 100);
  }

  @Override
  protected int filterRGB(int x, int y, int rgbin)
  {
    // Alpha is copied unchanged; only red, green and blue are remapped.
    int aa = ((rgbin >> 24) & 0xff) << 24; // a
    int rr = transferFunction((rgbin >> 16) & 0xff) << 16; // r
    int gg = transferFunction((rgbin >>  8) & 0xff) <<  8; // g
    int bb = transferFunction((rgbin      ) & 0xff) <<  0; // b
    return aa | rr | gg | bb;
  }
}
