/*
 * Point op with the same gray conversion as GrayFilter. The base class passes each pixel in as a
 * default ARGB int.
 */
package com.belsatro.util.swing.internal.image;

import java.awt.image.BufferedImageOp;

/**
 * Filters colors to gray by a certain percentage value.
 */
public class GrayFilterOp extends AbstractPointBufferedImageOp implements BufferedImageOp
{
  /**
   * 100 gives full gray, and 0 leaves the color unchanged, because gray then scales to 0.
   */
  private int percent = 100;

  public GrayFilterOp(int percent)
  {
    this.percent = percent;
  }

  @Override
  protected int filterRGB(int x, int y, int rgbin)
  {
    int aa = (rgbin >> 24) & 0xff; // a
    int rr = (rgbin >> 16) & 0xff; // r
    int gg = (rgbin >>  8) & 0xff; // g
    int bb = (rgbin      ) & 0xff; // b

    // The weights sum to 1, so gray stays within 0..255.
    int gray = PixelUtils.clamp((int) (0.3 * rr + 0.59 * gg + 0.11 * bb));
    int r, g, b;
    if (percent != 100)
    {
      gray = (gray * percent) / 100;
      r = gray + ((rr * (100 - percent)) / 100);
      g = gray + ((gg * (100 - percent)) / 100);
      b = gray + ((bb * (100 - percent)) / 100);
    }
    else
    {
      r = g = b = gray;
    }
    return (aa << 24) | (r << 16) | (g << 8) | (b << 0);
  }
}
