package com.belsatro.util.swing.internal.image;

import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorModel;
import java.util.Collections;

/**
 * This is just a template to be used to implement point operations on a
 * BufferedImage. In order to do this only the filterRGB() method has to be
 * implemented.
 */
public abstract class AbstractPointBufferedImageOp implements BufferedImageOp
{
  /**
   * The source is processed one row at a time, reusing a single row buffer. A null dst is made
   * compatible with src; otherwise it must be at least as large as src. Pixels pass through
   * filterRGB as default ARGB ints.
   */
  public BufferedImage filter(BufferedImage src, BufferedImage dst)
  {
    if (dst == null)
      dst = createCompatibleDestImage(src, null);
    int[] inRow = null;
    int width = src.getWidth();
    int height = src.getHeight();
    for (int y = 0; y < height; y++)
    {
      // When inRow is null, getRGB allocates the buffer on the first row; later rows reuse it.
      inRow = src.getRGB(0, y, width, 1, inRow, 0, width);
      for (int i=0; i < width; i++)
        inRow[i] = filterRGB(i, y, inRow[i]);
      dst.setRGB(0, y, width, 1, inRow, 0, width);
    }
    return dst;
  }

  public Rectangle2D getBounds2D(BufferedImage src)
  {
    return new Rectangle(0, 0, src.getWidth(), src.getHeight());
  }

  public BufferedImage createCompatibleDestImage(BufferedImage src, ColorModel dstCM)
  {
    // dstCM is not used. The destination copies the source's size and image type.
    return new BufferedImage(src.getWidth(), src.getHeight(), src.getType());
  }

  public Point2D getPoint2D(Point2D src, Point2D dst)
  {
    // dst must be non-null here. A point operation never moves pixels, so the location is copied
    // unchanged.
    dst.setLocation(src);
    return dst;
  }

  public RenderingHints getRenderingHints()
  {
    return new RenderingHints(Collections.emptyMap()); // XXX: What would be reasonable to return here?
  }

  /**
   * Specifies what to do with a single RGB pixel. 
   * @param x the x position inside the image
   * @param y the y position inside the image
   * @param rgb the original value for the pixel located at (x, y)
   * @return the filterd value
   */
  protected abstract int filterRGB(int x, int y, int rgb);
}
