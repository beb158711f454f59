package com.belsatro.util.swing.internal.image;

/**
 * This filter de/increases the relative brightness of an image by a certain percentage. 
 */
public class BrightnessFilter extends TransferFilter
{
  // if true brighten colors otherwise darken
  private boolean brighter = false;

  // change by how much percent
  private int     percent = 0;

  public BrightnessFilter(boolean brighter, int percent)
  {
    this.brighter = brighter;
    this.percent = percent;
  }

  @Override
  protected int transferFunction(int value)
  {
    // Brightening scales the distance to 255, and darkening scales the value towards 0. For
    // example, 100 at 20% becomes 131 when brighter and 80 when darker.
    return brighter ? (255 - (((255 - value) * (100 - percent)) / 100)) : ((value * (100 - percent)) / 100);
  }
}
