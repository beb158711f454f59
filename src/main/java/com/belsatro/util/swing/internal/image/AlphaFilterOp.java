package com.belsatro.util.swing.internal.image;

/**
 * This filter makes colors more or less transparent by a certain percentage. 
 */
public class AlphaFilterOp extends AbstractPointBufferedImageOp
{
  // if true change alpha towards lowest (full transparent), otherwise towards highest
  private boolean moreTransparent = false;

  // change by how much percent
  private int     percent = 0;

  public AlphaFilterOp(boolean moreTransparent, int percent)
  {
    this.moreTransparent = moreTransparent ;
    this.percent = percent;
  }

  protected int transferFunction(int alpha)
  {
    // A percent of 0 keeps alpha. For example, alpha 200 at 50% gives 100 when more transparent
    // and 255 - 55*50/100 = 228 otherwise.
    return moreTransparent ? ((alpha * (100 - percent)) / 100) : (255 - (((255 - alpha) * (100 - percent)) / 100));
  }

  @Override
  protected int filterRGB(int x, int y, int rgbin)
  {
    // Only alpha goes through the transfer function. Red, green and blue are copied unchanged.
    int aa = transferFunction((rgbin >> 24) & 0xff) << 24; // a
    int rr = ((rgbin >> 16) & 0xff) << 16; // r
    int gg = ((rgbin >>  8) & 0xff) <<  8; // g
    int bb = ((rgbin      ) & 0xff) <<  0; // b
    return aa | rr | gg | bb;   
  }
}
