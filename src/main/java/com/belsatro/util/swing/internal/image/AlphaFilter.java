package com.belsatro.util.swing.internal.image;

/**
 * This filter makes colors more or less transparent by a certain percentage. 
 */
public class AlphaFilter extends TransferFilter
{
  // if true change alpha towards lowest (full transparent), otherwise towards highest
  private boolean moreTransparent = false;

  // change by how much percent
  private int     percent = 0;

  public AlphaFilter(boolean moreTransparent, int percent)
  {
    this.moreTransparent = moreTransparent ;
    this.percent = percent;
  }

  @Override
  protected int transferFunction(int alpha)
  {
    // A percent of 0 leaves alpha as it is, and 100 gives 0 or 255. For example, alpha 200 at 50%
    // becomes 100 (more transparent) or 228 (less transparent).
    return moreTransparent ? ((alpha * (100 - percent)) / 100) : (255 - (((255 - alpha) * (100 - percent)) / 100));
  }

  protected void initialize()
  {
    // Only alpha is remapped; the color channels share the identity table.
    rTable = gTable = bTable = identityTable;
    aTable = makeTable();
  }
}
