/*
 * Base for BufferedImageOp filters whose output has the same size and geometry as the source.
 * Subclasses supply filter(); they can use createCompatibleDestImage for a destination and
 * getPixels/setPixels to move whole regions as packed ARGB ints, reading the raster directly for
 * int-packed image types.
 */
package com.belsatro.util.swing.internal.image;

import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorModel;

public abstract class AbstractBufferedImageOp implements BufferedImageOp
{
  public BufferedImage createCompatibleDestImage(BufferedImage src, ColorModel dstCM)
  {
    // With no color model given, the destination takes the source's, so it has the same pixel
    // layout.
    if (dstCM == null)
      dstCM = src.getColorModel();
    return new BufferedImage(dstCM, dstCM.createCompatibleWritableRaster(src.getWidth(), src.getHeight()), dstCM.isAlphaPremultiplied(), null);
  }

  public Rectangle2D getBounds2D(BufferedImage src)
  {
    return new Rectangle(0, 0, src.getWidth(), src.getHeight());
  }

  public Point2D getPoint2D(Point2D src, Point2D dst)
  {
    // The point mapping is the identity; a fresh point is made only when the caller passes none.
    if (dst == null)
      dst = new Point2D.Double();

    dst.setLocation(src.getX(), src.getY());

    return dst;
  }

  public RenderingHints getRenderingHints()
  {
    return null; // XXX: What would be reasonable to return here?
  }

  public int[] getPixels(BufferedImage image, int x, int y, int w, int h, int[] pixels)
  {
    final int type = image.getType();
    // For these two types the raster's data elements are already packed ints, so they are read
    // without color conversion. Other types go through getRGB, which converts to default ARGB.
    // Either call allocates an array when pixels is null.
    if (type == BufferedImage.TYPE_INT_ARGB || type == BufferedImage.TYPE_INT_RGB)
      return (int[])image.getRaster().getDataElements(x, y, w, h, pixels);
    else
      return image.getRGB(x, y, w, h, pixels, 0, w);
  }

  public void setPixels(BufferedImage image, int x, int y, int w, int h, int[] pixels)
  {
    final int type = image.getType();
    // Writes by the same two paths as getPixels, so a buffer read there can be written back
    // unchanged.
    if (type == BufferedImage.TYPE_INT_ARGB || type == BufferedImage.TYPE_INT_RGB)
      image.getRaster().setDataElements(x, y, w, h, pixels);
    else
      image.setRGB(x, y, w, h, pixels, 0, w);
  }
}
