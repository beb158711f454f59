package com.belsatro.util.swing.internal.image;

import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.ImageFilter;

/**
 * Extracts an area of pixels defined by a rectangle.
 * @see Rectangle
 */
public class ExtractFilter extends ImageFilter
{
  /**
   * This starts as the caller's rectangle and is clipped to the source bounds in setDimensions.
   * Its top-left corner becomes (0, 0) in the output.
   */
  private Rectangle extractionArea;

  public ExtractFilter(Rectangle extractionArea)
  {
    this.extractionArea = extractionArea;
  }

  /**
   * Sets the dimensions of the source surface.
   * <p>
   * The extraction area is clipped to the bounds of the source surface.
   * 
   * @see java.awt.image.ImageFilter#setDimensions(int, int)
   */
  @Override
  public void setDimensions(int width, int height)
  {
    // For example, an area of (50, 50, 100, 100) on a 120x80 source becomes (50, 50, 70, 30). The
    // consumer only ever sees the clipped size.
    extractionArea = extractionArea.intersection(new Rectangle(0, 0, width, height));
    consumer.setDimensions(extractionArea.width, extractionArea.height);
  }

  @Override
  public void setPixels(int x, int y, int w, int h, ColorModel model, byte pixels[], int off, int scansize)
  {
    // x1..x2 and y1..y2 are the overlap of the delivered block with the extraction area, in source
    // coordinates.
    int x1 = Math.max(x, extractionArea.x);
    int x2 = Math.min(x + w, extractionArea.x + extractionArea.width);
    int y1 = Math.max(y, extractionArea.y);
    int y2 = Math.min(y + h, extractionArea.y + extractionArea.height);
    int w1 = x2 - x1;
    int h1 = y2 - y1;

    // Check whether the area of interest intersects the bounds of
    // the rectangle being passed in.
    if (w1 < 0 || h1 < 0)
      return;

    // position of the intersection relative to the extraction area
    int dx = x1 - extractionArea.x;
    int dy = y1 - extractionArea.y;

    // When w1 == w the block's full width lies inside the area. Its rows can then be forwarded in
    // one call with the original scansize, starting past the (y1 - y) rows cut off at the top.
    if (w1 == w)
    {
      if (h1 == h)
        // The area intersection is the entire set of pixels, so just
        // pass them on untouched...
        consumer.setPixels(dx, dy, w, h, model, pixels, off, scansize);
      else
        // If the width of the region of interest is the same as the
        // width of the pixel array, we can skip some arithmetic...
        consumer.setPixels(dx, dy, w1, h1, model, pixels, off + scansize * (y1 - y), scansize);
      return;
    }

    // This moves off to the first overlapping pixel. For example, x = 0, x1 = 10, y = 0, y1 = 2
    // with scansize 100 advances off by 210.
    off += (x1 - x) + scansize * (y1 - y);

    // Otherwise take it one scan line at a time.
    for (int cy = 0; cy < h1; cy++)
    {
      // Each call carries a single row of w1 pixels, so w1 serves as its scansize.
      consumer.setPixels(dx, dy + cy, w1, 1, model, pixels, off, w1);
      off += scansize;
    }
  }

  @Override
  public void setPixels(int x, int y, int w, int h, ColorModel model, int pixels[], int off, int scansize)
  {
    // The clipping here is the same as in the byte variant, applied to int pixel arrays.
    int x1 = Math.max(x, extractionArea.x);
    int x2 = Math.min(x + w, extractionArea.x + extractionArea.width);
    int y1 = Math.max(y, extractionArea.y);
    int y2 = Math.min(y + h, extractionArea.y + extractionArea.height);
    int w1 = x2 - x1;
    int h1 = y2 - y1;

    // Check whether the area of interest intersects the bounds of
    // the rectangle being passed in.
    if (w1 < 0 || h1 < 0)
      return;

    // position of the intersection relative to the extraction area
    int dx = x1 - extractionArea.x;
    int dy = y1 - extractionArea.y;

    if (w1 == w)
    {
      if (h1 == h)
        // The area intersection is the entire set of pixels, so just
        // pass them on untouched...
        consumer.setPixels(dx, dy, w, h, model, pixels, off, scansize);
      else
        // If the width of the region of interest is the same as the
        // width of the pixel array, we can skip some arithmetic...
        consumer.setPixels(dx, dy, w1, h1, model, pixels, off + scansize * (y1 - y), scansize);
      return;
    }

    off += (x1 - x) + scansize * (y1 - y);

    // Otherwise take it one scan line at a time.
    for (int cy = 0; cy < h1; cy++)
    {
      consumer.setPixels(dx, dy + cy, w1, 1, model, pixels, off, w1);
      off += scansize;
    }
  }
}
